package net.soldavia.handwrite.drive;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Persists a "last-synced" timestamp and executes targeted delta
 * queries against the Drive API, so that syncs only list
 * files that have actually changed.
 *
 * <h3>How it works</h3>
 * <ol>
 *   <li>When no timestamp exists, a full listing is performed.</li>
 *   <li>After each successful sync the watermark is advanced to the time
 *       this manager was created.</li>
 *   <li>On subsequent syncs the Drive API is queried with
 *       {@code modifiedTime > <watermark> or createdTime > <watermark>} so only
 *       recently changed or uploaded files are returned.</li>
 * </ol>
 *
 * Call {@link #resetSyncTimestamp()} to force the next sync to be a full
 * re-upload.
 */
public class DeltaSyncManager {

    public static final String TAG = DeltaSyncManager.class.getSimpleName();

    private static final String PREFS_NAME = "drive_delta_sync";
    private static final String KEY_LAST_SYNC_TS = "last_sync_ts";
    private static final String KEY_FORCE_UPLOAD = "force_upload";

    /** RFC 3339 format used by the Drive API for {@code modifiedTime} queries. */
    private static final String RFC3339_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private final SharedPreferences prefs;
    /**
     * Captured once per instance, so a manager should be created at the start of each sync run.
     * Reusing an older instance would write an older watermark and make the next delta query list
     * more files again.
     */
    private final long syncStartedAt;

    public DeltaSyncManager(Context context) {
        prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Taken before any Drive query runs. A file changed while the sync is in progress has a
        // later modifiedTime, so the next delta query still picks it up.
        syncStartedAt = System.currentTimeMillis();
    }

    /**
     * Formats a {@link Date} as an RFC 3339 timestamp suitable for Drive API
     * {@code modifiedTime} comparisons (always UTC, millisecond precision).
     */
    public static String toRfc3339(Date date) {
        // SimpleDateFormat is not thread-safe, so each call builds its own instance. Locale.US
        // keeps the digits ASCII regardless of the device locale.
        java.text.DateFormat sdf = new SimpleDateFormat(RFC3339_FORMAT, Locale.US);
        // The pattern writes a literal 'Z', so the formatter must run in UTC for that suffix to be
        // true. For example, new Date(0) gives "1970-01-01T00:00:00.000Z".
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * Executes the actual Drive API files.list call.
     */
    protected FileList executeDeltaQuery(DriveServiceHelper helper, String query) throws IOException {
        // The query string is passed to files.list unchanged, using the same field mask as the
        // other listings. Drive answers page by page; the files of every page are gathered.
        FileList result = new FileList().setFiles(new ArrayList<>());
        String pageToken = null;
        do {
            FileList page = helper.getDriveService()
                    .files()
                    .list()
                    .setQ(query)
                    .setFields(DriveServiceHelper.REQUEST_FIELDS)
                    .setPageToken(pageToken)
                    .execute();
            if (page.getFiles() != null) {
                result.getFiles().addAll(page.getFiles());
            }
            pageToken = page.getNextPageToken();
        } while (pageToken != null);
        return result;
    }

    // -------------------------------------------------------------------------
    // Preference accessors
    // -------------------------------------------------------------------------

    /**
     * Returns the last completed sync timestamp (epoch ms), or {@code 0} if
     * no sync has been completed yet.
     */
    public long getLastSyncTimestamp() {
        // 0 doubles as the "never synced" sentinel, so a stored value of 0 is treated the same as
        // a missing one.
        return prefs.getLong(KEY_LAST_SYNC_TS, 0L);
    }

    /**
     * Returns {@code true} when no watermark exists and the next sync must be
     * a full sync.
     */
    public boolean isFullSyncRequired() {
        return getLastSyncTimestamp() == 0L;
    }

    /**
     * Returns {@code true} when a forced re-upload has been requested via
     * {@link #resetSyncTimestamp()}.
     */
    public boolean isForceUploadRequired() {
        return prefs.getBoolean(KEY_FORCE_UPLOAD, false);
    }

    /**
     * Called after a successful sync to advance the watermark to the time the
     * sync started, and to clear the force-upload flag.
     */
    public void markSyncComplete() {
        // Advancing the watermark and clearing the force flag share one edit, so both are applied
        // together. apply() updates the in-memory preferences at once and writes to disk in the
        // background.
        prefs.edit()
                .putLong(KEY_LAST_SYNC_TS, syncStartedAt)
                .remove(KEY_FORCE_UPLOAD)
                .apply();
        Log.d(TAG, "Sync complete – watermark advanced to " + syncStartedAt);
    }

    /**
     * Resets the watermark so the next sync performs a full re-upload of all
     * files. Also sets the {@code force_upload} flag which callers can check
     * via {@link #isForceUploadRequired()}.
     */
    public void resetSyncTimestamp() {
        // Removing the key, rather than storing a value, makes getLastSyncTimestamp() return 0,
        // which routes the next call into the full-listing branch.
        prefs.edit()
                .remove(KEY_LAST_SYNC_TS)
                .putBoolean(KEY_FORCE_UPLOAD, true)
                .apply();
        Log.d(TAG, "Sync timestamp reset – next sync will be a full force-upload");
    }

    // -------------------------------------------------------------------------
    // Delta query
    // -------------------------------------------------------------------------

    /**
     * Returns the subset of Drive files for the given MIME type that were
     * modified after the last completed sync. This blocking call must NOT be
     * invoked on the main thread.
     *
     * <p>If no watermark exists this method falls back to a full
     * listing.</p>
     *
     * @param helper   an initialised {@link DriveServiceHelper}
     * @param mimeType MIME type to filter on
     * @return changed files, or an empty list if nothing changed
     * @throws IOException on Drive API failure
     */
    public List<DriveFile> getChangedFilesBlocking(DriveServiceHelper helper,
                                                    String mimeType) throws IOException {
        long ts = getLastSyncTimestamp();
        if (ts == 0L) {
            Log.d(TAG, "Full sync – no previous watermark for mimeType=" + mimeType);
            // The full listing is limited to the app folder, matching the scope of the delta query
            // below.
            return helper.findFilesBlocking(mimeType);
        }

        // Same folder scope as findFilesBlocking, so the delta result is a subset of what a full
        // listing would return.
        String folderId = helper.createOrFindDriveDir();
        String after = toRfc3339(new Date(ts));
        // The comparison is strictly greater-than. A file whose modifiedTime equals the watermark
        // to the millisecond is not returned. modifiedTime is the pad's change time on the device
        // that uploaded it, so a pad changed there before this watermark but uploaded after it is
        // found by its createdTime, which Drive sets on upload.
        String query = "trashed = false"
                + " and mimeType = '" + mimeType + "'"
                + " and '" + folderId + "' in parents"
                + " and (modifiedTime > '" + after + "' or createdTime > '" + after + "')";

        Log.d(TAG, "Delta sync query: " + query);
        FileList result = executeDeltaQuery(helper, query);

        List<DriveFile> changed = new ArrayList<>();
        // A null response or a null file list yields an empty list, not an exception.
        if (result != null && result.getFiles() != null) {
            for (File f : result.getFiles()) {
                changed.add(DriveServiceHelper.createDriveFileForFile(f));
            }
        }
        Log.d(TAG, "Delta sync found " + changed.size()
                + " changed file(s) for mimeType=" + mimeType);
        return changed;
    }
}
