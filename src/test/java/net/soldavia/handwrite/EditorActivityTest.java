package net.soldavia.handwrite;

import static net.soldavia.handwrite.PadLifecycleActivityTest.openNewPad;
import static net.soldavia.handwrite.PadLifecycleActivityTest.pathCount;
import static net.soldavia.handwrite.PadLifecycleActivityTest.stroke;
import static net.soldavia.handwrite.PadLifecycleActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.soldavia.scribmasterlib.DrawingConstants.FormMode;
import net.soldavia.scribmasterlib.primitives.PenStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * Editor jobs on a pad opened from the launcher, through the editor's own buttons and menus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class EditorActivityTest {

	private DrawActivity openEditor() {
		return openNewPad(Robolectric.buildActivity(ScribblingPadActivity.class).setup().get());
	}

	@Test
	public void undoAndRedoFromTheToolbarMenu() {
		DrawActivity editor = openEditor();
		stroke(editor.drawView, 100, 200);
		assertEquals(1, pathCount(editor.drawView));
		Menu menu = editor.bottomToolbar.getMenu();
		menu.performIdentifierAction(R.id.undo, 0);
		assertEquals(0, pathCount(editor.drawView));
		menu.performIdentifierAction(R.id.redo, 0);
		assertEquals(1, pathCount(editor.drawView));
	}

	@Test
	public void pagesAreAddedBrowsedAndDeleted() {
		DrawActivity editor = openEditor();
		TextView pageInfo = editor.findViewById(R.id.pageInfoText);
		editor.findViewById(R.id.addButton).performClick();
		assertEquals("2/2", pageInfo.getText().toString());
		editor.findViewById(R.id.leftButton).performClick();
		assertEquals("1/2", pageInfo.getText().toString());
		editor.findViewById(R.id.deleteButton).performClick();
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, editor.drawView.getPageContainer().getPageCount());
		assertEquals("1/1", pageInfo.getText().toString());
	}

	@Test
	public void penPopupChoosesTheTool() {
		DrawActivity editor = openEditor();
		editor.findViewById(R.id.penButton).performClick();
		PopupWindow popup = shadowOf(editor.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.markerPenButton).performClick();
		assertEquals(PenStyle.DRAW_MARKER, editor.drawView.getPenStyle());
		popup.getContentView().findViewById(R.id.formsButton).performClick();
		popup.getContentView().findViewById(R.id.rectangleButton).performClick();
		assertEquals(FormMode.RECTANGLE, editor.drawView.getFormMode());
	}
}
