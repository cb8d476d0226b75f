/*
 * Stamps flat ovals along a stroke through StampedBrush's dot loop. It is always ready because it
 * needs no texture.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.RectF;

import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.primitives.SMPath;

public class OvalBrush extends StampedBrush {
    RectF ovalBounds = new RectF();

    public OvalBrush(SMPath strokePath) {
        super(strokePath);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void drawDot(Canvas canvas, float x, float y, float width, SMPaint paint) {
        // The oval is twice the width across and half the width tall. For example, width 8 at
        // (10,10) gives bounds 2..18 by 8..12.
        float height = width / 4.0f;
        this.ovalBounds.set(x - width, y - height, x + width, y + height);
        canvas.drawOval(this.ovalBounds, paint);
    }
}
