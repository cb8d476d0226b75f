/*
 * Copies the app's database file and its storage directory to a folder on external storage, and
 * copies them back. backupAllFilesToSDCard writes the database into a databases subfolder and the
 * storage tree into a files subfolder of the chosen or default directory. replayBackupFromSDCard
 * reads the same two subfolders, always from the default directory. Both rely on backupDirToDir
 * for the recursive tree copy.
 */
package net.soldavia.handwrite.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import fileutil.FileCopier;

public class BackupTools {

    public static final String FILESDIR = "files";
    public static final String DBDIR = "databases";
    /**
     * Folder name under the external storage root; getBackupDirectory and replayBackupFromSDCard
     * both build the default location from it.
     */
    public static final String SMDir = "handwrite";

    public static boolean backupAllFilesToSDCard(Context context, String dir) {
        File scribpath = new File(PrefHandler.getStoragePath(context));
        File scribmaster = null;
        // A null dir falls back to getBackupDirectory, the same location that
        // replayBackupFromSDCard restores from.
        if (dir != null) {
            scribmaster = new File(dir);

        } else {
            scribmaster = new File(getBackupDirectory());
        }
        File filesdir = new File(scribmaster.getAbsolutePath() + File.separator + FILESDIR);
        File olddbdir = context.getDatabasePath("handwrite.db");
        File sddbdir = new File(scribmaster.getAbsolutePath() + File.separator + DBDIR);
        FileCopier.copyFile(olddbdir.getParent(), "handwrite.db", sddbdir.getAbsolutePath());

        // Returns false without copying the files tree when the backup root cannot be written, for
        // example when it does not exist.
        if (!scribmaster.canWrite()) {
            return false;
        }
        return backupDirToDir(scribpath, filesdir);

    }

    /**
     * Recursively copies the contents of sourceDir into targetDir,
     * skipping instant-run and export directories.
     */
    public static boolean backupDirToDir(File sourceDir, File targetDir) {
        // listFiles returns null when sourceDir is missing or not a directory; nothing is touched then.
        File[] sourceFiles = sourceDir.listFiles();
        if (sourceFiles == null) {
            return false;
        }
        // A new target is created and made readable by all; an existing target is first passed to
        // FileCopier.clearDirectory.
        if (!targetDir.exists()) {
            targetDir.mkdirs();
            targetDir.setReadable(true, false);
        } else {
            FileCopier.clearDirectory(targetDir, null);
        }

        for (File f : sourceFiles) {
            if (!f.isDirectory()) {
                FileCopier.copyFile(sourceDir.getAbsolutePath(), f.getName(), targetDir.getAbsolutePath());
            } else {
                // The match is a substring test on the whole absolute path, so any directory with
                // instant-run or export anywhere in its path is skipped, including the export
                // folder that ExportHelper writes to.
                if (!f.getAbsolutePath().contains("instant-run") && !f.getAbsolutePath().contains("export")) {
                    String newDirS = targetDir.getAbsolutePath() + File.separator + f.getName();
                    Log.i("handwrite", "copying to " + newDirS);
                    File newDir = new File(newDirS);
                    // The recursive result is ignored, so true means only that the top-level
                    // listing succeeded.
                    backupDirToDir(f, newDir);
                } else {
                    Log.i("handwrite", "skipping path...");
                }
            }
        }

        return true;
    }

    public static String getBackupDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + SMDir;
    }

    public static boolean replayBackupFromSDCard(Context context) {
        File scribpath = new File(PrefHandler.getStoragePath(context));
        File sddir = Environment.getExternalStorageDirectory();
        File scribmaster = new File(sddir.getAbsolutePath() + File.separator + SMDir);
        File filesdir = new File(scribmaster.getAbsolutePath() + File.separator + FILESDIR);
        File dbdir = context.getDatabasePath("handwrite.db");
        File sddbdir = new File(scribmaster.getAbsolutePath() + File.separator + DBDIR);
        // Restore runs in the opposite direction: the database goes from the backup's databases
        // folder into the app's database directory, then the files folder is copied over the
        // storage path.
        FileCopier.copyFile(sddbdir.getAbsolutePath(), "handwrite.db", dbdir.getParent());
        return backupDirToDir(filesdir, scribpath);
    }

}
