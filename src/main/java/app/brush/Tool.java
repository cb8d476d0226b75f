/*
 * Contract shared by the drawing tools: move feeds input points into the path, draw paints an
 * overlay, and finish turns the path into an element or null.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Matrix;

import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.primitives.SMPath;
import shapes.SVGElement;

public interface Tool {
    public boolean move(float x, float y, float p, SMPath path);
    public boolean  isInteractive();
    public boolean  draw(Canvas canvas);
    public boolean  needsFinish();
    public SVGElement finish(SMPath path, SMPaint p, SMPaint fp, Matrix m);
}
