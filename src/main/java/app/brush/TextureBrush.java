/*
 * Stamps a square texture bitmap along the stroke through StampedBrush. BrushFactory supplies the
 * shared pencil or wet texture. setTexture must run before drawing, because drawDot draws the
 * stored bitmap.
 */
package app.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.primitives.SMPath;

public class TextureBrush extends StampedBrush {
    private Bitmap texture = null;

    public TextureBrush(SMPath strokePath) {
        super(strokePath);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void drawDot(Canvas canvas, float x, float y, float width, SMPaint paint) {
        // A square with side equal to the width, centred on the point. For example, width 10 at
        // (20,20) covers 15..25 on both axes.
        this.tempBounds.set(x - (width / 2.0f), y - (width / 2.0f), x + (width / 2.0f), y + (width / 2.0f));
        canvas.drawBitmap(this.texture, this.clipBounds, this.tempBounds, this.fillPaint);
    }

    public void setTexture(Bitmap bitmapTexture) {
        this.texture = bitmapTexture;
        if (bitmapTexture != null) {
            // The source rectangle spans the whole bitmap. A null texture leaves clipBounds as it
            // was.
            this.clipBounds = new Rect(0, 0, bitmapTexture.getWidth(), this.texture.getHeight());
        }
    }
}
