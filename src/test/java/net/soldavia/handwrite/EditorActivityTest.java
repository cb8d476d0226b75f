/*
 * Opens the launcher with Robolectric, creates a new pad from it and works the resulting
 * DrawActivity through its toolbar menu, buttons, popups, dialogs and action mode. It then checks
 * the drawing view, the clipboard, the database or the saved pad file. Touch, wait and count
 * helpers come from PadLifecycleActivityTest, and tool choice from EditorToolsTest.choose. The
 * fixed screen qualifiers and native graphics give real view sizes and drawing. Posted main-looper
 * work is run with idle before checks, and results that appear later are polled with waitFor.
 */
package net.soldavia.handwrite;

import static net.soldavia.handwrite.EditorToolsTest.choose;
import static net.soldavia.handwrite.PadLifecycleActivityTest.idle;
import static net.soldavia.handwrite.PadLifecycleActivityTest.swipe;
import static net.soldavia.handwrite.PadLifecycleActivityTest.openNewPad;
import static net.soldavia.handwrite.PadLifecycleActivityTest.pathCount;
import static net.soldavia.handwrite.PadLifecycleActivityTest.stroke;
import static net.soldavia.handwrite.PadLifecycleActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Menu;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cunoraz.tagview.TagView;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import net.soldavia.handwrite.db.DatabaseHelper;
import net.soldavia.handwrite.storage.SaveComponent;
import net.soldavia.handwrite.util.PrefHandler;
import net.soldavia.scribmasterlib.page.PageParameter;
import net.soldavia.scribmasterlib.DrawingConstants.FormMode;
import net.soldavia.scribmasterlib.primitives.PenStyle;
import net.soldavia.tools.widgets.ColorButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Editor jobs on a pad opened from the launcher, through the editor's own buttons and menus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {

	private DrawActivity openEditor() {
		return openNewPad(Robolectric.buildActivity(ScribblingPadActivity.class).setup().get());
	}

	@Test
	public void undoAndRedoFromTheToolbarMenu() {
		// The same stroke is removed by undo and brought back by redo, both from the bottom
		// toolbar menu.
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
		// Adding a page moves to it, so the counter reads 2/2. After stepping left, delete removes
		// page 1 only once the dialog's positive button is pressed, leaving 1/1.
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
		// Choosing the marker changes the pen style. The forms button is pressed first to reach
		// the rectangle button in the same popup.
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

	@Test
	public void selectionActionModeDeletesTheSelection() {
		// The drag box from (100, 200) to (400, 550) encloses the point the stroke was drawn at.
		// The action mode appears after the selection, and its delete item removes the stroke.
		DrawActivity editor = openEditor();
		stroke(editor.drawView, 200, 300);
		choose(editor, R.id.selectionButton);
		drag(editor.drawView, 100, 200, 400, 550);
		waitFor(() -> editor.actionMode != null);
		editor.actionMode.getMenu().performIdentifierAction(R.id.deleteselection, 0);
		assertEquals(0, pathCount(editor.drawView));
	}

	@Test
	public void placedTextIsSelectedAndTheTextToolComesBack() {
		DrawActivity editor = openEditor();
		choose(editor, R.id.textButton);
		// A drag that starts and ends at (300, 400) acts as a tap and opens the text dialog.
		drag(editor.drawView, 300, 400, 300, 400);
		androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		typeInto(dialog, "Hello");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> editor.actionMode != null);
		net.soldavia.scribmasterlib.svglib.tree.SVGText text = editor.drawView.getLayerContainer().getSelectedText();
		// The tapped screen point, mapped through the inverted zoom matrix, is the page point
		// where the text must sit, within half a unit. The font size must be the configured one.
		float[] tapped = {300, 400};
		android.graphics.Matrix inverse = new android.graphics.Matrix();
		editor.drawView.getZoomMatrix().invert(inverse);
		inverse.mapPoints(tapped);
		assertEquals(tapped[0], text.getPosX(), 0.5f);
		assertEquals(tapped[1], text.getPosY(), 0.5f);
		assertEquals(editor.drawView.getConfig().getFontSize(), text.getFontSize(), 0.01f);
		// The held SVGText reference must read Bye after the change text dialog closes.
		editor.actionMode.getMenu().performIdentifierAction(R.id.changetext, 0);
		dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		typeInto(dialog, "Bye");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Bye", text.getText());
		editor.actionMode.getMenu().performIdentifierAction(R.id.copy, 0);
		assertEquals("Bye", ((android.content.ClipboardManager) editor.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
				.getPrimaryClip().getItemAt(0).getText().toString());
		// Leaving the action mode returns to the text tool.
		editor.actionMode.finish();
		assertEquals(FormMode.TEXT, editor.drawView.getFormMode());
	}

	@Test
	public void colourPickerSetsThePenColour() {
		DrawActivity editor = openEditor();
		editor.findViewById(R.id.colorButton).performClick();
		View picker = shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView();
		// Takes the first swatch whose colour differs from the pen's, so the change can be seen.
		// The swatch is tapped with touch events, not performClick.
		ColorButton swatch = (ColorButton) PadLifecycleActivityTest.descendants(picker.findViewById(R.id.colorsContainer)).stream()
				.filter(v -> v instanceof ColorButton && ((ColorButton) v).getColor() != editor.drawView.getPaint().getColor())
				.findFirst().get();
		tap(swatch);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(swatch.getColor(), editor.drawView.getPaint().getColor());
		assertEquals(swatch.getColor(), ((ColorButton) editor.findViewById(R.id.colorButton)).getColor());
	}

	@Test
	public void titleAndTagAreStoredWithThePad() throws Exception {
		DrawActivity editor = openEditor();
		((TextView) editor.findViewById(R.id.documentTitle)).setText("Trip");
		((TextView) editor.findViewById(R.id.newTag)).setText("travel");
		// The tag typed into the drawer field must show as one chip before the save.
		editor.findViewById(R.id.addTagButton).performClick();
		TagView padTags = editor.findViewById(R.id.tagContainer2);
		waitFor(() -> padTags.getTags().size() == 1);
		assertEquals("travel", padTags.getTags().get(0).text);
		editor.findViewById(R.id.saveButton).performClick();
		DatabaseHelper db = OpenHelperManager.getHelper(editor, DatabaseHelper.class);
		// Polls for the saved name. SQLException is wrapped in AssertionError because the lambda
		// cannot throw checked exceptions.
		waitFor(() -> {
			try {
				return "Trip".equals(db.getDao().queryForId(editor.scribblingPad.getId()).getName());
			} catch (java.sql.SQLException e) {
				throw new AssertionError(e);
			}
		});
		assertEquals("travel", db.getDao().findTagsForPad(editor.scribblingPad.getId(), db.getPadTagDao()).get(0).getTag());
		// Releases the helper taken by getHelper above.
		OpenHelperManager.releaseHelper();
	}

	@Test
	public void fullscreenHidesTheBarsUntilTheBarButtonAndTheStrokesAreSavedOnBack() throws Exception {
		DrawActivity editor = openEditor();
		stroke(editor.drawView, 100, 200);
		stroke(editor.drawView, 300, 200);
		// The height before fullscreen: once the toolbar hides and layout runs, the drawing view
		// must be taller.
		int height = editor.drawView.getHeight();
		editor.bottomToolbar.getMenu().performIdentifierAction(R.id.fullscreen, 0);
		assertEquals(View.GONE, editor.toolbar.getVisibility());
		idle();
		assertTrue(editor.drawView.getHeight() > height);
		// The invisible bar button brings the toolbar back. Back then finishes the editor, and the
		// pad file it saved must hold both strokes.
		editor.invisibleBarButton.performClick();
		assertEquals(View.VISIBLE, editor.toolbar.getVisibility());
		idle();
		editor.getOnBackPressedDispatcher().onBackPressed();
		waitFor(editor::isFinishing);
		String svg = new String(java.nio.file.Files.readAllBytes(new java.io.File(editor.getPadFilename()).toPath()), "UTF-8");
		// Splitting on "<path" yields one more part than there are matches, so 3 parts mean 2
		// paths.
		assertEquals(2, svg.split("<path").length - 1);
	}

	@Test
	public void presetKeepsThePen() {
		DrawActivity editor = openEditor();
		// The marker pen goes into preset 2, then the normal pen is chosen. The bookmark_2 menu
		// item must bring the marker back.
		choose(editor, R.id.markerPenButton);
		choose(editor, R.id.setPreset2);
		choose(editor, R.id.normalButton);
		assertEquals(PenStyle.DRAW, editor.drawView.getPenStyle());
		editor.bottomToolbar.getMenu().performIdentifierAction(R.id.bookmark_2, 0);
		assertEquals(PenStyle.DRAW_MARKER, editor.drawView.getPenStyle());
	}

	@Test
	public void newLayerTakesTheNextStrokes() {
		DrawActivity editor = openEditor();
		stroke(editor.drawView, 100, 200);
		// The new layer from the layer popup becomes active. The second stroke lands alone on it
		// while the view holds two paths.
		editor.findViewById(R.id.layerButton).performClick();
		shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.newLayerButton).performClick();
		stroke(editor.drawView, 300, 200);
		net.soldavia.scribmasterlib.page.LayerContainer layers = editor.drawView.getLayerContainer();
		assertEquals(2, layers.size());
		assertEquals(1, layers.getActiveLayer().getDrawableObjects().size());
		assertEquals(2, pathCount(editor.drawView));
	}

	@Test
	public void pageSizeFromTheDrawerIsKeptWithThePad() throws Exception {
		DrawActivity editor = openEditor();
		// Spinner position 2 is A5, and the size must come back from the saved pad file's page
		// parameters.
		editor.sizeSpinner.setSelection(2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(PageParameter.PageSize.A5, editor.drawView.getPageParameter().getSize());
		stroke(editor.drawView, 100, 200);
		editor.findViewById(R.id.saveButton).performClick();
		java.io.File pad = new java.io.File(SaveComponent.getCompleteFilename(editor.scribblingPad.getId().toString(), editor,
				PrefHandler.getStoragePath(editor)));
		waitFor(pad::exists);
		try (java.io.InputStream in = new java.io.FileInputStream(pad)) {
			assertEquals(PageParameter.PageSize.A5, parser.PageParameterReader.readPageParameter(in).getSize());
		}
	}

	@Test
	public void snapshotKeepsACopyOfThePadFile() throws Exception {
		DrawActivity editor = openEditor();
		stroke(editor.drawView, 100, 200);
		editor.findViewById(R.id.snapshotButton).performClick();
		java.io.File pad = new java.io.File(SaveComponent.getCompleteFilename(editor.scribblingPad.getId().toString(), editor,
				PrefHandler.getStoragePath(editor)));
		java.io.File snapshot = SaveComponent.getSnapshotFor(pad);
		// the copy runs on the editor's executor; the file exists before its bytes are written
		waitFor(() -> snapshot.exists() && snapshot.length() == pad.length());
		org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(pad.toPath()), java.nio.file.Files.readAllBytes(snapshot.toPath()));
	}

	@Test
	public void calligraphyPenIsRefusedAfterTheFreeStrokes() {
		DrawActivity editor = openEditor();
		choose(editor, R.id.speedcalButton);
		assertEquals(PenStyle.DRAW_ART2, editor.drawView.getPenStyle());
		// With the trial count set to 49, the one calligraphy stroke is expected to use up the
		// free strokes. Choosing calligraphy again then leaves the normal pen chosen just before.
		android.preference.PreferenceManager.getDefaultSharedPreferences(editor).edit()
				.putInt(net.soldavia.handwrite.billing.CalligraphyTrialController.PREF_CALLIGRAPHY_STROKE_COUNT, 49).commit();
		stroke(editor.drawView, 100, 200);
		choose(editor, R.id.normalButton);
		choose(editor, R.id.speedcalButton);
		assertEquals(PenStyle.DRAW, editor.drawView.getPenStyle());
	}

	@Test
	public void stylusOnlyIgnoresFingers() {
		DrawActivity editor = openEditor();
		// With pen-only on, a stroke from the shared helper must leave no path.
		editor.findViewById(R.id.penOnly).performClick();
		stroke(editor.drawView, 100, 200);
		assertEquals(0, pathCount(editor.drawView));
	}

	/** Clicks a button of the pen popup, opened from the pen button. */
	private static void typeInto(android.app.Dialog dialog, String text) {
		((TextView) PadLifecycleActivityTest.descendants(dialog.getWindow().getDecorView()).stream()
				.filter(v -> v instanceof android.widget.EditText).findFirst().get()).setText(text);
	}

	/** A drag without the shared helper's 400 ms wait. */
	private static void drag(View view, float x0, float y0, float x1, float y1) {
		// Runs the posted main-looper work right after the swipe.
		swipe(view, x0, y0, x1, y1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void tap(View view) {
		// Sends a down and an up at (2, 2) inside the view, 50 ms apart, straight to its touch
		// dispatch.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
	}
}
