/*
 * Runs the app's Google Drive sync end to end against a `LocalDriveServer`, with a separate Drive
 * client that seeds and inspects the server as another device would. `setUp` points the app at the
 * server through `drive_prefs`, turns Drive sync on and the WLAN-only preference off, and adds a
 * Google account holding the server's token. Each test stores pads through `OpenHelperManager` and
 * writes their SVG files, grants premium, and drives the UI: drawer sync button, settings, pad
 * tiles or editor. It answers the sign-in request, then checks Drive files, properties,
 * notifications and local bytes. Because results arrive asynchronously, completion is awaited with
 * `waitFor`, mostly on a change of `DeltaSyncManager`'s last-sync timestamp.
 */
package net.soldavia.handwrite.drive;

import static net.soldavia.handwrite.PadLifecycleActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import net.soldavia.handwrite.DrawActivity;
import net.soldavia.handwrite.DrawActivity_;
import net.soldavia.handwrite.HandwriteApp;
import net.soldavia.handwrite.PremiumActivity;
import net.soldavia.handwrite.PremiumScreenTest;
import net.soldavia.handwrite.R;
import net.soldavia.handwrite.ScribblingPadActivity;
import net.soldavia.handwrite.SettingsActivity;
import net.soldavia.handwrite.billing.PurchasedItemsChecker;
import net.soldavia.handwrite.db.DatabaseHelper;
import net.soldavia.handwrite.db.Folder;
import net.soldavia.handwrite.db.ScribblingPad;
import net.soldavia.handwrite.db.ScribblingPadParcelable;
import net.soldavia.handwrite.storage.SaveComponent;
import net.soldavia.scribmasterlib.DrawView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import drive.local.LocalDriveServer;

/**
 * Drive sync jobs against the local Drive server, signed in through the device's accounts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DriveSyncTest {
	/**
	 * One value shared by the server, the device account and the test client, so the app and this
	 * test both authenticate to the same server.
	 */
	private static final String TOKEN = "token-for-user";
	private static final String USER = "user@example.com";
	/**
	 * The application object; `grantPremium` casts it to `HandwriteApp`.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * A new server for each test, stopped in `tearDown`, so no Drive files carry over between
	 * tests.
	 */
	private LocalDriveServer server;
	/**
	 * The test's own client, used to seed files "from another device" and to read back what the
	 * app uploaded.
	 */
	private Drive drive;

	@Before
	public void setUp() throws Exception {
		// a database helper left open by an earlier test would point at that test's database
		OpenHelperManager.setHelper(null);
		server = new LocalDriveServer(TOKEN);
		// `commit()` writes synchronously, so the root URL is stored before any activity is built.
		context.getSharedPreferences("drive_prefs", Context.MODE_PRIVATE).edit()
				.putString(DriveServiceHelper.PREF_ROOT_URL, server.getRootUrl()).commit();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(context.getString(R.string.pref_key_drive_sync), true)
				.putBoolean(context.getString(R.string.pref_key_sync_wlan), false).commit();
		Account account = new Account(USER, "com.google");
		shadowOf(AccountManager.get(context)).addAccount(account);
		// `AccountManager` caches the token under exactly this auth-token-type string; a lookup
		// under any other type would not return it.
		AccountManager.get(context).setAuthToken(account, "oauth2:https://www.googleapis.com/auth/drive.file", TOKEN);
		// The request initializer adds the Bearer header to every request this client sends.
		drive = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(),
				r -> r.getHeaders().setAuthorization("Bearer " + TOKEN)).setRootUrl(server.getRootUrl()).build();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void firstSyncSignsInAndUploadsEveryPadWithItsPdf() throws Exception {
		ScribblingPad groceries = storePad("Groceries", null, new Date(1700000000000L));
		ScribblingPad notes = storePad("Notes", "Work", new Date(1700000100000L));
		// Only the bytes matter: they are compared after the round trip.
		byte[] pdf = "%PDF-1.4 background".getBytes("UTF-8");
		// Only Groceries gets a PDF, so Drive should end up with three files: two pad XMLs and
		// this PDF.
		Files.write(new java.io.File(SaveComponent.getCompletePdfFilename(groceries.getId().toString(), context)).toPath(), pdf);
		grantPremium();
		ScribblingPadActivity launcher = Robolectric.buildActivity(ScribblingPadActivity.class).setup().get();
		List<String> drawerTexts = new ArrayList<>();
		((TextView) launcher.findViewById(R.id.cloudSyncStatus)).addTextChangedListener(new android.text.TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(android.text.Editable s) {
				drawerTexts.add(s.toString());
			}
		});

		syncFromDrawer(launcher, true);

		List<File> folders = list("name = 'HandwritePro' and mimeType = 'application/vnd.google-apps.folder'");
		assertEquals(1, folders.size());
		List<File> files = list("'" + folders.get(0).getId() + "' in parents");
		// 3 = Groceries' XML and PDF plus Notes' XML.
		assertEquals(3, files.size());
		assertArrayEquals(padBytes(groceries), content(find(files, groceries, "application/xml")));
		assertArrayEquals(pdf, content(find(files, groceries, "application/pdf")));
		File notesFile = find(files, notes, "application/xml");
		// The local folder name travels as the custom property `folder_name`, and the Drive
		// modified time equals the pad's change date.
		assertEquals("Work", notesFile.getProperties().get("folder_name"));
		assertEquals(1700000100000L, notesFile.getModifiedTime().getValue());

		// Arguments 2 and 0 match two uploads and no downloads; the other tests use (0, 1) after a
		// download and (1, 0) after one upload.
		String done = context.getString(R.string.cloud_sync_complete, 2, 0);
		assertEquals(done, notificationText());
		// Formatting with an empty argument yields the text before the placeholder, so
		// `startsWith` accepts whatever time fills it, provided the placeholder ends the string.
		waitFor(() -> drawerTexts.get(drawerTexts.size() - 1).startsWith(context.getString(R.string.cloud_sync_status_at, "")));
		// Progress counts run over the three files; the first step names the pad and the last
		// carries the completion text.
		assertTrue(drawerTexts.contains(context.getString(R.string.cloud_sync_progress_of, 1, 3, "Groceries")));
		assertTrue(drawerTexts.contains(context.getString(R.string.cloud_sync_progress_of, 3, 3, done)));
	}

	@Test
	public void padChangedOnDriveIsDownloadedByTheNextSync() throws Exception {
		ScribblingPad pad = storePad("Groceries", null, new Date(1700000000000L));
		grantPremium();
		ScribblingPadActivity launcher = Robolectric.buildActivity(ScribblingPadActivity.class).setup().get();
		syncFromDrawer(launcher, true);
		// The remote copy is 500,000 ms newer than the local change date, so the next sync should
		// take it.
		byte[] changed = uploadFromOtherDevice(pad.getId().toString(), "Groceries", null, new Date(1700000500000L));

		// Already signed in by the first sync, so no sign-in request is answered this time.
		syncFromDrawer(launcher, false);
		assertArrayEquals(changed, padBytes(pad));
		// The local pad's last-synchronized time becomes the Drive copy's modified time.
		assertEquals(1700000500000L, storedPad(pad).getLastSynchronized().getTime());
		assertEquals(context.getString(R.string.cloud_sync_complete, 0, 1), notificationText());
	}

	@Test
	public void openingAPadFirstDownloadsItsNewerDriveCopy() throws Exception {
		ScribblingPad pad = storePad("Groceries", null, new Date(1700000000000L));
		byte[] changed = uploadFromOtherDevice(pad.getId().toString(), "Groceries", null, new Date(1700000500000L));
		grantPremium();
		ScribblingPadActivity launcher = Robolectric.buildActivity(ScribblingPadActivity.class).setup().get();

		// The grid fills asynchronously, so the tile is awaited before clicking it.
		waitFor(() -> tile(launcher, "Groceries") != null);
		tile(launcher, "Groceries").performClick();
		// Opening a pad asks for sign-in before anything else.
		signIn(launcher);
		editorIntent(launcher);
		// By the time the editor's start is requested, the local file already holds the Drive
		// bytes.
		assertArrayEquals(changed, padBytes(pad));
	}

	@Test
	public void padsOnlyOnDriveBecomeLocalPadsInTheirFolders() throws Exception {
		// With four files on Drive (Trip XML and PDF, Recipes, Hotels) and two per page, listing
		// needs a second page, both in the app and in `list`.
		server.setPageSize(2);
		String trip = UUID.randomUUID().toString();
		byte[] tripContent = uploadFromOtherDevice(trip, "Trip", "Travel", new Date(1700000000000L));
		byte[] pdf = "%PDF-1.4 map".getBytes("UTF-8");
		new DriveServiceHelper(drive, context).createOrUpdateFileBlocking(new java.io.ByteArrayInputStream(pdf),
				"Trip", trip, "application/pdf", new Date(1700000000000L), false, "Travel");
		String recipes = UUID.randomUUID().toString();
		uploadFromOtherDevice(recipes, "Recipes", null, new Date(1700000100000L));
		String hotels = UUID.randomUUID().toString();
		uploadFromOtherDevice(hotels, "Hotels", "Travel", new Date(1700000200000L));
		grantPremium();
		ScribblingPadActivity launcher = Robolectric.buildActivity(ScribblingPadActivity.class).setup().get();
		syncFromDrawer(launcher, true);

		assertArrayEquals(tripContent, padBytes(storedPad(trip)));
		assertArrayEquals(pdf, Files.readAllBytes(new java.io.File(SaveComponent.getCompletePdfFilename(trip, context)).toPath()));
		assertEquals("Travel", storedPad(trip).getFolder().getName());
		assertEquals("Recipes", storedPad(recipes).getName());
		assertEquals(null, storedPad(recipes).getFolder());
		// Both "Travel" pads end up in one local folder rather than two folders of the same name.
		assertEquals(storedPad(trip).getFolder().getId(), storedPad(hotels).getFolder().getId());

		// made on the other device before this device's sync, uploaded from there only now
		String old = UUID.randomUUID().toString();
		// Its modified time is one hour (3,600,000 ms) before the watermark; the test expects it
		// imported anyway.
		uploadFromOtherDevice(old, "Old note", null, new Date(new DeltaSyncManager(context).getLastSyncTimestamp() - 3600000));
		syncFromDrawer(launcher, false);
		assertEquals("Old note", storedPad(old).getName());
	}

	@Test
	public void padChangedLocallyIsUploadedAndTheWatermarkAdvances() throws Exception {
		ScribblingPad pad = storePad("Groceries", null, new Date(1700000000000L));
		grantPremium();
		ScribblingPadActivity launcher = Robolectric.buildActivity(ScribblingPadActivity.class).setup().get();
		syncFromDrawer(launcher, true);
		long firstSync = new DeltaSyncManager(context).getLastSyncTimestamp();
		byte[] edited = padContent("edited");
		// New content plus a change date 1,000 ms after the watermark mark the pad as changed
		// locally since the last sync.
		Files.write(new java.io.File(SaveComponent.getCompleteFilename(pad.getId().toString(), context)).toPath(), edited);
		ScribblingPad stored = storedPad(pad);
		stored.setChangeDate(new Date(firstSync + 1000));
		DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		db.getDao().update(stored);
		// Each `getHelper` here is paired with a `releaseHelper`, as in the other helpers below.
		OpenHelperManager.releaseHelper();

		syncFromDrawer(launcher, false);
		File uploaded = find(list("trashed = false"), pad, "application/xml");
		assertArrayEquals(edited, content(uploaded));
		// The upload carries the local change date as its Drive modified time.
		assertEquals(firstSync + 1000, uploaded.getModifiedTime().getValue());
		assertTrue(new DeltaSyncManager(context).getLastSyncTimestamp() > firstSync);
		assertEquals(context.getString(R.string.cloud_sync_complete, 1, 0), notificationText());
	}

	@Test
	public void aTrashedFolderIsReplacedByTheNextSync() throws Exception {
		storePad("Groceries", null, new Date(1700000000000L));
		grantPremium();
		ScribblingPadActivity launcher = Robolectric.buildActivity(ScribblingPadActivity.class).setup().get();
		syncFromDrawer(launcher, true);
		String folder = "name = 'HandwritePro' and mimeType = 'application/vnd.google-apps.folder'";
		// Trashes the app's folder directly on the server, behind the app's back.
		drive.files().update(list(folder).get(0).getId(), new File().setTrashed(true)).execute();
		// Changed one second in the future, so this pad is newer than any watermark the first sync
		// could have set.
		ScribblingPad notes = storePad("Notes", null, new Date(System.currentTimeMillis() + 1000));
		syncFromDrawer(launcher, false);
		List<File> live = list(folder + " and trashed = false");
		// Exactly one untrashed app folder remains, and `find` throws unless Notes was uploaded
		// into it.
		assertEquals(1, live.size());
		find(list("'" + live.get(0).getId() + "' in parents"), notes, "application/xml");
	}

	@Test
	public void resetSyncCacheForgetsFolderAndWatermark() throws Exception {
		storePad("Groceries", null, new Date(1700000000000L));
		grantPremium();
		ScribblingPadActivity launcher = Robolectric.buildActivity(ScribblingPadActivity.class).setup().get();
		syncFromDrawer(launcher, true);
		SharedPreferences drivePrefs = context.getSharedPreferences("drive_prefs", Context.MODE_PRIVATE);
		// `folder_id` was stored by the first sync.
		assertTrue(drivePrefs.contains("folder_id"));

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Click, idle to show the confirmation dialog, confirm, then idle again so the reset has
		// run before the checks.
		preferences(settings).findPreference(context.getString(R.string.pref_key_reset_sync_cache)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(drivePrefs.contains("folder_id"));
		assertEquals(0, new DeltaSyncManager(context).getLastSyncTimestamp());
	}

	@Test
	public void syncNowInTheSettingsSignsInAndSyncs() throws Exception {
		ScribblingPad pad = storePad("Groceries", null, new Date(1700000000000L));
		grantPremium();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		preferences(settings).findPreference(context.getString(R.string.pref_key_sync_download_now)).performClick();
		signIn(settings);
		waitFor(() -> new DeltaSyncManager(context).getLastSyncTimestamp() != 0);
		assertArrayEquals(padBytes(pad), content(find(list("trashed = false"), pad, "application/xml")));
		// `signIn` consumed one request for a result; null here means no other one was queued.
		assertEquals(null, shadowOf(settings).getNextStartedActivityForResult());
	}

	@Test
	public void withoutPremiumSyncIsRefusedAndThePremiumScreenOpens() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CheckBoxPreference sync = preferences(settings).findPreference(context.getString(R.string.pref_key_drive_sync));
		// Forcing it unchecked makes the click an attempt to turn sync on.
		sync.setChecked(false);
		sync.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());
		// Without premium, the box stays unchecked, the premium screen is started and nothing
		// reaches Drive.
		assertFalse(sync.isChecked());
		assertTrue(list("trashed = false").isEmpty());
	}

	@Test
	public void theEditorUploadsThePadOnSave() throws Exception {
		ScribblingPad pad = storePad("Groceries", null, new Date(1700000000000L));
		grantPremium();
		ScribblingPadActivity launcher = Robolectric.buildActivity(ScribblingPadActivity.class).setup().get();
		syncFromDrawer(launcher, true);
		waitFor(() -> tile(launcher, "Groceries") != null);
		tile(launcher, "Groceries").performClick();
		// Builds the editor from the intent the launcher asked for, as a real start would.
		DrawActivity editor = Robolectric.buildActivity(DrawActivity_.class, editorIntent(launcher)).setup().get();
		DrawView drawView = editor.findViewById(R.id.drawView);
		// Waits until the editor has set up its save component, before any stroke is drawn.
		waitFor(() -> drawView.getLoadSaveComponent() != null);

		// One stroke: down at (100,200), ten moves of (+8,+12) every 10 ms ending at (180,320) at
		// t+100, up at (180,320) at t+120.
		long t = SystemClock.uptimeMillis();
		drawView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		for (int i = 1; i <= 10; i++) {
			drawView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100 + 8 * i, 200 + 12 * i, 0));
		}
		drawView.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 180, 320, 0));
		// Leaving the editor is what triggers the save and upload awaited below.
		editor.getOnBackPressedDispatcher().onBackPressed();
		waitFor(() -> {
			try {
				File uploaded = find(list("trashed = false"), pad, "application/xml");
				// Waits until the upload contains a `<path` element, proving the stroke was saved,
				// and matches the local file byte for byte.
				return new String(content(uploaded), "UTF-8").contains("<path") && Arrays.equals(padBytes(pad), content(uploaded));
			} catch (Exception e) {
				// Wraps the checked exception so it can leave the polling lambda as an unchecked
				// failure.
				throw new AssertionError(e);
			}
		});
		assertEquals("Groceries", find(list("trashed = false"), pad, "application/xml").getName());
	}

	@Test
	public void theEditorOffersANewerDriveCopy() throws Exception {
		ScribblingPad pad = storePad("Groceries", null, new Date(1700000000000L));
		grantPremium();
		ActivityController<ScribblingPadActivity> launcher = Robolectric.buildActivity(ScribblingPadActivity.class).setup();
		syncFromDrawer(launcher.get(), true);
		// Moves the launcher to the background before the editor is opened on its own.
		launcher.pause().stop();
		byte[] changed = uploadFromOtherDevice(pad.getId().toString(), "Groceries", null, new Date(1700000500000L));

		// Material keeps one snackbar queue per process: one left showing by an earlier test would hold this one back
		ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
		// Opens the editor directly with the pad as a parcelable extra, bypassing the launcher.
		Intent open = new Intent(context, DrawActivity_.class).putExtra("scribblingpad", new ScribblingPadParcelable(storedPad(pad)));
		DrawActivity editor = Robolectric.buildActivity(DrawActivity_.class, open).setup().get();
		// A one-element array lets the lambda store the view it found.
		View[] action = new View[1];
		waitFor(() -> (action[0] = editor.findViewById(com.google.android.material.R.id.snackbar_action)) != null);
		assertEquals(context.getString(R.string.cloud_checking_newer),
				((TextView) editor.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
		// Accepting the snackbar's offer should replace the local file with the Drive copy.
		action[0].performClick();
		waitFor(() -> {
			try {
				return Arrays.equals(changed, padBytes(pad));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	/** The editor's start the launcher asked for (the account chooser asked for earlier is skipped). */
	private static Intent editorIntent(ScribblingPadActivity launcher) {
		Intent[] open = new Intent[1];
		// Each `getNextStartedActivity` call consumes one started intent, so starts other than the
		// editor's are discarded while polling.
		waitFor(() -> (open[0] = shadowOf(launcher).getNextStartedActivity()) != null
				&& DrawActivity_.class.getName().equals(open[0].getComponent().getClassName()));
		return open[0];
	}

	private static PreferenceFragmentCompat preferences(SettingsActivity settings) {
		// The settings screen is the fragment held in `settings_container`.
		return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
	}

	/**
	 * Reads the watermark before clicking and waits for it to differ, so a sync that leaves the
	 * watermark unchanged never satisfies the wait. Only a test's first sync passes `signIn` true,
	 * because only that one raises a sign-in request.
	 */
	private void syncFromDrawer(ScribblingPadActivity launcher, boolean signIn) {
		long before = new DeltaSyncManager(context).getLastSyncTimestamp();
		launcher.findViewById(R.id.cloudSyncButton).performClick();
		if (signIn) {
			signIn(launcher);
		}
		waitFor(() -> new DeltaSyncManager(context).getLastSyncTimestamp() != before);
	}

	/** Another device signed in to the same Drive uploads a pad through the app's own helper. */
	private byte[] uploadFromOtherDevice(String id, String name, String folder, Date changed) throws Exception {
		// The " elsewhere" title makes the content differ from the local `padContent(name)`, so a
		// download is visible in the bytes.
		byte[] content = padContent(name + " elsewhere");
		// Uploads use the app's own helper, so the files carry the same properties the app writes
		// itself.
		new DriveServiceHelper(drive, context).createOrUpdateFileBlocking(new java.io.ByteArrayInputStream(content),
				name, id, "application/xml", changed, true, folder);
		return content;
	}

	private String notificationText() {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the `android.text` extra of the notification posted under
		// `DriveSync.NOTIFICATION_ID`; if none was posted, `getNotification` returns null and this
		// line throws.
		return shadowOf(nm).getNotification(DriveSync.NOTIFICATION_ID).extras.getString("android.text");
	}

	private ScribblingPad storedPad(ScribblingPad pad) throws Exception {
		return storedPad(pad.getId().toString());
	}

	private ScribblingPad storedPad(String id) throws Exception {
		DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		// `releaseHelper` runs in `finally` so the helper's reference count stays balanced even
		// when the query throws.
		try {
			return db.getDao().queryForId(UUID.fromString(id));
		} finally {
			OpenHelperManager.releaseHelper();
		}
	}

	/**
	 * Scans only the grid's current child views; returns null until the tile for that name has
	 * been laid out.
	 */
	private static View tile(ScribblingPadActivity launcher, String name) {
		ViewGroup grid = launcher.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView title = grid.getChildAt(i).findViewById(R.id.imagename);
			if (title != null && name.equals(title.getText().toString())) {
				return grid.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Waits for the activity-for-result request, checks it is the Drive sign-in request code, and
	 * replies `RESULT_OK` with the account name and type added in `setUp`.
	 */
	private void signIn(Activity activity) {
		ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
		waitFor(() -> (request[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
		assertEquals(DriveAuthHelper.REQUEST_CODE_SIGN_IN, request[0].requestCode);
		shadowOf(activity).receiveResult(request[0].intent, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, USER).putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
	}

	private void grantPremium() throws Exception {
		PremiumScreenTest.grantPremium(context);
		// Confirms the app's purchase checker sees premium before any sync is attempted.
		assertTrue(((HandwriteApp) context).getPurchasedItemsChecker().hasPremium());
	}

	/**
	 * Creates a new folder row on every call, so two pads given the same folder name get two
	 * folders. The pad's id exists only after `create` and names its file.
	 */
	private ScribblingPad storePad(String name, String folderName, Date changed) throws Exception {
		DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		ScribblingPad pad = new ScribblingPad();
		pad.setName(name);
		pad.setCreationDate(changed);
		pad.setChangeDate(changed);
		if (folderName != null) {
			Folder folder = new Folder(folderName);
			db.getFolderDao().create(folder);
			pad.setFolder(folder);
		}
		db.getDao().create(pad);
		// Released before writing the file, which needs only the id.
		OpenHelperManager.releaseHelper();
		Files.write(new java.io.File(SaveComponent.getCompleteFilename(pad.getId().toString(), context)).toPath(),
				padContent(name));
		return pad;
	}

	/** An empty pad as the editor writes it, titled. */
	private static byte[] padContent(String title) throws Exception {
		return ("<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:scribmaster=\"http://www.soldavia.net/scribmaster\" "
				+ "scribmaster:pagesize=\"ENDLESS\" scribmaster:title=\"" + title + "\"><g scribmaster:groupmode=\"page\">"
				+ "<g id=\"Main Layer\" scribmaster:groupmode=\"layer\"/></g></svg>").getBytes("UTF-8");
	}

	private byte[] padBytes(ScribblingPad pad) throws Exception {
		// Reads the pad's local file, the one the app syncs.
		return Files.readAllBytes(new java.io.File(SaveComponent.getCompleteFilename(pad.getId().toString(), context)).toPath());
	}

	/**
	 * Follows `nextPageToken` until it is null, so results span every page. It requests only the
	 * fields `find` and the assertions use.
	 */
	private List<File> list(String q) throws Exception {
		List<File> result = new ArrayList<>();
		String page = null;
		do {
			com.google.api.services.drive.model.FileList list = drive.files().list().setQ(q).setPageToken(page)
					.setFields("files(id,name,mimeType,modifiedTime,properties),nextPageToken").execute();
			result.addAll(list.getFiles());
			page = list.getNextPageToken();
		} while (page != null);
		return result;
	}

	private static File find(List<File> files, ScribblingPad pad, String mimeType) {
		for (File f : files) {
			// A file matches on MIME type and on its `fileid` property equal to the pad's id.
			if (mimeType.equals(f.getMimeType()) && pad.getId().toString().equals(f.getProperties().get("fileid"))) {
				return f;
			}
		}
		// Fails the test and prints the files searched, including the case where none matched.
		throw new AssertionError("no " + mimeType + " of " + pad.getName() + " in " + files);
	}

	private byte[] content(File file) throws Exception {
		// Downloads the file's media content, not its metadata.
		return drive.files().get(file.getId()).executeMediaAsInputStream().readAllBytes();
	}
}
