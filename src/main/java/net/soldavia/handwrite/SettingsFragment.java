/*
 * Runs the settings screen: it inflates the preference XML, attaches a listener to each entry and
 * routes each tap or change to an action. The actions are moving or re-syncing the storage folder,
 * backup and restore through the system document picker, Drive sign-in and manual sync (both gated
 * on premium), clearing sync caches or deleted entries, and deleting the recognition model. Slow
 * work runs on one single-thread executor, and results reach the UI only through postToUi, which
 * drops them once the fragment is detached or the activity is finishing. onCreatePreferences must
 * run before any other method, because it sets activity, purchasedItemsChecker and organizer,
 * which the rest depend on.
 */
package net.soldavia.handwrite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.documentfile.provider.DocumentFile;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import app.drawing.EraserDetector;

import java.io.File;
import java.sql.SQLException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.soldavia.handwrite.billing.PurchasedItemsChecker;
import net.soldavia.handwrite.db.DatabaseHelper;
import net.soldavia.handwrite.dialogs.ProgressDialogFragment;
import net.soldavia.handwrite.drive.DeltaSyncManager;
import net.soldavia.handwrite.drive.DriveAuthHelper;
import net.soldavia.handwrite.drive.DriveSync;
import net.soldavia.handwrite.recognition.ModelDownloadManager;
import net.soldavia.handwrite.storage.LocalFilenameFilter;
import net.soldavia.handwrite.storage.SaveComponent;
import net.soldavia.handwrite.storage.ScribblingPadOrganizer;
import net.soldavia.handwrite.util.PermissionsHandler;
import net.soldavia.handwrite.util.PrefHandler;

import fileutil.FileCopier;

public class SettingsFragment extends PreferenceFragmentCompat {

    public static final String TAG = "SettingsFragment";

    /**
     * Created near the end of onCreatePreferences; every premium check in the listeners reads it.
     */
    protected PurchasedItemsChecker purchasedItemsChecker;
    protected GoogleApiClient googleApiClient;

    /**
     * Filled lazily by getDatabaseHelper and released and nulled in onDestroy, so at most one
     * helper reference is held per fragment.
     */
    private DatabaseHelper databaseHelper;
    private boolean isVisible = false;
    private CheckBoxPreference useDrivePreference;
    private EditTextPreference maxPenWidthPreference;

    /**
     * Set from getActivity() in onCreatePreferences; postToUi does nothing while it is null.
     */
    SettingsActivity activity;

    /**
     * A single worker thread, so storage moves, folder syncs, Drive syncs and deletions run one
     * after another in submission order and never overlap.
     */
    private ExecutorService executorService;
    /**
     * Set when a manual sync has to wait for sign-in; onDriveSignInResult reads and clears it so
     * the waiting sync starts once, after sign-in completes.
     */
    private boolean pendingSync = false;

    /**
     * Lets callbacks outside this class post work to the UI thread through postToUi().
     */
    static void postToUiFrom(SettingsFragment fragment, Runnable r) {
        fragment.postToUi(r);
    }

    private ScribblingPadOrganizer organizer;
    /**
     * Cached copy of the stored path; initPrefs fills it and moveStorageFolder replaces it only
     * after a successful switch.
     */
    protected String storagePath;

    /**
     * PERM_MOVE_STORAGE is handed to PermissionsHandler.testForWritePermission in setStoragePath.
     */
    public static final int PERM_MOVE_STORAGE = 1;
    public static final int PERM_CREATE_BACKUP = 2;
    public static final int PERM_REPLAY_BACKUP = 3;

    /**
     * Request codes for the two document pickers; onActivityResult chooses between backup and
     * restore by these values.
     */
    public static final int REQ_CODE_BACKUP = 5;
    public static final int REQ_CODE_REPLAY_BACKUP = 6;

    private AppCompatDelegate delegate;

    public SettingsFragment() {
        // The executor exists from construction, before any listener can fire, and lives until
        // onDestroy shuts it down.
        executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Both answers show the progress dialog and switch to the target folder. Yes copies the files
     * over (moveFiles true). No only changes the path and syncs the database with whatever the
     * target folder already holds.
     */
    private void askMoveStorageFolder(File targetFolder, ProgressDialog progressDialog) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
        builder
                .setTitle(R.string.storage_copy)
                .setMessage(R.string.storage_copyquestion)
                .setPositiveButton(R.string.yes,
                        (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            progressDialog.show();
                            moveStorageFolder(targetFolder, progressDialog, true);
                        })
                .setNegativeButton(R.string.no,
                        (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            progressDialog.show();
                            moveStorageFolder(targetFolder, progressDialog, false);
                        })
                .show();
    }

    /**
     * Syncs the current storage folder with the database off the main thread,
     * then dismisses the progress dialog on the UI thread.
     */
    private void backgroundSyncStorage(ProgressDialog progressDialog) {
        // The finally block always queues the finish step, so the dialog is dismissed even when
        // the sync throws.
        executorService.execute(() -> {
            try {
                // Reads the path again from PrefHandler instead of using the storagePath field. An
                // exception is only logged.
                organizer.syncNewFolderWithDB(PrefHandler.getStoragePath(getContext()));
            } catch (Exception e) {
                Log.e(TAG, "could not sync folder: ", e);
            } finally {
                if (progressDialog != null) {
                    // Passes a null old path and no error, so nothing is deleted and no error
                    // Snackbar appears, even after a failed sync.
                    postToUi(() -> moveStorageFolderFinished(progressDialog, null, false));
                }
            }
        });
    }

    /**
     * Backup documents by creating and writing zip to user selected folder or file.
     */
    private void backupButton() {
        // The user chooses where the zip goes. The chosen Uri comes back in onActivityResult under
        // REQ_CODE_BACKUP, and activity.createBackup writes the archive.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        intent.setType("application/zip");
        // Only a suggested name; the user can change it in the picker.
        intent.putExtra(Intent.EXTRA_TITLE, "hwbackup.zip");

        startActivityForResult(intent, REQ_CODE_BACKUP);
    }

    private void changeFingerPanning(Boolean allowOneFingerPanning) {
        // Stored through PrefHandler as well; because the listener returns true, the checkbox also
        // saves its own key.
        PrefHandler.setOneFingerPan(allowOneFingerPanning, getContext());
    }

    /**
     * The parsed value is discarded. On a NumberFormatException the preference is given the width
     * from getMaximumPenWidth again and false refuses the new value.
     */
    private boolean changeMaxPenWidth(String value) {
        try {
            // Only checks that the text parses: "2.5" is accepted, while "abc" or an empty string
            // throws and is refused.
            Float.parseFloat(value);
        } catch (NumberFormatException e) {
            maxPenWidthPreference.setText(Float.toString(getMaximumPenWidth(getContext())));
            return false;
        }
        return true;
    }

    /**
     * Removes the downloaded on-device recognition model for the current
     * locale after asking for confirmation.
     */
    private void deleteRecognitionModel() {
        // The language tag of the default locale, for example "en-US", selects which model is
        // checked and deleted.
        String languageTag = Locale.getDefault().toLanguageTag();
        // The answer arrives in a callback, so every UI step below goes through postToUi.
        ModelDownloadManager.isModelDownloaded(languageTag, downloaded -> {
            if (!downloaded) {
                postToUi(() -> Snackbar.make(activity.getBinding().coordinatorLayout,
                        R.string.pref_recognition_delete_model_not_found, Snackbar.LENGTH_SHORT).show());
                return;
            }
            // The confirmation dialog appears only when a model for this tag exists.
            postToUi(() -> new MaterialAlertDialogBuilder(activity)
                    .setTitle(R.string.pref_recognition_delete_model_confirm_title)
                    .setMessage(R.string.pref_recognition_delete_model_confirm_message)
                    .setPositiveButton(R.string.ok, (dialog, which) ->
                            ModelDownloadManager.deleteModel(languageTag, new ModelDownloadManager.Callback() {
                                // Success shows a Snackbar; failure is only logged, so the user
                                // gets no message in that case.
                                @Override public void onSuccess() {
                                    postToUiFrom(SettingsFragment.this, () -> Snackbar.make(
                                            activity.getBinding().coordinatorLayout,
                                            R.string.pref_recognition_delete_model_success,
                                            Snackbar.LENGTH_SHORT).show());
                                }
                                @Override public void onFailure(Exception e) {
                                    Log.e(TAG, "Failed to delete recognition model", e);
                                }
                            }))
                    .setNegativeButton(R.string.cancel, null)
                    .show());
        });
    }

    /**
     * The helper is fetched once and cached, which keeps the single releaseHelper call in
     * onDestroy matched to a single getHelper call.
     */
    private DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(getContext(), DatabaseHelper.class);
        }
        return databaseHelper;
    }


    /**
     * Returns the stored max pen width, falling back to EraserDetector.defaultPressureThreshold
     * when nothing usable is stored. For example, "3.5" gives 3.5f, while "" or "x" both give the
     * default threshold. changeMaxPenWidth and initPrefs use it.
     */
    public static float getMaximumPenWidth(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String penWidthString = prefs.getString(context.getString(R.string.pref_key_max_pen_width), "");
        if (penWidthString == null || penWidthString.equals("")) {
            return EraserDetector.defaultPressureThreshold(context);
        }
        try {
            return Float.parseFloat(penWidthString);
        } catch (NumberFormatException e) {
            return EraserDetector.defaultPressureThreshold(context);
        }
    }

    /**
     * Called last in onCreatePreferences, after the preferences it touches have been looked up.
     */
    private void initPrefs() {
        storagePath = PrefHandler.getStoragePath(getContext());
        // First run: no stored path, so the internal default is used and persisted before the
        // summary is built.
        if (storagePath == null || storagePath.equals("")) {
            // init storage path:
            storagePath = SaveComponent.getDefaultPath(getContext());
            PrefHandler.setStoragePath(storagePath, getContext());
        }
        resetStoragePathSummary();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        String penWidthString = sharedPreferences.getString(getString(R.string.pref_key_max_pen_width), "");
        // With no width stored, the computed default is written into the text field. setText also
        // persists it, so the field shows a number instead of being blank.
        if (penWidthString == null || penWidthString.equals("")) {
            maxPenWidthPreference.setText(Float.toString(getMaximumPenWidth(getContext())));
        }

        boolean oneFingerPan = PrefHandler.getOneFingerPan(getContext());
        // Copies PrefHandler's value into the checkbox's own key and ticks the box, so the visible
        // state matches PrefHandler even if the two stores differed.
        sharedPreferences.edit().putBoolean(getString(R.string.pref_key_fingerpanning),
                oneFingerPan).apply();
        ((CheckBoxPreference) findPreference(getString(R.string.pref_key_fingerpanning))).setChecked(oneFingerPan);
    }

    private void moveStorageFolder(File targetFolder, ProgressDialog progressDialog, boolean moveFiles) {
        executorService.submit(() -> {
            // Captured before storagePath is overwritten, so the finish step knows which folder to
            // clean.
            String oldStoragePath = storagePath;
            // When only switching, ok starts true and the switch always proceeds. When copying, it
            // starts false and depends on the organizer's result.
            boolean ok = !moveFiles;
            try {
                if (moveFiles) {
                    ok = organizer.moveStorageFolder(storagePath, targetFolder);
                }
                if (ok) {
                    // The path is persisted before syncing, so a sync failure still leaves the new
                    // folder selected while ok turns false.
                    storagePath = targetFolder.getAbsolutePath();
                    PrefHandler.setStoragePath(storagePath, getContext());
                    organizer.syncNewFolderWithDB(storagePath);
                    // The summary is a view update, so it is posted to the UI thread.
                    postToUi(this::resetStoragePathSummary);
                }
            } catch (Throwable t) {
                Log.e(TAG, "error during new location: ", t);
                ok = false;
            } finally {
                // old files are only cleaned up after a successful move
                boolean finalOk = ok;
                // Three outcomes: a successful copy passes the old path, so its files are deleted;
                // a successful switch without copying passes null, so nothing is deleted; any
                // failure passes null and isError true, which shows the error Snackbar.
                postToUi(() -> moveStorageFolderFinished(progressDialog,
                        finalOk && moveFiles ? oldStoragePath : null, !finalOk));
            }
        });
    }

    /**
     * Deletes the old folder's files if a path is given, dismisses the
     * progress dialog and reports an error if the move failed.
     */
    private void moveStorageFolderFinished(ProgressDialog progressDialog, String oldStoragePath, boolean isError) {
        // delete old files:
        if (oldStoragePath != null) {
            try {
                // Only entries accepted by LocalFilenameFilter are removed. A failure here is
                // logged, and the dialog is still dismissed below.
                FileCopier.deleteMatching(new File(oldStoragePath), new LocalFilenameFilter());
            } catch (Throwable t) {
                Log.e(TAG, "could not delete file(s)", t);
            }
        }
        // Both callers post this method, so the dialog is dismissed on the UI thread.
        progressDialog.dismiss();
        if (isError) {
            Snackbar.make(activity.getBinding().coordinatorLayout, "Error while copying files, no space left?", Snackbar.LENGTH_SHORT).show();
        }
    }



    /**
     * Runs the runnable on the UI thread, but only while the fragment is
     * still added and the activity is neither finishing nor destroyed.
     */
    private void postToUi(Runnable r) {
        // A local copy, so the checks and the later runOnUiThread use the same activity instance.
        SettingsActivity currentActivity = activity;
        if (currentActivity == null || currentActivity.isFinishing() || currentActivity.isDestroyed() || !isAdded()) {
            return;
        }
        currentActivity.runOnUiThread(() -> {
            // Checked again when the task actually runs, because the fragment may be removed or
            // the activity finished after the post.
            if (!isAdded() || currentActivity.isFinishing() || currentActivity.isDestroyed()) {
                return;
            }
            r.run();
        });
    }

    /**
     * Starts the Drive sign-in. If the required scope is missing, the sync
     * caches are cleared and the user is asked to grant it first.
     */
    private void requestDriveSignIn() {
        // With the scope already granted, sign-in starts directly and the caches are kept.
        if (DriveAuthHelper.hasRequiredScope(activity)) {
            DriveAuthHelper.requestSignIn(activity);
            return;
        }
        // The caches are cleared before the user answers. Cancel unticks the Drive checkbox, and
        // the dialog cannot be dismissed any other way, so the checkbox state is always settled by
        // one of the two buttons.
        resetAllSyncCaches();
        new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.drive_scope_upgrade_title)
                .setMessage(R.string.drive_scope_upgrade_message)
                .setPositiveButton(R.string.drive_scope_upgrade_ok, (d, w) ->
                        DriveAuthHelper.requestSignIn(activity))
                .setNegativeButton(R.string.cancel, (d, w) ->
                        useDrivePreference.setChecked(false))
                .setCancelable(false)
                .show();
    }

    private void resetAllSyncCaches() {
        // The Drive service helper is null when not signed in, so only the timestamp reset runs in
        // that case.
        if (getHandwriteApp().getDriveServiceHelper() != null) {
            getHandwriteApp().getDriveServiceHelper().clearFolderIdCache();
        }
        new DeltaSyncManager(activity).resetSyncTimestamp();
    }

    private void resetDeletedFiles() {
        // Passing true makes the background deletion end with a confirmation Snackbar.
        asyncDeleteDeleted(true);
    }

    private void resetStoragePathSummary() {
        // The summary gets a third line naming internal or external storage only when the path
        // equals one of the two defaults. For example, the internal default gives text, path and
        // internal label, while a custom folder gives just text and path.
        String summary = getString(R.string.prefs_storage_path_summary) + "\n" + storagePath;
        String label = null;
        if (storagePath != null) {
            if (storagePath.equals(SaveComponent.getDefaultPath(getContext()))) {
                label = getString(R.string.storage_int);
            }
            else if (storagePath.equals(SaveComponent.getDefaultExternalPath(getContext()))) {
                label = getString(R.string.storage_ext);
            }
            if (label != null) {
                summary = summary + "\n" + label;
            }
        }
        findPreference(getString(R.string.pref_key_storage_path)).setSummary(summary);
    }

    /**
     * Clears the Drive folder id cache and the sync timestamp after
     * asking for confirmation.
     */
    private void resetSyncCache() {
        new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.pref_reset_sync_cache_title)
                .setMessage(R.string.pref_reset_sync_cache_message)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    resetAllSyncCaches();
                    // The Snackbar is shown only while the activity's isVisible flag is set; the
                    // caches are cleared either way.
                    if (activity.isVisible) {
                        Snackbar.make(activity.getBinding().coordinatorLayout,
                                R.string.pref_reset_sync_cache_done,
                                Snackbar.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Lets the user pick a zip file to restore documents from.
     */
    private void restoreButton() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // Asks for read access to the picked file, which the restore needs when the Uri comes back
        // in onActivityResult.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/zip");
        startActivityForResult(intent, REQ_CODE_REPLAY_BACKUP);
    }

    /**
     * on trigger: pick a new storage folder
     */
    private void setStoragePath() {
        // When testForWritePermission returns false the method stops here; PERM_MOVE_STORAGE is
        // the request code given to it.
        if (!PermissionsHandler.testForWritePermission(activity, PERM_MOVE_STORAGE)) {
            return;
        }
        // Changing the folder is a premium feature; without premium the purchase screen opens
        // instead.
        if (!purchasedItemsChecker.hasPremium()) {
            purchasedItemsChecker.startPremiumActivity(this.getActivity(), getString(R.string.SKU_EXPORT));
            return;
        }
        // Stops early with a Snackbar when external storage cannot be written.
        if (!SaveComponent.isExternalStorageWritable()) {
            Snackbar.make(activity.getBinding().coordinatorLayout, R.string.err_storage, Snackbar.LENGTH_SHORT).show();
            return;
        }
        Context context = getContext();
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder
                .setTitle(R.string.prefs_storage_path)
                .setItems(R.array.storage_array, (dialog1, which) -> {
                    // Item 0 gives the internal default and item 1 the external default; any other
                    // index also falls back to internal.
                    String path = SaveComponent.getDefaultPath(context);
                    if (which == 1) {
                        path = SaveComponent.getDefaultExternalPath(context);
                    }
                    File targetFolder = new File(path);
                    // The result of mkdirs is ignored; canWrite alone decides whether to go on,
                    // and an unwritable folder is dropped silently.
                    targetFolder.mkdirs();
                    if (!targetFolder.canWrite()) {
                        return;
                    }
                    // The dialog is only created here; askMoveStorageFolder shows it once the user
                    // has answered the copy question.
                    ProgressDialog progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage(getString(R.string.storage_wait));
                    askMoveStorageFolder(targetFolder, progressDialog);
                })
                .show();
    }

    /**
     * toggle cloud sync off/on
     */
    private void syncDrive(boolean shouldEnable) {
        // Enabling requires premium and leads into the sign-in flow. Disabling signs off, but only
        // when a Drive service helper exists.
        if (shouldEnable) {
            if (purchasedItemsChecker.hasPremium()) {
                requestDriveSignIn();
            } else {
                purchasedItemsChecker.startPremiumActivity(this.getActivity(), getString(R.string.SKU_EXPORT));
                // Works together with the listener's false return, so the checkbox stays off after
                // a refused purchase.
                useDrivePreference.setChecked(false);  // user didn't buy premium, turn toggle back to false
            }
        } else {
            if (getHandwriteApp().getDriveServiceHelper() != null) {
                try {
                    DriveAuthHelper.requestSignOff(activity);
                } catch (IllegalStateException sme) {
                    // Sign-off failures surface only as an IllegalStateException, reported in a
                    // Snackbar when the activity is visible.
                    if (activity.isVisible) {
                        Snackbar.make(activity.getBinding().coordinatorLayout, getText(R.string.cloud_error), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Result of the Drive sign-in (request code 1, handed on by the activity): builds the Drive
     * helper and runs the sync that waited for it.
     */
    void onDriveSignInResult(int resultCode, Intent data) {
        // The flag is read before it is cleared, so a later sign-in result does not start the same
        // sync again.
        Runnable syncAction = pendingSync ? this::syncDriveNowAsync : null;
        pendingSync = false;
        getHandwriteApp().onDriveSignInResult(resultCode, data, syncAction, null);
    }

    /**
     * Runs a Drive sync in the background and reports start, result or
     * failure in a Snackbar. Requests sign-in first if there is no Drive
     * service yet.
     */
    private void syncDriveNowAsync() {
        executorService.execute(() -> {
            // No Drive service yet: the sync is marked pending and sign-in is requested;
            // onDriveSignInResult starts this method again after sign-in.
            if (getHandwriteApp().getDriveServiceHelper() == null) {
                pendingSync = true;
                DriveAuthHelper.requestSignIn(activity);
                return;
            }
            try {
                postToUi(() -> Snackbar.make(activity.getBinding().toolbar,
                        getString(R.string.cloud_sync_started), Snackbar.LENGTH_SHORT).show());
                DriveSync worker = new DriveSync(activity);
                // Blocks the executor thread until the sync finishes, so any other queued task
                // waits behind it.
                worker.syncNowBlocking(getHandwriteApp().getDriveServiceHelper(), getDatabaseHelper());
                // The upload and download counts are read from the worker after the blocking sync
                // has returned.
                postToUi(() -> Snackbar.make(activity.getBinding().toolbar,
                        getString(R.string.cloud_sync_complete,
                                worker.getUploaded(), worker.getDownloaded()),
                        Snackbar.LENGTH_SHORT).show());
            } catch (Throwable t) {
                Log.e(TAG, "could not sync with drive: ", t);
                postToUi(() -> Snackbar.make(activity.getBinding().toolbar,
                        getString(R.string.cloud_sync_failed), Snackbar.LENGTH_SHORT).show());
            }
        });
    }

    /**
     * Re-syncs the database with the current storage folder while a
     * progress dialog is shown.
     */
    private void syncStoragePath() {
        // The dialog is shown before the background task starts; backgroundSyncStorage dismisses
        // it when the sync ends.
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.storage_wait));
        progressDialog.show();
        backgroundSyncStorage(progressDialog);
    }

    /**
     * Delete deleted entries
     */
    public void asyncDeleteDeleted(boolean notify) {
        executorService.execute(() -> {
            try {
                DatabaseHelper dbHelper = getDatabaseHelper();
                // If deleteDeleted throws SQLException, the error is logged and the method returns
                // with no Snackbar, even when notify is true.
                dbHelper.getDao().deleteDeleted();
            } catch (SQLException se) {
                Log.e(TAG, "Could not delete deleted entries:", se);
                return;
            }
            if (notify) {
                postToUi(() -> {
                    Snackbar.make(activity.getBinding().coordinatorLayout, "Deleted entries successfully reset.", Snackbar.LENGTH_SHORT).show();
                });
            }
        });
    }


    public HandwriteApp getHandwriteApp() {
        // Relies on activity already being set by onCreatePreferences.
        return (HandwriteApp) activity.getApplication();
    }


    public String getStoragePath() {
        return storagePath;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode=" + requestCode + " resultCode=" + resultCode);
        // A cancelled picker delivers no data, so both branches are skipped.
        if (data == null) {
            return;
        }
        if (requestCode == REQ_CODE_REPLAY_BACKUP && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            // Queues a purge of deleted entries on the executor, without a Snackbar, before the
            // restore is handed to the activity.
            asyncDeleteDeleted(false);
            ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance();
            // The activity receives the progress dialog and is responsible for it during the
            // restore.
            progressDialogFragment.show(getParentFragmentManager(), "PDF");
            activity.restoreBackup(progressDialogFragment, uri);
        } else if (requestCode == REQ_CODE_BACKUP && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance();
            progressDialogFragment.show(getParentFragmentManager(), "PDF");
            activity.createBackup(progressDialogFragment, uri);
        }

    }

    /**
     * Inflates the preferences and wires up their listeners.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Every findPreference call below depends on this inflation having happened first.
        setPreferencesFromResource(R.xml.prefs, rootKey);

        useDrivePreference = (CheckBoxPreference)findPreference(getString(R.string.pref_key_drive_sync));
        maxPenWidthPreference = (EditTextPreference)findPreference(getString(R.string.pref_key_max_pen_width));

        activity = (SettingsActivity)this.getActivity();
        // Only the Drive and pen width preferences are null-checked; the later lookups are
        // dereferenced directly.
        if (useDrivePreference != null) {
            useDrivePreference.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean enabled = (Boolean) newValue;
                syncDrive(enabled);
                // Refused without premium: the toggle stays off (true would check it again)
                return !enabled || purchasedItemsChecker.hasPremium();
            });
        }
        if (maxPenWidthPreference != null) {
            maxPenWidthPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                // Returning true means the value is saved
                return changeMaxPenWidth((String) newValue);
            });
        }
        Preference fingerPanningPreference = findPreference(getString(R.string.pref_key_fingerpanning));
        fingerPanningPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            changeFingerPanning((Boolean) newValue);
            return true;
        });
        Preference syncDriveNowPreference = findPreference(getString(R.string.pref_key_sync_download_now));
        syncDriveNowPreference.setOnPreferenceClickListener(preference -> {
            // Calls the no-argument syncDrive, which runs a one-off sync, not the boolean on/off
            // toggle.
            syncDrive();
            return true;
        });
        Preference resetDeletedPreference = findPreference(getString(R.string.pref_key_reset_deleted));
        resetDeletedPreference.setOnPreferenceClickListener(preference -> {
            resetDeletedFiles();
            return true;
        });
        Preference resetSyncCachePreference = findPreference(getString(R.string.pref_key_reset_sync_cache));
        resetSyncCachePreference.setOnPreferenceClickListener(preference -> {
            resetSyncCache();
            return true;
        });

        Preference storagePathPreference = findPreference(getString(R.string.pref_key_storage_path));
        storagePathPreference.setOnPreferenceClickListener(preference -> {
            setStoragePath();
            return true;
        });

        Preference syncStoragePathPreference = findPreference(getString(R.string.pref_key_sync_now_default));
        syncStoragePathPreference.setOnPreferenceClickListener(preference -> {
            syncStoragePath();
            return true;
        });

        Preference backupDocsPreference = findPreference(getString(R.string.pref_key_backup_docs));
        backupDocsPreference.setOnPreferenceClickListener(preference -> {
            backupButton();
            return true;
        });

        Preference restoreDocsPreference = findPreference(getString(R.string.pref_key_restore_docs));
        restoreDocsPreference.setOnPreferenceClickListener(preference -> {
            restoreButton();
            return true;
        });

        Preference deleteRecognitionModelPreference = findPreference(getString(R.string.pref_key_delete_recognition_model));
        deleteRecognitionModelPreference.setOnPreferenceClickListener(preference -> {
            deleteRecognitionModel();
            return true;
        });

        // Created after the listeners are attached but before a click can arrive, since clicks
        // need the inflated screen.
        purchasedItemsChecker = new PurchasedItemsChecker(activity);
        organizer = new ScribblingPadOrganizer(getDatabaseHelper(), null, getContext());

        // Runs last because it needs maxPenWidthPreference, the storage path preference and the
        // checkbox to be present.
        initPrefs();
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts the running task and drops queued ones. Results they still post
        // are ignored by postToUi once the fragment is no longer added.
        executorService.shutdownNow();
        if (databaseHelper != null) {
            // One release for the one cached getHelper, after which the field is nulled so no
            // stale helper is reused.
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
        super.onDestroy();
    }

    /**
     * Runs on the caller's thread; an exception is only logged.
     */
    public void syncStorageAfterRestore() {
        try {
            organizer.syncNewFolderWithDB(storagePath);
        } catch (Exception e) {
            Log.e(TAG, "Restore: failed to sync folder with DB after restore", e);
        }
    }

    /**
     * Same as syncStorageAfterRestore, but for a folder reached through a DocumentFile instead of
     * a path.
     */
    public void syncStorageAfterRestoreWithSAF(DocumentFile folder) {
        try {
            organizer.syncNewFolderWithSAF(folder);
        } catch (Exception e) {
            Log.e(TAG, "Restore: failed to sync SAF folder with DB after restore", e);
        }
    }

    /**
     * Manual sync: without premium the purchase screen opens. Without a Drive helper, the sync is
     * marked pending and sign-in starts. Otherwise the background sync runs right away.
     */
    private void syncDrive() {
        if (purchasedItemsChecker.hasPremium()) {
            if (getHandwriteApp().getDriveServiceHelper() == null) {
                pendingSync = true;
                DriveAuthHelper.requestSignIn(activity);
            } else {
                syncDriveNowAsync();
            }
        } else {
            purchasedItemsChecker.startPremiumActivity(this.getActivity(), getString(R.string.SKU_EXPORT));
        }
    }
}
