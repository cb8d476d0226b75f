/*
 * An interactive pen whose stroke is a single curve from the first point to the latest touch. The
 * curve is rebuilt from scratch on every move. Finishing hands the new shape over to point
 * editing. The pen never draws by itself and uses no post-processing.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Matrix;

import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.SpecialEventListener;
import net.soldavia.scribmasterlib.primitives.PenStyle;
import net.soldavia.scribmasterlib.primitives.Point2;
import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.primitives.SMPath;
import shapes.SVGElement;

public class StraightLineBrush extends BasePenRenderer {
    /**
     * When true, move stores the touch pressure with the curve.
     */
    boolean smoothCurves;
    /**
     * Set from the constructor's start point. move uses it for the first control point and does
     * not update it.
     */
    float lastX;
    float lastY;

    public StraightLineBrush(float firstX, float firstY, PenStyle penStyle, DrawView drawView) {
        super(penStyle, drawView);
        this.lastX = firstX;
        this.lastY = firstY;
    }

    @Override
    public SVGElement finish(SMPath strokePath, SMPaint paint, SMPaint fillPaint, Matrix transform) {
        // After the base finish, the selection is cleared and the new shape selected for
        // point editing. Selection mode and manipulation points are switched on only when a
        // listener is set.
        SVGElement svgElement = super.finish(strokePath, paint, fillPaint, transform);
        layers.clearObjects();
        layers.addObject(shape);
        SpecialEventListener listener = this.listener;
        if (listener != null) {
            listener.switchToSelectionMode(true);
            view.setShowManipulationPoints(true);
        }
        return svgElement;
    }

    @Override
    public boolean move(float x, float y, float pressure, SMPath strokePath) {
        // Resetting keeps exactly one moveTo and one cubic in the path, however many moves came
        // before. With no first point, the path is left untouched.
        Point2 firstPoint = strokePath.getFirstPoint();
        if (firstPoint != null) {
            strokePath.reset();
            strokePath.moveTo(firstPoint.x, firstPoint.y);

            // For example, with last point (0,0) and touch (10,20), the control points are (5,10)
            // and (10,20). When the first point is also (0,0), all four points are collinear, so
            // the curve is straight.
            float ctrlY1 = (lastY + y) / 2;
            float ctrlX1 = (lastX + x) / 2;
            float cy2 = y;
            float cx2 = x;
            if (smoothCurves) {
                strokePath.cubicTo(ctrlX1, ctrlY1, cx2, cy2, x, y, pressure);
            } else {
                strokePath.cubicTo(ctrlX1, ctrlY1, cx2, cy2, x, y);
            }
        }
        return true;
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public boolean draw(Canvas canvas) {
        return false;
    }

    @Override
    public boolean usesPostProcessing() {
        return false;
    }
}
