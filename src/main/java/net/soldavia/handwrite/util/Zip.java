/*
 * Extracts a zip stream into a directory and packs a list of files into a zip stream, copying data
 * through a 4096-byte buffer in both directions. unzip resolves every entry against the canonical
 * target directory and stops with an IOException at the first entry that would land outside it.
 * zip stores each file flat under its last path segment. Both methods close the zip stream they
 * wrap, and with it the caller's stream, whether they finish or fail.
 */
package net.soldavia.handwrite.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zip {
    public static final int BUFFER = 4096;

    public static void unzip(String targetPath, InputStream input) throws IOException {
        File destDir = new File(targetPath).getCanonicalFile();
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(input));
        byte buffer[] = new byte[BUFFER];
        ZipEntry entry;
        try {
        while ((entry = in.getNextEntry()) != null) {
            String entryName = entry.getName();
            // Canonical form resolves ".." and symbolic links, so an entry "../x" under /data/out
            // becomes /data/x and fails the check below.
            File entryFile = new File(destDir, entryName).getCanonicalFile();
            // reject entries that would end up outside of the target directory
            if (!entryFile.equals(destDir)
                    && !entryFile.getPath().startsWith(destDir.getPath() + File.separator)) {
                // The appended separator keeps a sibling such as /data/outer from passing as a
                // child of /data/out. Files extracted before the rejected entry stay on disk.
                throw new IOException("Entry is outside of the target dir: " + entryName);
            }
            if (entry.isDirectory()) {
                entryFile.mkdirs();
            } else {
                File parent = entryFile.getParentFile();
                // Creates parents for file entries whose directory entries are absent or come
                // later in the archive.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                FileOutputStream out = new FileOutputStream(entryFile);
                try {
                    int count;
                    // read returns -1 at the end of the current entry, not at the end of the whole
                    // archive.
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
                in.closeEntry();
            }

        }
        } finally {
            in.close();
        }
    }

    /**
     * Zip a group of files.
     *
     * @param _files: list of files to go to zip file.
     * @param output  the output stream to write to.
     * @throws IOException if the access to files or output stream is denied.
     */
    public static void zip(String[] _files, OutputStream output) throws IOException {

        BufferedInputStream origin = null;
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(output));
        byte data[] = new byte[BUFFER];

        try {
        for (int i = 0; i < _files.length; i++) {

            FileInputStream fi = new FileInputStream(_files[i]);
            origin = new BufferedInputStream(fi, BUFFER);
            try {

            // Only the text after the last "/" is kept, so /sdcard/a/b.png becomes b.png. A path
            // without "/" is used whole, and two paths with the same final name raise a
            // ZipException at putNextEntry.
            ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
            out.putNextEntry(entry);
            int count;

            while ((count = origin.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }
            } finally {
                origin.close();
            }

        }

        } finally {
            // Closing writes the archive's central directory, so an empty array still yields a zip
            // with no entries.
            out.close();
        }
    }

}
