/*
 * Robolectric tests of the settings screen, reached as a user would reach it: the launcher's
 * settings button starts SettingsActivity, and openSettings builds it from that intent.
 * openSettings stores the launcher and the settings controller in fields that makePad and the
 * tests use later, so each test calls it first. Preferences are clicked through the screen's
 * fragment and dialogs are answered through ShadowDialog. Background jobs are awaited with
 * waitFor, polling for a shown message, a file or a database row. Each db() call takes a reference
 * to the ORMLite helper, and the releaseHelper calls that follow give back as many as were taken.
 */
package net.soldavia.handwrite;

import static net.soldavia.handwrite.PadLifecycleActivityTest.values;
import static net.soldavia.handwrite.PadLifecycleActivityTest.descendants;
import static net.soldavia.handwrite.PadLifecycleActivityTest.openNewPad;
import static net.soldavia.handwrite.PadLifecycleActivityTest.pathCount;
import static net.soldavia.handwrite.PadLifecycleActivityTest.stroke;
import static net.soldavia.handwrite.PadLifecycleActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import net.soldavia.handwrite.db.DatabaseHelper;
import net.soldavia.handwrite.db.ScribblingPad;
import net.soldavia.handwrite.drive.DeltaSyncManager;
import net.soldavia.handwrite.recognition.ModelDownloadManager;
import net.soldavia.handwrite.storage.SaveComponent;
import net.soldavia.handwrite.util.PrefHandler;
import net.soldavia.scribmasterlib.DrawView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The settings screen as a user reaches it from the launcher's drawer: every preference and the
 * jobs behind them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SettingsScreenTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set by openSettings; makePad opens its editors from this launcher.
	 */
	private ScribblingPadActivity launcher;
	/**
	 * Kept so that a test can take the settings activity through pause, stop and destroy itself.
	 */
	private ActivityController<SettingsActivity> controller;

	private SettingsActivity openSettings() {
		OpenHelperManager.setHelper(null); // a helper left open by an earlier test holds its database
		launcher = Robolectric.buildActivity(ScribblingPadActivity.class).setup().get();
		launcher.findViewById(R.id.showSettings).performClick();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		// setup() runs create through resume, and the idle lets the fragment finish adding its
		// preferences before findPreference is used.
		controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/**
	 * The result type is chosen by the caller, so a wrong type fails at the caller's cast; a
	 * missing key fails here, with the key text as the message.
	 */
	private static <T extends Preference> T pref(SettingsActivity settings, int key) {
		T preference = settings.fragment.findPreference(settings.getString(key));
		assertNotNull(settings.getString(key), preference);
		return preference;
	}

	private static void click(SettingsActivity settings, int key) {
		pref(settings, key).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Matches the whole text of a shown TextView anywhere under the coordinator layout, where the
	 * screen's result messages appear.
	 */
	private static void waitForMessage(SettingsActivity settings, String text) {
		waitFor(() -> texts(settings.getBinding().coordinatorLayout).contains(text));
	}

	/**
	 * Only shown views count, so a message that has been hidden no longer matches.
	 */
	private static List<String> texts(View root) {
		List<String> result = new ArrayList<>();
		for (View v : descendants(root)) {
			if (v instanceof TextView && v.isShown()) {
				result.add(((TextView) v).getText().toString());
			}
		}
		return result;
	}

	/**
	 * Fails unless the latest dialog is still showing; the cast throws if that dialog is not an
	 * androidx AlertDialog.
	 */
	private static AlertDialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return (AlertDialog) dialog;
	}

	private static void answer(int button) {
		dialog().getButton(button).performClick();
		// Idling runs the work the button posted before the caller checks its result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each call takes a helper reference that the test later gives back with
	 * OpenHelperManager.releaseHelper.
	 */
	private static DatabaseHelper db(Context context) {
		return OpenHelperManager.getHelper(context, DatabaseHelper.class);
	}

	/** A pad made in the editor from the launcher, with one stroke, saved on back. */
	private UUID makePad() {
		DrawActivity editor = openNewPad(launcher);
		stroke(editor.drawView, 100, 200);
		editor.getOnBackPressedDispatcher().onBackPressed();
		waitFor(editor::isFinishing);
		UUID id = editor.scribblingPad.getId();
		File file = padFile(id, PrefHandler.getStoragePath(context));
		// Waiting for the file, and not only for finishing, means the save has written the pad
		// into the current storage folder before its id is used.
		waitFor(file::exists);
		return id;
	}

	private File padFile(UUID id, String folder) {
		return new File(SaveComponent.getCompleteFilename(id.toString(), context, folder));
	}

	@Test
	public void preferencesShowTheirValuesAndPenSettingsReachTheEditor() throws Exception {
		SettingsActivity settings = openSettings();
		ActionBar bar = settings.getSupportActionBar();
		assertEquals(settings.getString(R.string.settings), bar.getTitle().toString());
		// The home-as-up bit must be set in the bar's display options for the up arrow to show.
		assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// pref asserts that each key resolves to a preference, so this loop fails on the first key
		// that is missing from the screen.
		for (int key : new int[] {R.string.pref_key_sync_download_now, R.string.pref_key_reset_deleted,
				R.string.pref_key_reset_sync_cache, R.string.pref_key_sync_now_default, R.string.pref_key_backup_docs,
				R.string.pref_key_restore_docs, R.string.pref_key_delete_recognition_model,
				R.string.pref_key_save_pensettings}) {
			pref(settings, key);
		}
		// The defaults: syncing only on WLAN is on, and Drive sync is off.
		assertTrue(((CheckBoxPreference) pref(settings, R.string.pref_key_sync_wlan)).isChecked());
		assertFalse(((CheckBoxPreference) pref(settings, R.string.pref_key_drive_sync)).isChecked());
		String internal = context.getFilesDir().getAbsolutePath();
		// The storage summary ends with the app's internal files folder, a newline and the
		// internal-storage label.
		assertTrue(pref(settings, R.string.pref_key_storage_path).getSummary().toString()
				.endsWith(internal + "\n" + settings.getString(R.string.storage_int)));

		EditTextPreference penWidth = pref(settings, R.string.pref_key_max_pen_width);
		assertEquals("0.6", penWidth.getText());
		// A value that is not a number is refused, and both the preference text and the value the
		// editor reads stay at 0.6.
		typePenWidth(settings, "abc");
		assertEquals("0.6", penWidth.getText());
		assertEquals(0.6f, SettingsFragment.getMaximumPenWidth(context), 0f);
		typePenWidth(settings, "0.3");
		assertEquals(0.3f, SettingsFragment.getMaximumPenWidth(context), 0f);

		CheckBoxPreference fingerPanning = pref(settings, R.string.pref_key_fingerpanning);
		assertTrue(fingerPanning.isChecked());
		fingerPanning.performClick();
		assertFalse(fingerPanning.isChecked());
		settings.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
		assertTrue(settings.isFinishing());
		// The settings activity is taken down before the editor opens, so the changed preferences
		// are what the editor reads.
		controller.pause().stop().destroy();

		// the editor in stylus-only mode: a light touch (under 0.3) draws, a firmer one neither
		// draws (default 0.6 would) nor moves the page (one-finger panning is off)
		DrawActivity editor = openNewPad(launcher);
		editor.findViewById(R.id.penOnly).performClick();
		touch(editor.drawView, 0.2f);
		// At pressure 0.2 the stroke draws, giving exactly one path.
		assertEquals(1, pathCount(editor.drawView));
		float[] before = values(editor.drawView);
		touch(editor.drawView, 0.5f);
		assertEquals(1, pathCount(editor.drawView));
		// The second touch adds no path, and the third entry of the view's values is unchanged, so
		// the page did not move.
		assertEquals(before[2], values(editor.drawView)[2], 0f);
	}

	private static void touch(DrawView view, float pressure) {
		// The gesture starts one second after the current uptime; it moves in ten steps of (15,
		// 20) every 40 ms from (100, 300) to (250, 500) and lifts at 500 ms, all at one pressure.
		long t = SystemClock.uptimeMillis() + 1000;
		float x = 100, y = 300;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, pressure, 1, 0, 1, 1, 0, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, x + 15 * i, y + 20 * i,
					pressure, 1, 0, 1, 1, 0, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x + 150, y + 200, pressure, 1, 0,
				1, 1, 0, 0));
		// The sleep and idle let any posted drawing or panning work finish before the caller
		// counts paths.
		SystemClock.sleep(400);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void typePenWidth(SettingsActivity settings, String text) {
		click(settings, R.string.pref_key_max_pen_width);
		// The preference fragment shows its edit dialog under this androidx tag, which is how the
		// test reaches the dialog's EditText.
		DialogFragment dialogFragment = (DialogFragment) settings.fragment.getParentFragmentManager()
				.findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
		AlertDialog dialog = (AlertDialog) dialogFragment.getDialog();
		((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
		// The positive button is what commits the typed text, so the preference's own checks run
		// on it here.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backupAndRestoreBringThePadsBack() throws Exception {
		SettingsActivity settings = openSettings();
		// Two pads with one stroke each.
		UUID first = makePad(), second = makePad();
		String folder = PrefHandler.getStoragePath(context);
		List<String> padFiles = new ArrayList<>();
		for (File f : new File(folder).listFiles(File::isFile)) {
			padFiles.add(f.getName());
		}
		File zip = new File(context.getCacheDir(), "picked.zip");
		// The backup asks for a document to create, and the test answers with a file in the cache
		// folder.
		pick(settings, R.string.pref_key_backup_docs, Intent.ACTION_CREATE_DOCUMENT, Uri.fromFile(zip));
		waitForMessage(settings, settings.getString(R.string.backup_created));
		List<String> entries = new ArrayList<>();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
				entries.add(e.getName());
			}
		}
		// The database is the first entry of the archive.
		assertEquals("handwrite.db", entries.get(0));
		// Every file in the storage folder must be in the archive, and the folder must hold at
		// least four files for the two pads.
		assertTrue(entries + " " + padFiles, entries.containsAll(padFiles) && padFiles.size() >= 4);

		for (File f : new File(folder).listFiles(File::isFile)) {
			f.delete();
		}
		// Files and rows are both removed, so only the restore can bring the pads back.
		db(context).getDao().deleteById(first);
		db(context).getDao().deleteById(second);
		// Two releases balance the two db() calls just above.
		OpenHelperManager.releaseHelper();
		OpenHelperManager.releaseHelper();
		pick(settings, R.string.pref_key_restore_docs, Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(zip));
		waitForMessage(settings, settings.getString(R.string.backup_restored));
		// The restore puts back both the pad files and their database rows.
		assertTrue(padFile(first, folder).exists() && padFile(second, folder).exists());
		assertNotNull(db(context).getDao().queryForId(first));
		assertNotNull(db(context).getDao().queryForId(second));
		OpenHelperManager.releaseHelper();
		OpenHelperManager.releaseHelper();
		ScribblingPadActivity relaunched = Robolectric.buildActivity(ScribblingPadActivity.class).setup().get();
		String unnamed = context.getString(R.string.scribblingpad_unnamed);
		// A new launcher lists exactly two unnamed pads, the ones that were restored.
		waitFor(() -> Collections.frequency(texts(relaunched.findViewById(R.id.gridview)), unnamed) == 2);
	}

	private static void pick(SettingsActivity settings, int key, String action, Uri picked) {
		click(settings, key);
		// The click must start a picker for a result with the expected action; the test then
		// answers it with RESULT_OK and the chosen Uri, as the picker would.
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(action, request.intent.getAction());
		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void storageFolderMovesThePadsAndRescanMatchesTheFiles() throws Exception {
		SettingsActivity settings = openSettings();
		UUID kept = makePad(), lost = makePad();
		String internal = PrefHandler.getStoragePath(context);
		String external = context.getExternalFilesDir(null).getAbsolutePath();

		// Marking external storage as mounted and granting premium makes the folder choice open
		// its dialog instead of the premium screen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PremiumScreenTest.grantPremium(context);
		click(settings, R.string.pref_key_storage_path);
		// Picks the second item of the folder list, the external one, and the positive answer
		// moves the pads.
		dialog().getListView().performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		answer(DialogInterface.BUTTON_POSITIVE);
		// Done when the stored path is the external folder and the first pad's file has left the
		// internal folder.
		waitFor(() -> external.equals(PrefHandler.getStoragePath(context)) && !padFile(kept, internal).exists());
		assertTrue(padFile(kept, external).exists() && padFile(lost, external).exists());
		assertTrue(pref(settings, R.string.pref_key_storage_path).getSummary().toString()
				.endsWith(external + "\n" + settings.getString(R.string.storage_ext)));
		DatabaseHelper helper = db(context);
		// The database row now carries the moved file's full path.
		assertEquals(padFile(kept, external).getAbsolutePath(), helper.getDao().queryForId(kept).getFilename());
		DrawActivity reopened = openFirstPad(Robolectric.buildActivity(ScribblingPadActivity.class).setup().get());
		waitFor(() -> pathCount(reopened.drawView) == 1);

		// a pad file without a row and a row without its file
		helper.getDao().deleteById(kept);
		// Now the first pad has a file but no row, and the second has a row but no file.
		padFile(lost, external).delete();
		// The rescan shows a dialog while it works; the rows are checked only after the dialog is
		// gone.
		click(settings, R.string.pref_key_sync_now_default);
		waitFor(() -> !dialogShowing());
		waitFor(() -> {
			try {
				// The rescan brings back a row for the file without one and drops the row whose
				// file is gone.
				return helper.getDao().queryForId(kept) != null && helper.getDao().queryForId(lost) == null;
			} catch (java.sql.SQLException e) {
				throw new AssertionError(e);
			}
		});
		// One release, for the single db() call that made helper.
		OpenHelperManager.releaseHelper();

		click(settings, R.string.pref_key_storage_path);
		// Back to the first item, internal; the negative answer switches the folder without moving
		// the files.
		dialog().getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		answer(DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> internal.equals(PrefHandler.getStoragePath(context)));
		assertTrue(padFile(kept, external).exists());
		assertFalse(padFile(kept, internal).exists());
	}

	private static boolean dialogShowing() {
		// Idling before each poll lets the rescan's posted work close the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void resetsAndModelDeletionAskAndReport() throws Exception {
		SettingsActivity settings = openSettings();
		ScribblingPad gone = new ScribblingPad();
		gone.setDeleted(true);
		// A pad row marked deleted, which the reset must remove.
		db(context).getDao().create(gone);
		click(settings, R.string.pref_key_reset_deleted);
		waitForMessage(settings, "Deleted entries successfully reset.");
		assertNull(db(context).getDao().queryForId(gone.getId()));
		// Two releases balance the db() calls for the create and the query.
		OpenHelperManager.releaseHelper();
		OpenHelperManager.releaseHelper();

		DeltaSyncManager sync = new DeltaSyncManager(context);
		assertFalse(sync.isForceUploadRequired());
		click(settings, R.string.pref_key_reset_sync_cache);
		// The reset asks first, and its dialog shows the reset message.
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(settings.getString(R.string.pref_reset_sync_cache_message)));
		answer(DialogInterface.BUTTON_POSITIVE);
		waitForMessage(settings, settings.getString(R.string.pref_reset_sync_cache_done));
		assertTrue(sync.isForceUploadRequired());

		String language = Locale.getDefault().toLanguageTag();
		// A model for the default locale is downloaded first, so that the deletion has something
		// to remove; a failed download fails the test.
		ModelDownloadManager.downloadModel(language, false, new ModelDownloadManager.Callback() {
			@Override public void onSuccess() {
			}
			@Override public void onFailure(Exception e) {
				throw new AssertionError(e);
			}
		});
		click(settings, R.string.pref_key_delete_recognition_model);
		// Saying no to the first request must leave the model in place for the second.
		answer(DialogInterface.BUTTON_NEGATIVE);
		click(settings, R.string.pref_key_delete_recognition_model);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitForMessage(settings, settings.getString(R.string.pref_recognition_delete_model_success));
		// Starts as true, so the assertion also fails if the callback never runs.
		boolean[] downloaded = {true};
		ModelDownloadManager.isModelDownloaded(language, d -> downloaded[0] = d);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(downloaded[0]);
		// With the model gone, a third deletion reports that none was found.
		click(settings, R.string.pref_key_delete_recognition_model);
		waitForMessage(settings, settings.getString(R.string.pref_recognition_delete_model_not_found));
	}

	@Test
	public void driveSyncAndStorageFolderWithoutPremiumOpenThePremiumScreen() {
		SettingsActivity settings = openSettings();
		CheckBoxPreference drive = pref(settings, R.string.pref_key_drive_sync);
		drive.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The Drive box stays unchecked after the click.
		assertFalse(drive.isChecked());
		assertEquals(PremiumActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		click(settings, R.string.pref_key_sync_download_now);
		Intent premium = shadowOf(settings).getNextStartedActivity();
		assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
		// Downloading from Drive now highlights the export SKU on the premium screen.
		assertEquals(settings.getString(R.string.SKU_EXPORT), premium.getStringExtra(PremiumActivity.EXTRA_HIGHLIGHT_SKU));
		// External storage is mounted so that the folder choice reaches the premium check.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(settings, R.string.pref_key_storage_path);
		assertEquals(PremiumActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	private DrawActivity openFirstPad(ScribblingPadActivity launcher) {
		String unnamed = context.getString(R.string.scribblingpad_unnamed);
		View grid = launcher.findViewById(R.id.gridview);
		waitFor(() -> texts(grid).contains(unnamed));
		// The first shown TextView with the unnamed label is taken, and its parents are climbed
		// until reaching the grid's direct child, the tile that takes the click.
		View tile = descendants(grid).stream().filter(v -> v instanceof TextView
				&& unnamed.equals(((TextView) v).getText().toString())).findFirst().get();
		while (tile.getParent() != grid) {
			tile = (View) tile.getParent();
		}
		tile.performClick();
		// The editor is built from the intent the tile's click started.
		return Robolectric.buildActivity(DrawActivity_.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
	}
}
