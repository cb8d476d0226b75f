/*
 * Imports a document, given as a URI, a file path or a stream, into a new ScribblingPad in a
 * folder, and opens DrawActivity_ on the result. importDocument(Uri, Folder) is the entry point
 * for URIs. It tries to take a persistable read grant, then runs doImportDocument on a new thread.
 * That method picks a branch by MIME type: images are copied to the cache directory, PDFs go to
 * the pad's PDF filename, and other content goes through the importDocument(InputStream) or
 * importDocument(String) overloads, which copy into storagePath. The pad is created before copying
 * because its id names the destination files. importDocumentFromStorageAccess is a synchronous
 * variant that returns the pad and starts no activity.
 */
package net.soldavia.handwrite.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Calendar;

import net.soldavia.handwrite.DrawActivity_;
import net.soldavia.handwrite.R;
import net.soldavia.handwrite.db.DatabaseHelper;
import net.soldavia.handwrite.db.Folder;
import net.soldavia.handwrite.db.ScribblingPad;
import net.soldavia.handwrite.db.ScribblingPadParcelable;
import net.soldavia.handwrite.storage.SaveComponent;
import net.soldavia.scribmasterlib.page.PageParameter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import parser.PageParameterReader;

import fileutil.FileCopier;

public class ImportHandler {

    /**
     * Matched as a case-insensitive suffix in getMimeForExtension, so "scan.PDF" maps to
     * application/pdf.
     */
    public static final String PDF_EXTENSION = "pdf";
    protected final String storagePath;
    protected final DatabaseHelper databaseHelper;
    protected final Context context;
    protected final String TAG = "ImportHandler";
    /**
     * Suffixes that importDocument(String) copies into storage, compared case-insensitively
     * against the end of the whole path with no dot required, so both "a.HWSM" and "notesxml"
     * match.
     */
    protected final String [] nativeImportEndings = new String[]{"svg","hwsm", "xml"};
    public ImportHandler(Context context, DatabaseHelper databaseHelper, String storagePath) {
        super();
        this.databaseHelper = databaseHelper;
        this.context = context;
        // The stored path is whatever SaveComponent.checkStoragePath returns for the argument, not
        // the argument itself.
        this.storagePath = SaveComponent.checkStoragePath(context, storagePath);
    }

    /**
     * Runs on the worker thread started by importDocument(Uri, Folder). Each failure path logs and
     * returns without starting DrawActivity_. A pad row created earlier in the same run stays in
     * the database.
     */
    private void doImportDocument(Uri imageUri, Folder folder) {
        Intent intent = new Intent(context, DrawActivity_.class);
        Log.i(TAG, "importing URI: " + imageUri.toString());
        String mimetype = null;
        InputStream inputStream =  null;
        // Set only after a PDF copy finishes; it gates the "pdf" extra added before the activity
        // starts.
        boolean replaceFilename = false;
        // Kept for the last branch, which falls back to the path overload when no stream could be
        // opened.
        String filePathString = imageUri.getPath();
        ScribblingPad scribblingPad = null;
        String scheme = imageUri.getScheme();

        try {
            // The resolver can return null here; a null type skips the image and PDF branches and
            // lands in the native/other branch.
            mimetype = getMimeFromUri(imageUri, context);

            // Content, resource and file URIs are opened through the content resolver
            if ("content".equals(scheme) || "android.resource".equals(scheme) || "file".equals(scheme)) {
                try {
                    // Try to open the InputStream
                    ContentResolver resolver = context.getContentResolver();
                    inputStream = resolver.openInputStream(imageUri);

                    Log.d(TAG, "Successfully opened InputStream for URI: " + imageUri);

                } catch (FileNotFoundException fnfe) {
                    Log.w(TAG, "FileNotFoundException for content URI, trying as file path: " + fnfe.getMessage());

                    // Last resort: try to convert to a file path if possible
                    if (imageUri.getPath() != null) {
                        // This opens the URI's path only if it happens to name an existing file;
                        // otherwise inputStream stays null and each branch below handles that.
                        File file = new File(imageUri.getPath());
                        if (file.exists()) {
                            inputStream = new FileInputStream(file);
                        }
                    }
                } catch (SecurityException se) {
                    Log.e(TAG, "SecurityException - no permission to read URI: " + imageUri, se);
                    // Rethrow so the outer handler logs it and aborts the import
                    throw se;
                }
            } else if (imageUri.getPath() != null) {
                // Regular file path handling
                File file = new File(imageUri.getPath());
                if (file.exists()) {
                    inputStream = new FileInputStream(file);
                }
            }

            // SVG also has an image/ type but is excluded here, so it reaches the last branch and
            // is stored as a document file rather than copied as a bitmap.
            if(mimetype!=null && mimetype.startsWith("image/") && !mimetype.equals("image/svg+xml")) {//image import: create scribblingpad, store image
                scribblingPad = createScribblingPad(folder);
                if (scribblingPad == null) {
                    Log.e(TAG, "Failed to create ScribblingPad for image");
                    return;
                }

                if (inputStream == null) {
                    Log.e(TAG, "InputStream is null for image import");
                    return;
                }

                // Copy the image to cache directory so the activity can access it
                String extension = getExtensionFromMimeType(mimetype);
                // Naming by pad id keeps concurrent imports apart; an id of 42 with image/png
                // gives "import_42.png" in the cache directory.
                File cacheFile = new File(context.getCacheDir(), "import_" + scribblingPad.getId().toString() + extension);

                // inputStream is not covered by this try-with-resources, so it is closed
                // explicitly on success and quietly on IOException.
                try (OutputStream outputStream = new FileOutputStream(cacheFile)) {
                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    inputStream.close();
                    outputStream.flush();
                    outputStream.close();
                    Log.i(TAG, "Successfully copied image to temp file: " + cacheFile.getAbsolutePath());
                } catch (IOException ioe) {
                    Log.e(TAG, "Error copying image file", ioe);
                    IOUtils.closeQuietly(inputStream);
                    return;
                }

                // Pass the cached copy as a file:// URI
                Uri fileUri = Uri.fromFile(cacheFile);
                // The activity gets the cache copy's URI, so it does not need the source URI's
                // grant to read the image.
                intent.putExtra("image_uri", fileUri);
            } else if (mimetype != null && mimetype.equals("application/pdf")) {//pdf import: create scribblingpad, store pdf, pass filename to drawactivity
                scribblingPad = createScribblingPad(folder);
                if (scribblingPad == null) {
                    Log.e(TAG, "Failed to create ScribblingPad for PDF");
                    return;
                }

                // The destination is derived from the pad id; the same call at the end yields the
                // same path for the "pdf" extra.
                String pdfFilename = SaveComponent.getPdfFilename(scribblingPad.getId().toString(), context);

                if (inputStream == null) {
                    Log.e(TAG, "InputStream is null for PDF import");
                    return;
                }

                // Copy PDF directly to destination (no need for temp file)
                try (OutputStream outputStream = new FileOutputStream(pdfFilename)) {
                    byte[] buffer = new byte[8192];
                    int bytesRead;

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }

                    inputStream.close();
                    outputStream.flush();
                    outputStream.close();

                    Log.i(TAG, "Successfully copied PDF to: " + pdfFilename);
                    replaceFilename = true;
                } catch (IOException ioe) {
                    Log.e(TAG, "Error copying PDF file", ioe);
                    IOUtils.closeQuietly(inputStream);
                    return;
                }
            }
            else {//not an image or PDF: either handwrite native format or other (svg), store file, create scribblingpad, and pass the pad to drawactivity
                // The stream overload is preferred; the path overload is used only when no stream
                // was opened and the URI has a path.
                if (inputStream != null) {
                    scribblingPad = importDocument(inputStream, folder);
                } else if (filePathString != null) {
                    scribblingPad = importDocument(filePathString, folder);
                }
                if (scribblingPad == null) {
                    Log.e(TAG, "Failed to create ScribblingPad for file");
                    return;
                }
            }
        } catch (Throwable e1) {
            Log.e(TAG, "can not open file: ", e1);
            return;
        }
        // The pad travels as a parcelable; "newly_imported" tells the activity this pad came from
        // an import.
        intent.putExtra("scribblingpad",new ScribblingPadParcelable(scribblingPad));
        intent.putExtra("newly_imported", true);

        // Start DrawActivity in a new task, clearing the activities above it
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Grant read access to the passed URIs
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // mimetype is non-null here because replaceFilename is only set inside the PDF branch.
        if(replaceFilename && mimetype.equals("application/pdf")) {//pdf import: pass pdf filename to drawactivity
            intent.putExtra("pdf", SaveComponent.getPdfFilename(scribblingPad.getId().toString(), context));
        }
        // FLAG_ACTIVITY_NEW_TASK is what allows startActivity from a context that is not an
        // Activity, such as this worker's application context.
        context.startActivity(intent);

    }



    /**
     * Get appropriate file extension from MIME type
     */
    private static String getExtensionFromMimeType(String mimeType) {
        // null and any type not listed, including image/jpeg, give ".jpg". The type is lowercased
        // first, so "IMAGE/PNG" gives ".png".
        if (mimeType == null) return ".jpg";
        switch (mimeType.toLowerCase()) {
            case "image/png":
                return ".png";
            case "image/gif":
                return ".gif";
            case "image/bmp":
                return ".bmp";
            case "image/webp":
                return ".webp";
            default:
                return ".jpg";
        }

    }

    public static String getMimeForExtension(String extension) {
        if(extension.toLowerCase().endsWith("hwsm")) {
            return "*/*";
        }
        if(extension.toLowerCase().endsWith("svg")) {
            return "image/svg+xml";
        }
        if(extension.toLowerCase().endsWith(PDF_EXTENSION)) {
            return "application/pdf";
        }
        return "*/*";
    }



    /**
     * Returns null when the content resolver knows no type for the URI.
     */
    public static String getMimeFromUri(Uri uri, Context ctx)
                    {
                return ctx.getContentResolver().getType(uri);
    }

    /**
     * Persists a new pad with the localized "imported" name and the current time as both creation
     * and change date. Returns null on SQLException, so callers check before using getId() to
     * build file names.
     */
    public ScribblingPad createScribblingPad(Folder folder) {
        ScribblingPad scribblingPad = new ScribblingPad();

        scribblingPad.setFolder(folder);
        scribblingPad.setName(context.getString(R.string.scribblingpad_imported));
        scribblingPad.setCreationDate(Calendar.getInstance().getTime());
        scribblingPad.setChangeDate(Calendar.getInstance().getTime());
        try {

                databaseHelper.getDao().createOrUpdate(scribblingPad);
                return scribblingPad;

        } catch (SQLException e) {
            Log.e(TAG,"Exception:", e);
            return null;
        }
    }

    /**
     * Returns right away; the copy, database write and activity start all happen on the new
     * thread. takePersistableUriPermission throws SecurityException unless the URI was granted as
     * persistable; that case is logged and the import still proceeds.
     */
    public void importDocument(final Uri imageUri, final Folder folder) {
        // Try to take persistable URI permission if it's a content URI
        String scheme = imageUri.getScheme();
        if ("content".equals(scheme)) {
            try {
                context.getContentResolver().takePersistableUriPermission(
                    imageUri,
                    android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
                );
                Log.i(TAG, "Took persistable URI permission for: " + imageUri);
            } catch (SecurityException e) {
                // Permission grant not available, will rely on temporary grant
                Log.d(TAG, "Could not take persistable permission (using temporary grant): " + e.getMessage());
            }
        }
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                runImportDocument(ImportHandler.this, imageUri, folder);
            }
        });
        thread.start();
    }

    /**
     * Static bridge so the anonymous Runnable can reach the private doImportDocument.
     */
    static void runImportDocument(ImportHandler importHandler, Uri uri, Folder folder) {
        importHandler.doImportDocument(uri, folder);

    }

    /**
     * Synchronous import. A null DocumentFile still proceeds, while an existing-but-unreadable or
     * missing one throws FileNotFoundException before any pad is created. After the pad exists,
     * copy or parse errors are logged and the pad is still returned.
     */
    public ScribblingPad  importDocumentFromStorageAccess(Uri uri, Folder folder) throws FileNotFoundException {
        DocumentFile docFile = DocumentFile.fromSingleUri(context, uri);
        if(docFile==null || (docFile.exists() && docFile.canRead())) {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);

            ScribblingPad scribblingPad = createScribblingPad(folder);
            try {
                String mimetype = getMimeFromUri(uri, context);

                // The PDF branch copies to the PDF filename only and does not set the pad's
                // filename.
                if(mimetype !=null && mimetype.equalsIgnoreCase("application/pdf")) {
                    FileUtils.copyInputStreamToFile(inputStream, new File(SaveComponent.getPdfFilename(scribblingPad.getId().toString(), context)));
                } else {
                    String filePath = SaveComponent.getCompleteFilename(scribblingPad.getId().toString(), context, storagePath);
                    FileUtils.copyInputStreamToFile(inputStream, new File(filePath));
                    scribblingPad.setFilename(filePath);
                    // Metadata is read when the MIME type is XML-based. Otherwise the check falls
                    // back to whether docFile.getName() ends in ".svg" or ".hwsm".
                    if(mimetype !=null && (mimetype.equalsIgnoreCase("image/svg+xml") || mimetype.endsWith("xml"))) {
                        //read PageParameter from SVG stream
                        try (FileInputStream pageStream = new FileInputStream(filePath)) {
                            // A parsed parameter replaces the default name and creation date with
                            // the document's own title and date; the change date is reset to now.
                            PageParameter pageParameter = PageParameterReader.readPageParameter(pageStream);
                            if(pageParameter!=null) {
                                scribblingPad.setName(pageParameter.getTitle());
                                scribblingPad.setChangeDate(Calendar.getInstance().getTime());
                                scribblingPad.setCreationDate(pageParameter.getCreationDate());
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "Could not parse as SVG/HWSM: " + e.getMessage());
                        }
                    }
                    else if(docFile!=null && docFile.getName()!=null &&(docFile.getName().toLowerCase().endsWith(".svg") || docFile.getName().toLowerCase().endsWith(".hwsm"))) {
                        //read PageParameter from SVG stream
                        try (FileInputStream pageStream = new FileInputStream(filePath)) {
                            PageParameter pageParameter = PageParameterReader.readPageParameter(pageStream);
                            if(pageParameter!=null) {
                                scribblingPad.setName(pageParameter.getTitle());
                                scribblingPad.setChangeDate(Calendar.getInstance().getTime());
                                scribblingPad.setCreationDate(pageParameter.getCreationDate());
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "Could not parse as SVG/HWSM: " + e.getMessage());
                        }
                    }
                }

            } catch (Throwable e) {
                Log.e(TAG,"Error while trying to access / copy file " + uri, e);
            } finally {
                // The stream is closed here on both the success and error paths, since
                // FileUtils.copyInputStreamToFile is not relied on to do it.
                if(inputStream!=null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Error while closing stream: ", e);
                    }
                }

            }
            return scribblingPad;
        } else {
            throw new FileNotFoundException("Problem with reading file!");
        }
    }

    /**
     * Returns null if the file is missing or pad creation fails. For a native suffix, a copy error
     * is logged and the pad's filename is still set to the destination. A path with no native
     * suffix returns the pad without any file.
     */
    public ScribblingPad importDocument(String uri, Folder folder) {

        File file = new File(uri);
        if (!file.exists()) {
            Log.e(TAG,"can not open file: "+ file.getAbsolutePath());
            return null;
        }

        ScribblingPad scribblingPad = createScribblingPad(folder);
        if (scribblingPad == null) {
            return null;
        }
        // Lowercasing lets the case-sensitive endsWith match "DOC.SVG" against "svg".
        String uriLower = uri.toLowerCase();
        for(String nativeEnding: nativeImportEndings) {
            if (uriLower.endsWith(nativeEnding)) {
                String filePath = SaveComponent.getCompleteFilename(scribblingPad.getId().toString(), context, storagePath);
                try {
                    FileCopier.copy(uri, filePath);
                } catch (IOException e) {
                    Log.e(TAG, "error while copying file", e);
                }
                scribblingPad.setFilename(filePath);
                return scribblingPad;
            }
        }
        return scribblingPad;

    }

    /**
     * Copies the stream to the pad's storage file in 1 KB chunks and closes the input stream on
     * both success and IOException. Returns null on IOException.
     */
    public ScribblingPad importDocument(InputStream inputStream, Folder folder) {
        OutputStream outputStream = null;
        try {
            ScribblingPad scribblingPad = createScribblingPad(folder);
            String filename = SaveComponent.getCompleteFilename(scribblingPad.getId().toString(), context, storagePath);
            outputStream = new FileOutputStream(filename);

            byte[] buffer = new byte[1024];
            int bytesRead;
            //read from is to buffer
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            inputStream.close();
            //flush OutputStream to write any buffered data to file
            outputStream.flush();
            outputStream.close();

            scribblingPad.setFilename(filename);
            return scribblingPad;

        } catch (IOException e) {
            Log.e(TAG,"error while reading/writing email attachment: ", e);
            IOUtils.closeQuietly(outputStream);
            IOUtils.closeQuietly(inputStream);
            return null;
        }
    }

}
