/*
 * Decodes images from content URIs or file paths at a reduced size, and for files rotates them
 * upright using their EXIF orientation; it also looks up file paths and converts dp to pixels.
 * Both decode methods make two passes with one Options object. A bounds-only decode fills outWidth
 * and outHeight, calculateInSampleSize turns those into a subsampling factor, and a second decode
 * produces the pixels. The file route then goes through readExifOrientation and
 * exifOrientationMatrix before the bitmap is returned.
 */
package app.graphics;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public abstract class BitmapHelper {

    /**
     * Divides the image's smaller side by the matching requested side and rounds, so a 4000x3000
     * image with a 1000x1000 request gives round(3000/1000) = 3. The factor stays 1 when neither
     * side exceeds the request. If only one side exceeds it, rounding can yield 0 (1200x400
     * against 1000x1000 gives round(0.4) = 0), which BitmapFactory treats like 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                inSampleSize = Math.round((float)height / (float)reqHeight);
            } else {
                inSampleSize = Math.round((float)width / (float)reqWidth);
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledUri(Uri selectedImage,
                                          int reqWidth, int reqHeight, BitmapFactory.Options options, Context context) {
        Bitmap bitmap = null;
        // A caller-supplied Options is modified in place and keeps the computed inSampleSize and
        // bound fields afterwards.
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        try {
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this decode allocates no pixels and only fills outWidth
            // and outHeight, so its return value is ignored. The stream is opened again for the
            // second pass because this pass consumes it.
            decodeUriStream(selectedImage, options, context);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            bitmap = decodeUriStream(selectedImage, options, context);
        } catch (Throwable e) {
            Log.e("BitmapHelper", "error while decoding stream: ", e);
        }
        return bitmap;
    }

    private static Bitmap decodeUriStream(Uri uri, BitmapFactory.Options options, Context context) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(input, null, options);
        } finally {
            // Closes the stream whether decoding returns or throws.
            if (input != null) input.close();
        }
    }

    public static Bitmap decodeSampledFile(String imagePath,
                                           int reqWidth, int reqHeight, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        // Unlike the URI variant, the bounds pass runs outside the try, so only the second decode
        // and the rotation are guarded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try {
            bitmap = BitmapFactory.decodeFile(imagePath, options);
            int orientation = readExifOrientation(imagePath);
            // readExifOrientation gives 0 only when reading EXIF fails. A file without the tag
            // yields ORIENTATION_NORMAL, for which exifOrientationMatrix returns an identity
            // matrix. If decodeFile returned null here, createBitmap throws and the catch leaves
            // null as the result.
            if (orientation != 0) {
                final Matrix matrix = exifOrientationMatrix(orientation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (Throwable e) {
            Log.e("BitmapHelper", "error while decoding bitmap: ", e);
        }
        return bitmap;
    }

    public static String getFilePath(Uri uri, Context context) {
        if (null == uri) return null;
        // Because && binds tighter than ||, the query runs when the scheme is "content" in any
        // case or when the encoded path starts with "content". Every other URI falls through to
        // its raw path.
        if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("content") || uri.getEncodedPath() != null && uri.getEncodedPath().startsWith("content"))
        {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) return null;
            try {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Only the first row is read. The finally closes the cursor even when the column
                // lookup throws.
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }
        return uri.getPath();
    }

    public static int readExifOrientation(final String filePath) {
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            // A missing tag yields ORIENTATION_NORMAL. Any exception is swallowed and leaves 0.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        } catch (Throwable e) {

        }
        return orientation;
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results to the nearest integer: 3 dp at
        // density 2.625 is 7.875, plus 0.5 is 8.375, giving 8 px.
        return (int) (dp * scale + 0.5);
    }

    public static android.graphics.Matrix exifOrientationMatrix(int exifOrientation) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Only the three pure rotations add a transform. Every other EXIF value, including the
        // mirrored ones, gets the identity matrix.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                return matrix;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                return matrix;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                return matrix;
            default:
                return matrix;
        }

    }
}
