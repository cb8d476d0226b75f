package fileutil;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copy and clean-up helpers for backups, imports and storage moves.
 */
public class FileCopier {
	private static final String TAG = "FileCopier";

	/**
	 * Copies from to to, replacing to; the parent folder of to is created when missing.
	 */
	public static void copy(String from, String to) throws IOException {
		File target = new File(to);
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		}
	}

	public static void copyFile(String from, String to) throws IOException {
		copy(from, to);
	}

	/**
	 * Copies sourceDir/name to targetDir/name. A failure is logged, not thrown.
	 */
	public static void copyFile(String sourceDir, String name, String targetDir) {
		try {
			copy(sourceDir + File.separator + name, targetDir + File.separator + name);
		} catch (IOException e) {
			Log.e(TAG, "could not copy " + name, e);
		}
	}

	public static void copyFileToDirectory(String sourceDir, String name, String targetDir) {
		copyFile(sourceDir, name, targetDir);
	}

	/**
	 * Deletes the plain files in dir that the filter accepts; a null filter accepts all.
	 */
	public static void deleteFiles(File dir, FilenameFilter filter) {
		File[] files = dir.listFiles(filter);
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isFile() && !f.delete()) {
				Log.w(TAG, "could not delete " + f);
			}
		}
	}

	public static void deleteMatching(File dir, FilenameFilter filter) {
		deleteFiles(dir, filter);
	}

	/**
	 * Empties dir: files the filter accepts are deleted, and so are sub-folders with their content.
	 */
	public static void clearDirectory(File dir, FilenameFilter filter) {
		File[] files = dir.listFiles(filter);
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				clearDirectory(f, null);
			}
			f.delete();
		}
	}
}
