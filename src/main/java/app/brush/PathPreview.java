/*
 * Contract for a path preview that draws itself with a paint and alpha, builds a path for a zoom
 * level, and reports whether it is active and ready.
 */
package app.brush;

import android.graphics.Canvas;

import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.primitives.SMPath;

public interface PathPreview {
    public void drawPreview(Canvas can, SMPaint p, int alpha);
    public SMPath createPath(SMPaint p, float zoom, boolean editable);
    public boolean isActive();
    public boolean isReady();
}
