package app.drawing;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;

/**
 * Factory that creates background bitmaps for a page.
 */
public class BackgroundBitmapFactory {

    protected int height;
    protected int width;
    /**
     * Nothing in this class clears dirty, so once set needsNewBitmap stays true.
     */
    protected boolean dirty = false;

    public BackgroundBitmapFactory(int width, int height) {
        this.height = height;
        this.width = width;
    }

    /**
     * Creates a background bitmap.
     *
     * @return A fresh background bitmap.
     *
     */
    public Bitmap createBitmap() throws IOException {
        Bitmap retVal;
        try {
            // ARGB_8888 takes 4 bytes per pixel, e.g. 1000x2000 needs 8,000,000 bytes.
            retVal = Bitmap.createBitmap(this.width, this.height,
                    Bitmap.Config.ARGB_8888);
        } catch (Throwable t) {
            Log.e("BackgroundBitmapFactory", "createCanvasBitmap", t);
            throw new IOException();
        }
        return retVal;
    }

    /**
     * Marks the bitmap as dirty, so that a new bitmap is needed.
     */
    public void markDirty() {
        this.dirty = true;
    }

    /**
     * @return Height of this background bitmap.
     */
    public int getHeight() {
        return this.height;
    }

    /**
     * @return Width of this background bitmap
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * Checks if a new background bitmap is needed. This is the case if the
     * given bitmap is null, if this factory has been marked dirty or if the
     * bitmap's height or width does not match those of this factory.
     */
    public boolean needsNewBitmap(Bitmap bitmap) {
        boolean newBitmap = false;
        if (bitmap == null) {
            newBitmap = true;
        } else if (dirty || bitmap.getHeight() != height
                || bitmap.getWidth() != width) {
            newBitmap = true;
        }
        return newBitmap;
    }
}
