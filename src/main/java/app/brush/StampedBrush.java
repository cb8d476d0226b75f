/*
 * Base class for brushes that draw a stroke as many small stamps. drawPreview walks the stroke's
 * actions and flattens curves into straight pieces. drawSegment then places dots along each piece,
 * with widths taken from the action pressure times the paint's stroke width. Subclasses supply
 * drawDot. The shared fill paint is rebuilt only when a different paint object arrives. createPath
 * returns a copy of the stroke with its marker actions appended, not the stamped image.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;

import app.graphics.GeometryUtils;
import net.soldavia.scribmasterlib.primitives.PathAction;
import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.primitives.SMPath;

public abstract class StampedBrush implements PathPreview {
    /**
     * A copy of the caller's paint, tinted with its color by an SRC_IN filter. drawPreview
     * rebuilds it, and subclasses stamp with it.
     */
    protected SMPaint fillPaint;
    /**
     * The paint object last used to build fillPaint. It is compared by identity to decide whether
     * to rebuild.
     */
    protected SMPaint lastPaint;
    /**
     * The source rectangle for bitmap stamps. While it is null, Canvas.drawBitmap uses the whole
     * bitmap.
     */
    protected Rect clipBounds;
    protected SMPath strokePath;
    /**
     * A reusable rectangle for stamp bounds, so no object is allocated per dot.
     */
    protected final RectF tempBounds;

    public abstract void drawDot(Canvas canvas, float x, float y, float width, SMPaint paint);

    public StampedBrush(SMPath strokePath) {
        this.clipBounds = null;
        this.tempBounds = new RectF();
        this.fillPaint = null;
        this.lastPaint = null;
        this.strokePath = strokePath;
    }

    // Stamps dots along the segment, interpolating the width from start to end.
    private void drawSegment(Canvas canvas, SMPaint paint, float x1,
                             float y1, float x2, float y2,
                             float startWidth, float endWidth,
                             boolean isWet) {
        // Dots advance by an eighth of the current width, but never less than one pixel. For
        // example, a length of 10 at width 16 steps by 2 and stamps at 0, 2, 4, 6, 8 and 10.
        float distance = GeometryUtils.distance(x1, y1, x2, y2);
        float x = 0.0f;
        float y = 0.0f;
        float distanceDrawn = 0.0f;
        while (!(distanceDrawn > distance)) {
            // The zero check avoids 0/0 on a zero-length segment. In that case a single dot is
            // drawn at the start, and the step of at least 1 then ends the loop.
            float progress = distanceDrawn == 0.0f ? 0.0f : distanceDrawn / distance;
            float width = GeometryUtils.lerp(startWidth, endWidth, progress);
            x = GeometryUtils.lerp(x1, x2, progress);
            y = GeometryUtils.lerp(y1, y2, progress);
            drawDot(canvas, x, y, width, this.fillPaint);
            distanceDrawn += Math.max(1.0f, width / 8.0f);
        }
        // If the last dot landed more than one pixel short of the end, one more dot at the end
        // point closes the gap. For example, length 10 with step 4 stops at 8, which is 2 away, so
        // an end dot is added.
        if (GeometryUtils.distance(x, y, x2, y2) > 1.0f) {
            drawDot(canvas, x2, y2, endWidth, this.fillPaint);
        }
    }

    @Override
    public SMPath createPath(SMPaint paint, float scale, boolean isFinal) {
        // The copy carries each marker's actions appended after the stroke's own actions.
        SMPath newPath = new SMPath(this.strokePath);
        for (SMPath marker : this.strokePath.getMarkers()) {
            newPath.getActions().addAll(marker.getActions());
        }
        return newPath;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void drawPreview(Canvas canvas, SMPaint paint, int changedIndex) {
        SMPaint smPaint = this.lastPaint;
        // Only a different paint object triggers a rebuild. Changes made to the same object after
        // its first use are not copied into fillPaint.
        if (smPaint == null || paint != smPaint) {
            this.fillPaint = new SMPaint(paint);
            this.fillPaint.setColorFilter(new
                    PorterDuffColorFilter(paint.getColor(),
                    PorterDuff.Mode.SRC_IN));
            this.fillPaint.setStyle(Paint.Style.FILL);
            this.fillPaint.setAntiAlias(true);
            this.fillPaint.setFilterBitmap(true);
            this.fillPaint.setDither(true);
            this.lastPaint = paint;
        }
        // Widths are pressure times the stroke width. For example, pressure 0.5 with stroke width
        // 20 gives dots 10 wide.
        float scale = 1.0f * paint.getStrokeWidth();
        float x1 = 0.0f;
        float y1 = 0.0f;
        float width1 = 0.0f;
        int index = 0;
        // Actions before changedIndex are walked but not drawn. Their end point and width still
        // carry into the first redrawn segment.
        for (PathAction action : strokePath.getAllActions()) {
            if (index >= changedIndex) {
                switch (action.type) {
                    case LINE_TO:
                        // A line tapers from the previous action's width to this action's width.
                        drawSegment(canvas, fillPaint, x1, y1, action.x, action.y, width1, action.pressure * scale, true);
                        break;

                    case QUAD_TO:
                        // The curve is flattened into points, and every piece is drawn at this
                        // action's constant width. The first piece runs from the previous end
                        // point to the first curve point.
                        PointF[] quadPoints = GeometryUtils.quadraticCurvePoints(x1, y1, action.x, action.y,
                                action.getDestX(), action.getDestY());

                        drawSegment(canvas, fillPaint, x1, y1, quadPoints[0].x, quadPoints[0].y, action.pressure * scale, action.pressure * scale, true);

                        for (int i = 1; i < quadPoints.length; i++) {
                            drawSegment(canvas, fillPaint, quadPoints[i - 1].x, quadPoints[i - 1].y, quadPoints[i].x, quadPoints[i].y, action.pressure * scale, action.pressure * scale, true);
                        }
                        break;

                    case CUBIC_TO:
                        PointF[] cubicPoints = GeometryUtils.cubicCurvePoints(x1, y1, action.x, action.y, action.x2, action.y2, action.getDestX(), action.getDestY());

                        drawSegment(canvas, fillPaint, x1, y1, cubicPoints[0].x, cubicPoints[0].y, action.pressure * scale, action.pressure * scale, true);

                        for (int i = 1; i < cubicPoints.length; i++) {
                            drawSegment(canvas, fillPaint, cubicPoints[i - 1].x, cubicPoints[i - 1].y, cubicPoints[i].x, cubicPoints[i].y, action.pressure * scale, action.pressure * scale, true);
                        }
                        break;

                    // MOVE_TO draws nothing, but it still sets the start point below.
                    case MOVE_TO:
                        break;

                    default:
                        break;
                }
            }
            // These updates run for every action, whether it was drawn or skipped.
            x1 = action.getDestX();
            y1 = action.getDestY();
            width1 = action.pressure * scale;
            index++;
        }
    }
}
