package net.soldavia.handwrite.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility for migrating data from legacy File-based storage to SAF-based storage.
 */
public class StorageMigrationManager {

    private static final String TAG = "StorageMigration";

    /**
     * Copies all files from the legacy directory to the new DocumentFile-based directory.
     * After successful migration, clears the old storage path preference.
     *
     * @param context    Context for content resolver and file operations
     * @param oldDirUri  URI of the source directory
     * @param newDirUri  URI of the target directory
     * @return true if migration successful (including empty source), false on error
     */
    public static boolean migrateLegacyData(Context context, Uri oldDirUri, Uri newDirUri) {
        ContentResolver resolver = context.getContentResolver();
        DocumentFile oldRoot = "file".equals(oldDirUri.getScheme()) ? DocumentFile.fromFile(new File(oldDirUri.getPath())) : DocumentFile.fromTreeUri(context, oldDirUri);
        DocumentFile newRoot = DocumentFile.fromTreeUri(context, newDirUri);

        if (oldRoot == null || newRoot == null) {
            Log.e(TAG, "Invalid root directories for migration");
            return false;
        }

        // A null listing returns true without clearing the legacy path, so needsMigration keeps
        // reporting true.
        DocumentFile[] files = oldRoot.listFiles();
        if (files == null) {
            // Empty directory, consider successful
            return true;
        }

        // Any exception stops the loop. Files copied before it remain in the target, and the
        // legacy path is kept.
        try {
            for (DocumentFile file : files) {
                if (file.isDirectory()) {
                    // Skip subdirectories
                    continue;
                }
                String type = file.getType();
                String name = file.getName();
                DocumentFile newFile = newRoot.createFile(type, name);
                // A file that cannot be created stops the run as a failure, and the legacy path
                // is kept.
                if (newFile == null) {
                    Log.e(TAG, "Failed to create target file: " + name);
                    return false;
                }
                copyFileContent(resolver, file.getUri(), newFile.getUri());
            }
        } catch (Exception e) {
            Log.e(TAG, "Migration failed", e);
            return false;
        }

        // Clear old path preference after successful migration
        PrefHandler.setStoragePath("", context);
        // Clearing the path makes needsMigration return false afterwards; the URI preference is
        // not set here.
        return true;
    }

    /**
     * Checks whether migration from legacy storage is needed.
     *
     * @param context application context
     * @return true if a legacy storage path exists and the new Uri-based preference is not set
     */
    public static boolean needsMigration(Context context) {
        String oldPath = PrefHandler.getStoragePath(context);
        String newUri = PrefHandler.getStorageUri(context);
        return oldPath != null && !oldPath.isEmpty() && (newUri == null || newUri.isEmpty());
    }

    private static void copyFileContent(ContentResolver resolver, Uri sourceUri, Uri targetUri) throws IOException {
        try (InputStream in = resolver.openInputStream(sourceUri);
             OutputStream out = resolver.openOutputStream(targetUri, "wt")) {
            if (in == null || out == null) {
                throw new IOException("Unable to open streams");
            }
            // Copies in 8 KiB (8192-byte) chunks, and try-with-resources closes both streams.
            byte[] buffer = new byte[8 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
