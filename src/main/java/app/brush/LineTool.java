/*
 * Straight-line pen in which every move resets the path to a single segment from its first point
 * to the current position, so only the latest end point survives. When the path has no first
 * point, nothing changes and move returns false.
 */
package app.brush;

import android.graphics.Canvas;

import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.primitives.PenStyle;
import net.soldavia.scribmasterlib.primitives.Point2;
import net.soldavia.scribmasterlib.primitives.SMPath;

public class LineTool extends BasePenRenderer {

    public LineTool(PenStyle penStyle, DrawView view) {
        super(penStyle, view);
    }



    @Override
    public boolean move(float x, float y, float p, SMPath path) {
        Point2 firstPoint = path.getFirstPoint();
        if (firstPoint != null) {
            path.reset();
            path.moveTo(firstPoint.x, firstPoint.y);
            path.lineTo(x, y);
            return true;
        }
        return false;
    }

    @Override
    public boolean isInteractive() {
        return modified;
    }

    @Override
    public boolean draw(Canvas canvas) {
        return false;
    }

    @Override
    public boolean usesPostProcessing() {
        return true;
    }
}
