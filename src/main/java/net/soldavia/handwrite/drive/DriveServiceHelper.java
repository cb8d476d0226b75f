package net.soldavia.handwrite.drive;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A utility for performing read/write operations on Drive files via the REST
 * API and opening a file picker UI via Storage Access Framework.
 */
public class DriveServiceHelper {
    /**
     * Single-threaded, so every Task-based call on this helper runs one at a time in submission
     * order.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;
    private final Context mContext;

    private static final String PREFS_DRIVE = "drive_prefs";
    private static final String PREF_FOLDER_ID = "folder_id";
    /**
     * Setting (in the "drive_prefs" preferences) naming the root URL of the Drive server the client
     * talks to; unset means Drive's own. Another server (such as a local stand-in) also takes its
     * sign-in from the device's accounts (DriveAuthHelper).
     */
    public static final String PREF_ROOT_URL = "root_url";

    public static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    public static final String FOLDER_NAME = "HandwritePro";
    public static final String HW_PROPERTY_KEY = "fileid";
    public static final String HW_FOLDER_KEY = "folder_name";
    /**
     * createDriveFileForFile reads id, name, properties, modifiedTime and createdTime. Those must
     * stay in this mask, or the DriveFile fields come back null.
     */
    public static final String REQUEST_FIELDS = "files(id,name,mimeType,modifiedTime,createdTime,size,properties,parents,trashed),nextPageToken";

    public DriveServiceHelper(Drive driveService,Context context) {
        mDriveService = driveService;
        // The application context is kept, so no Activity is retained by this helper.
        mContext=context.getApplicationContext();
    }

    public static String getRootUrl(Context context) {
        return context.getSharedPreferences(PREFS_DRIVE, Context.MODE_PRIVATE).getString(PREF_ROOT_URL, Drive.DEFAULT_ROOT_URL);
    }

    /**
     * null in gives null out. modified falls back to createdTime when modifiedTime is absent.
     */
    protected static DriveFile createDriveFileForFile(File aF) {
        if (aF==null) return null;
        DriveFile result = new DriveFile();
        result.driveId=aF.getId();
        if (aF.getProperties()!=null) {
            result.hwId = aF.getProperties().get(HW_PROPERTY_KEY);
            result.folderName=aF.getProperties().get(HW_FOLDER_KEY);
        }
        if (aF.getModifiedTime()!=null)
            result.modified = new Date(aF.getModifiedTime().getValue());
        else if (aF.getCreatedTime()!=null)
            result.modified = new Date(aF.getCreatedTime().getValue());
        result.name = aF.getName();
        return result;
    }

    /**
     * The folder key is omitted entirely when folderName is null, rather than stored as a null
     * value.
     */
    private Map<String,String> getMapForHwId(String hwId, String folderName) {
        Map<String,String> result=new HashMap<>();
        result.put(HW_PROPERTY_KEY,hwId);
        if (folderName!=null)
            result.put(HW_FOLDER_KEY,folderName);
        return result;
    }

    /**
     * Probe Drive to confirm the given folder ID is still accessible.
     * Returns {@code false} if the Drive request fails with an IOException.
     */
    private boolean isFolderAccessible(String folderId) {
        // Any IOException counts as inaccessible, including a network failure. In that case the
        // caller clears the cache and repeats the lookup.
        try {
            File folder = mDriveService.files()
                    .get(folderId)
                    .setFields("id,trashed")
                    .execute();
            return !Boolean.TRUE.equals(folder.getTrashed());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Clear the cached folder ID so that the next call to
     * {@link #createOrFindDriveDir()} performs a fresh Drive lookup.
     */
    public void clearFolderIdCache() {
        // Uses the same preferences file and key that createOrFindDriveDir reads and writes.
        mContext.getSharedPreferences(PREFS_DRIVE, Context.MODE_PRIVATE)
                .edit()
                .remove(PREF_FOLDER_ID)
                .apply();
    }

    /**
     * Returns an {@link Intent} for opening a file picker using the Storage Access Framework.
     */
    public Intent createFilePickerIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        return intent;
    }

    /**
     * Creates the application folder if necessary.
     *
     * <p>The {@code folder_id} is cached in SharedPreferences so
     * that subsequent calls do not need to re-query Drive.
     *
     * <p>The cached ID is validated before use: if it is no longer
     * accessible, the cache is cleared and the method falls back to a fresh
     * Drive lookup.
     *
     * @return ID of the folder.
     */
    public String createOrFindDriveDir() throws IOException {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_DRIVE, Context.MODE_PRIVATE);
        String cachedId = prefs.getString(PREF_FOLDER_ID, null);
        if (cachedId != null) {
            // On a cache hit this costs one files.get request instead of a list query.
            if (isFolderAccessible(cachedId)) {
                return cachedId;
            }
            Log.w("DriveServiceHelper",
                    "Cached folder ID " + cachedId + " is no longer accessible – clearing cache");
            prefs.edit().remove(PREF_FOLDER_ID).apply();
        }

        // The folder is matched by name anywhere in the user's Drive. If several folders share the
        // name, the first usable one in the response wins.
        FileList result = mDriveService.files().list()
                .setQ("name = '"+ FOLDER_NAME +"' and trashed = false and mimeType = '" + FOLDER_MIME_TYPE + "'")
                .setFields("files(id,mimeType,trashed)")
                .execute();
        com.google.api.services.drive.model.File folder = null;
        if (result!=null && result.getFiles()!=null)
        {
            for (com.google.api.services.drive.model.File f:result.getFiles()) {
                // Repeats on the client the mimeType and trashed conditions already in the query.
                if (FOLDER_MIME_TYPE.equals(f.getMimeType()) && !(Boolean.TRUE.equals(f.getTrashed())) ) {
                    folder = f;
                    break;
                }
            }
        }
        // No parents are set, so a newly created folder lands in the Drive root.
        if (folder==null) {
            com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File()
                    .setName(FOLDER_NAME)
                    .setMimeType(FOLDER_MIME_TYPE);
            folder = mDriveService.files().create(metadata).setFields("id").execute();
        }
        // The ID is cached both when a folder was found and when one was just created.
        prefs.edit().putString(PREF_FOLDER_ID, folder.getId()).apply();
        return folder.getId();
    }


    /**
     * Creates a new file or updates an existing file via the Drive REST API.
     * Uses streaming {@link InputStreamContent} so file data is never fully
     * loaded into memory.
     *
     * @param inputStream data stream to upload
     * @param fileName    name of the file
     * @param hwId        unique id of the file in the application
     * @param mimeType    MIME type of the file
     * @param lastChanged last modified date
     * @param update      whether or not to update the file
     * @param folderName  name of the folder
     * @return A {@link Task} returning the Google Drive ID of the file
     */
    public Task<String> createOrUpdateFile(final InputStream inputStream, final String fileName, final String hwId, final String mimeType, final Date lastChanged, final boolean update,String folderName) {
        return Tasks.call(mExecutor, () -> createOrUpdateFileBlocking(inputStream, fileName, hwId, mimeType, lastChanged, update, folderName));
    }

    /**
     * Synchronous variant of {@link #createOrUpdateFile} for use on background
     * threads. Must <em>not</em> be called on the main thread.
     *
     * @param inputStream data stream to upload
     * @param fileName    name of the file
     * @param hwId        unique id of the file in the application
     * @param mimeType    MIME type of the file
     * @param lastChanged last modified date
     * @param update      whether or not to update the file
     * @param folderName  name of the folder
     * @return The Google Drive ID of the file
     * @throws IOException if a Drive API call fails
     */
    public String createOrUpdateFileBlocking(final InputStream inputStream, final String fileName, final String hwId, final String mimeType, final Date lastChanged,final boolean update,String folderName) throws IOException {
        // These update metadata carry no parents. The folder is assigned only when the file is
        // first created below.
        File fileMetadata = new File()
                .setName(fileName)
                .setMimeType(mimeType)
                .setProperties(getMapForHwId(hwId,folderName));
        // This call makes Drive's modifiedTime equal lastChanged rather than the upload time; the
        // delta query finds a newly uploaded file by its createdTime as well.
        if (null != lastChanged) {
            fileMetadata.setModifiedTime(new DateTime(lastChanged.getTime()));
        }
        // The lookup is by the hwId property across all of Drive, not only the app folder.
        File file = findFileBlocking(hwId, mimeType);
        // A new file is first created with metadata only. Its content is then uploaded by the
        // update call below, even when update is false.
        if (null == file) {
            File directory = new File()
                    .setParents(Collections.singletonList(createOrFindDriveDir()))
                    .setName(fileName)
                    .setMimeType(mimeType)
                    .setProperties(getMapForHwId(hwId,folderName))
                    ;
            if (null != lastChanged) {
                directory.setModifiedTime(new DateTime(lastChanged.getTime()));
            }
            file = mDriveService.files().create(directory).execute();
            if (file == null) {
                throw new IOException("Null result when requesting file creation.");
            }
        }else if (!update){
            // An existing file with update == false returns without reading inputStream.
            return file.getId();
        }

        // Stream data directly to Drive instead of loading the entire file into memory.
        com.google.api.client.http.InputStreamContent mediaContent =
                new InputStreamContent(null, inputStream);

        // The stream is passed with a null type and is not closed here.
        mDriveService.files().update(file.getId(), fileMetadata, mediaContent).execute();
        return file.getId();
    }

    public Task<Boolean> downloadFile(final String driveId, final java.io.File local) {
        return Tasks.call(mExecutor, ()-> downloadFileBlocking(driveId,local));
    }

    /**
     * Overwrites local. This method returns true or throws; it never returns false.
     */
    public boolean downloadFileBlocking(final String driveId, final java.io.File local) throws IOException {
        try(
                BufferedInputStream io = new BufferedInputStream(mDriveService.files().get(driveId).executeMediaAsInputStream());
                FileOutputStream os = new FileOutputStream(local)) {

            byte[] buffer = new byte[4096];
            int read;
            while ((read = io.read(buffer)) !=-1) {
                os.write(buffer,0,read);
            }
        }
        return true;
    }


    public DriveFile findDriveFileBlocking(final String hwId, final String mimeType) throws IOException {
        return createDriveFileForFile(findFileBlocking(hwId,mimeType));
    }

    protected File findFileBlocking(final String hwId, final String mimeType) throws IOException {
        // Only the first match is returned if several non-trashed files carry the same hwId.
        FileList result = mDriveService.files().list().setQ("(trashed = false and mimeType = '" + mimeType + "') and (properties has { key='"+ HW_PROPERTY_KEY +"' and value='" + hwId + "'})").setFields(REQUEST_FIELDS).execute();
        if (result != null && result.getFiles() != null) {
            if (result.getFiles().size() > 0) return result.getFiles().get(0);
        }
        return null;
    }

    public Task<List<DriveFile>> findFiles(final String mimeType) {
        return Tasks.call(mExecutor, () -> findFilesBlocking(mimeType));
    }

    public List<DriveFile> findFilesBlocking(final String mimeType) throws IOException {
        List<DriveFile> result=new ArrayList<>();
        String folderId = createOrFindDriveDir();
        // Drive answers page by page; the files of every page are gathered.
        String pageToken = null;
        do {
            FileList fileList=mDriveService.files().list()
                    .setQ("trashed = false and mimeType = '"+mimeType+"' and '"+ folderId +"' in parents")
                    .setFields(REQUEST_FIELDS)
                    .setPageToken(pageToken)
                    .execute();
            if (fileList!=null && fileList.getFiles()!=null) {
                List<File> files = fileList.getFiles();
                for (File aF : files) {
                    result.add(createDriveFileForFile(aF));
                }
            }
            pageToken = fileList != null ? fileList.getNextPageToken() : null;
        } while (pageToken != null);
        return result;

    }

    public Drive getDriveService() {
        return mDriveService;
    }

    /**
     * Opens a file from the document picker via the Storage Access Framework.
     */
    public Task<Pair<String, String>> openFileUsingStorageAccessFramework(
            final ContentResolver contentResolver, final Uri uri) {
        return Tasks.call(mExecutor, () -> {

            String name;
            // A null cursor or an empty cursor fails the task with an IOException.
            try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    name = cursor.getString(nameIndex);
                } else {
                    throw new IOException("Empty cursor returned for file.");
                }
            }

            String content;
            try (InputStream is = contentResolver.openInputStream(uri);
                 BufferedReader r = new BufferedReader(new InputStreamReader(is))) {
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // readLine strips line terminators and nothing re-adds them, so the returned
                // content has no line breaks.
                while ((line = r.readLine()) != null) {
                    stringBuilder.append(line);
                }
                content = stringBuilder.toString();
            }

            return Pair.create(name,content);
        });
    }

    /**
     * Returns a {@link FileList} containing all the visible files in the
     * user's Drive space.
     */
    public Task<FileList> queryFiles() {
        return Tasks.call(mExecutor, () -> mDriveService.files().list().setSpaces("drive").execute());
    }

    /**
     * Returns a file document with title and content.
     *
     * @param fileId ID of the file document to read
     */
    public Task<Pair<String, String>> readFile(String fileId) {
        return Tasks.call(mExecutor, () -> {
            // Read title
            File metadata = mDriveService.files().get(fileId).execute();
            String name = metadata.getName();

            // Read content
            String contents;
            try (InputStream is = mDriveService.files().get(fileId).executeMediaAsInputStream();
                 BufferedReader r = new BufferedReader(new InputStreamReader(is))) {
                StringBuilder stringBuilder = new StringBuilder();
                String line;

                // As with the picker read, line breaks are dropped from the returned contents.
                while ((line = r.readLine()) != null) {
                    stringBuilder.append(line);
                }

                contents = stringBuilder.toString();
            }

            return Pair.create(name, contents);
        });
    }

    /**
     * Updates the file identified by {@code fileId} with the given {@code name}
     * and {@code content}.
     */
    public Task<Void> saveFile(String fileId, String name, String content) {
        return Tasks.call(mExecutor, () -> {
            // Only the name is set, so other metadata on the file is left as it was.
            File metadata = new File()
                    .setName(name);
            ByteArrayContent contentStream = ByteArrayContent.fromString("text/plain", content);

            // Update metadata and content.
            mDriveService.files().update(fileId, metadata, contentStream).execute();
            return null;
        });
    }

}
