/*
 * Wraps a BitmapExporter built from a DrawView to render and save bitmaps, and builds share
 * intents for the saved images. getExportFile places each file in an export subdirectory of the
 * activity's internal files directory. prepareBitmapForExportAndCreateActivityIntent saves the
 * bitmap there, turns the file into a content URI through FileProvider and wraps an ACTION_SEND
 * intent in a chooser.
 */
package net.soldavia.handwrite.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.export.BitmapExporter;

public class ExportHelper {
    protected BitmapExporter bitmapExporter;
    public static final String EXPORT_SUBDIR = "export";
    protected Activity sourceActivity;
    public static final String TAG = "ExportHelper";

    public ExportHelper(Activity sourceActivity, DrawView scrollview, String dir) {
        this.sourceActivity = sourceActivity;
        bitmapExporter = new BitmapExporter(scrollview, sourceActivity, dir);
    }

    public Bitmap createAndDrawResizedBitmap(int x, int y, boolean isPng)
            throws IOException {

        return bitmapExporter.renderBitmap(x, y, isPng);
    }

    public String export(Bitmap img, File name,
                         boolean isPng) throws IOException {

        return bitmapExporter.saveBitmap(img, name, isPng);
    }

    /**
     * Returns a File under getFilesDir()/export without creating the file itself; only the
     * directory is created on demand. The extension .png or .jpg is appended unless already
     * present, so "page" with isPng false becomes export/page.jpg.
     */
    public File getExportFile(Context context, String name, boolean isPng) {
        File rootDir = sourceActivity.getFilesDir();
        File pictureDir = new File(rootDir, EXPORT_SUBDIR);
        if (!pictureDir.exists()) pictureDir.mkdirs();
        String ending;
        if (isPng) {
            ending = ".png";
        } else {
            ending = ".jpg";
        }
        // An empty name is given a timestamp in the pattern _yyMMdd_HHmmss before the extension is
        // added.
        if (name == null || name.equals("")) {
            name += (new SimpleDateFormat("_yyMMdd_HHmmss")).format(new Date());
        }
        if (!name.endsWith(ending)) {
            name += ending;
        }
        File pictureFile = new File(pictureDir.getPath() + File.separator + name);
        return pictureFile;
    }

    /** Export an image and prepare an Intent for sharing via another app
     * @param bitmap Bitmap to export
     * @param exportFileName Name of the export file inside the app's export directory
     * @param text Title of the Intent chooser
     * @param isPngMode PNG or JPG mode?
     * @return The send Intent wrapped in a chooser Intent, or null on failure
     */
    public Intent prepareBitmapForExportAndCreateActivityIntent(Bitmap bitmap, String exportFileName, String text, boolean isPngMode) {
        Intent sendIntent = null;
        try {
            File internalFile = getExportFile(sourceActivity, exportFileName, isPngMode);
            export(bitmap, internalFile.getAbsoluteFile(), isPngMode);
            // A missing file is only logged; FileProvider is still asked for a URI, and any
            // exception it throws ends in the null return below.
            if (!internalFile.exists()) Log.e(TAG, "file does not exist!");


            // getUriForFile accepts the file only if a FileProvider with this authority is
            // declared with a path covering the export subdirectory.
            Uri uri = FileProvider.getUriForFile(sourceActivity,
                    "net.soldavia.handwrite.fileprovider",
                    internalFile);


            sendIntent = new Intent(Intent.ACTION_SEND);
            if (isPngMode) {
                sendIntent.setType("image/png");
            } else {
                sendIntent.setType("image/jpeg");
            }
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

            // The send intent is wrapped in a chooser, so callers start this single intent; text
            // becomes the chooser title.
            sendIntent = Intent.createChooser(sendIntent, text);


        } catch (Exception e) {
            // Every failure, whether from I/O or from the URI lookup, is logged and turned into a
            // null result that callers must check.
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
        return sendIntent;
    }

    /**
     * Unlike export(Bitmap, File, boolean), this overload takes a plain file name and an external
     * flag and leaves path handling to BitmapExporter.
     */
    public String export(Bitmap b, String exportFileNamePlain,
                         boolean isPngMode, boolean isExternal) throws IOException {

        return bitmapExporter.exportBitmap(b, exportFileNamePlain, isPngMode, isExternal);
    }
}
