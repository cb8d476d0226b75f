/*
 * Robolectric tests of handwriting recognition on a new pad opened from the launcher. A test
 * writes strokes, selects them all with a selection drag, and taps the recognize item in the
 * action bar. It then finds the dialogs it needs through ShadowDialog: the download dialog by its
 * title, and the result dialog by its recognition_candidates radio group. The checks cover the
 * model download on first use and after the model is deleted in settings, replacing strokes with
 * an SVGText, copying a two-line result, and the limit dialog that appears on the eleventh run
 * without premium.
 */
package net.soldavia.handwrite.recognition;

import static net.soldavia.handwrite.PadLifecycleActivityTest.drag;
import static net.soldavia.handwrite.PadLifecycleActivityTest.idle;
import static net.soldavia.handwrite.PadLifecycleActivityTest.openNewPad;
import static net.soldavia.handwrite.PadLifecycleActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;
import java.util.List;

import net.soldavia.handwrite.DrawActivity;
import net.soldavia.handwrite.R;
import net.soldavia.handwrite.ScribblingPadActivity;
import net.soldavia.handwrite.SettingsActivity;
import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.svglib.tree.SVGText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import shapes.PathShape;

/**
 * Recognition of selected strokes in an editor opened from the launcher: the selection's action
 * bar, the model download, the result dialog's replace and copy, and the free quota.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class RecognitionEditorTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private DrawActivity editor;
	private DrawView view;

	@Before
	public void openEditor() {
		// openNewPad takes the launcher and returns the editor it opens; the DrawView is read from
		// that editor.
		editor = openNewPad(Robolectric.buildActivity(ScribblingPadActivity.class).setup().get());
		view = editor.findViewById(R.id.drawView);
	}

	@Test
	public void firstRecognitionDownloadsTheModelAndReplaceTurnsStrokesIntoText() {
		writeT(300);
		selectAll();
		recognizeItem().performClick();
		// The download dialog appears first, so the wait continues until the latest dialog is the
		// result dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && resultDialog() != null);
		String downloading = context.getString(R.string.recognition_downloading_title);
		// getShownDialogs includes dialogs that are already closed, which lets the download dialog
		// be found after it has closed.
		Dialog download = ShadowDialog.getShownDialogs().stream().filter(d -> downloading.equals(title(d))).findFirst().get();
		assertFalse(download.isShowing());
		// Candidates are read in the order their radio buttons appear in the group.
		assertEquals(List.of("t", "+", "T"), candidates());

		// The positive button replaces the selected strokes with the chosen candidate.
		resultDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		List<Object> active = new ArrayList<>(view.getLayerContainer().getActiveObjects());
		assertEquals(1, active.size());
		SVGText text = (SVGText) active.get(0);
		assertEquals("t", text.getText());
		// The text's position is compared within 30 px, not exactly.
		assertEquals(180, text.getPosX(), 30);
		assertEquals(560, text.getPosY(), 30);
		// Both strokes of the T end up in the archive layer, not deleted.
		assertEquals(2, archived());
		assertTrue(view.getLoadSaveComponent().isModified());

		// only the text is selected now: recognition is not offered
		selectAll();
		assertEquals(text, view.getLayerContainer().getSelectedText());
		// The item may be absent or present but hidden; either way it is not offered.
		View item = editor.getWindow().getDecorView().findViewById(R.id.recognize);
		assertTrue(item == null || !item.isShown());
	}

	@Test
	public void settingsDeleteTheModelAndTheNextRecognitionDownloadsItAgain() {
		writeT(300);
		selectAll();
		recognizeItem().performClick();
		waitFor(() -> resultDialog() != null);
		// Cancelling closes the result without changing the pad; the download had already run
		// once.
		resultDialog().cancel();
		assertEquals(1, downloadDialogs());

		// A second launcher reaches the settings screen while the editor activity stays alive.
		ScribblingPadActivity launcher = Robolectric.buildActivity(ScribblingPadActivity.class).setup().get();
		launcher.findViewById(R.id.showSettings).performClick();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		idle();
		PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
		prefs.findPreference(context.getString(R.string.pref_key_delete_recognition_model)).performClick();
		// Waits until the latest dialog carries the delete confirmation title; despite its name,
		// resultDialogTitled works on any dialog.
		waitFor(() -> resultDialogTitled(R.string.pref_recognition_delete_model_confirm_title));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The success snackbar in the settings activity shows the deletion has finished before
		// recognition runs again.
		waitFor(() -> {
			TextView message = settings.findViewById(com.google.android.material.R.id.snackbar_text);
			return message != null && message.getText().toString().equals(context.getString(R.string.pref_recognition_delete_model_success));
		});

		recognizeItem().performClick();
		waitFor(() -> resultDialog() != null);
		// The count reaches two because the shown-dialog list keeps the first download dialog as
		// well.
		assertEquals(2, downloadDialogs());
	}

	@Test
	public void twoLinesAreRecognizedLineByLineAndCopied() {
		writeT(300);
		// A vertical stroke below the T, from y 700 to 900, becomes a second line, so the single
		// candidate joins both lines with a newline.
		drag(view, 300, 700, 300, 900);
		selectAll();
		recognizeItem().performClick();
		waitFor(() -> resultDialog() != null);
		assertEquals(List.of("t\nl"), candidates());
		// The neutral button copies the text to the clipboard.
		resultDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("t\nl", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		TextView message = editor.findViewById(com.google.android.material.R.id.snackbar_text);
		assertEquals(context.getString(R.string.copied), message.getText().toString());
		// Copying leaves all three strokes on the pad.
		assertEquals(3, paths());
	}

	@Test
	public void theEleventhRecognitionWithoutPremiumShowsTheLimit() {
		writeT(300);
		selectAll();
		// Ten recognitions are each dismissed with the negative button, which uses up the free
		// quota.
		for (int i = 0; i < 10; i++) {
			recognizeItem().performClick();
			waitFor(() -> resultDialog() != null);
			resultDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
		}
		recognizeItem().performClick();
		// Only idle, not waitFor: the limit dialog appears without waiting for a result.
		idle();
		AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(limit.isShowing());
		assertEquals(context.getString(R.string.recognition_limit_message),
				((TextView) limit.findViewById(android.R.id.message)).getText().toString());
		// The limit dialog has no candidate group, which tells it apart from a result dialog.
		assertEquals(null, limit.findViewById(R.id.recognition_candidates));
	}

	private void writeT(float top) {
		// A vertical stroke from top to top + 200 at x 300, then a crossbar from x 240 to 360 at
		// top + 60; with 300 that is (300, 300 to 500) and a crossbar at y 360.
		drag(view, 300, top, 300, top + 200);
		drag(view, 240, top + 60, 360, top + 60);
	}

	private void selectAll() {
		editor.findViewById(R.id.penButton).performClick();
		PopupWindow popup = shadowOf(editor.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.selectionButton).performClick();
		popup.dismiss();
		// The drag from (100, 150) to (1000, 1200) encloses the T and the extra line that reaches
		// y 900.
		drag(view, 100, 150, 1000, 1200);
	}

	private View recognizeItem() {
		// Looks up the item in the whole decor view, because the action bar is not part of the
		// content layout.
		View item = editor.getWindow().getDecorView().findViewById(R.id.recognize);
		assertNotNull(item);
		assertTrue(item.isShown());
		return item;
	}

	private static String title(Dialog d) {
		TextView title = d.findViewById(androidx.appcompat.R.id.alertTitle);
		// Returns null for a dialog without an AppCompat alert title.
		return title == null ? null : title.getText().toString();
	}

	private long downloadDialogs() {
		String downloading = context.getString(R.string.recognition_downloading_title);
		return ShadowDialog.getShownDialogs().stream().filter(d -> downloading.equals(title(d))).count();
	}

	private boolean resultDialogTitled(int title) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && context.getString(title).equals(title(d));
	}

	private AlertDialog resultDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null unless the latest dialog is showing and holds the candidate group; the cast
		// assumes such a dialog is an AlertDialog.
		return d != null && d.isShowing() && d.findViewById(R.id.recognition_candidates) != null ? (AlertDialog) d : null;
	}

	private List<String> candidates() {
		RadioGroup group = resultDialog().findViewById(R.id.recognition_candidates);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++) {
			texts.add(((TextView) group.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	private int archived() {
		try {
			// Reading the archive layer's objects can throw IOException, so it is turned into an
			// AssertionError to fail the test.
			return view.getLayerContainer().getArchiveLayer().getDrawableObjects().size();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	private int paths() {
		int n = 0;
		for (Object o : view.getLayerContainer().getActiveObjects()) {
			// Counts only PathShape objects; text and other elements are ignored.
			n += o instanceof PathShape ? 1 : 0;
		}
		return n;
	}
}
