/*
 * A calligraphy-style brush whose width depends on the stroke direction relative to a fixed
 * slanted nib. createPath and drawPreview both walk the stroke's action end points. Each end point
 * acts as a corner, and the midpoints between neighbours act as segment boundaries. Each segment
 * becomes one closed outline of four cubics. drawPreview fills each outline straight onto the
 * canvas and reuses the stroke's own Path as scratch. createPath collects the outlines into a copy
 * marked as a filled form. From one segment to the next, the width can at most double.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

import net.soldavia.scribmasterlib.primitives.PathAction;
import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.primitives.SMPath;

public class TaperedBrush implements PathPreview {
    /**
     * The stroke being drawn. Both outline builders read its actions.
     */
    private final SMPath path;
    /**
     * A filled, anti-aliased paint. Its color and alpha are copied from the caller's paint on
     * every preview.
     */
    private final Paint strokePaint;

    public TaperedBrush(SMPath strokePath) {
        this.path = strokePath;
        this.strokePaint = new Paint();
        this.strokePaint.setStrokeWidth(0.0f);
        this.strokePaint.setStyle(Paint.Style.FILL);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public boolean isActive() {
        return false;
    }

    // Width depends on the stroke direction relative to a nib tilted by 45 degrees.
    private float computeWidth(float x, float y, float baseWidth) {
        // (x,y) must be a unit direction. The factor is 0.1 + 0.9 * (1 - 0.707x + 0.707y) / 2,
        // which ranges from 0.1 to 1. Direction (0.707,-0.707) gives 0.1, direction (-0.707,0.707)
        // gives 1, and horizontal (1,0) gives about 0.23.
        float angle = (float) Math.cos(0.7853981852531433d);
        return baseWidth * ((((1.0f - ((x * ((float) Math.sin(0.7853981852531433d))) - (y * angle))) / 2.0f) * 0.9f) + 0.1f);
    }

    // Builds a filled outline of the stroke, one closed shape per segment.
    @Override
    public SMPath createPath(SMPaint paint, float scale, boolean isFinal) {
        // A non-final request gets the live stroke itself, not a copy.
        if (!isFinal) {
            return this.path;
        }
        SMPath outline = new SMPath(this.path);
        for (SMPath marker : outline.getMarkers()) {
            outline.getActions().addAll(marker.getActions());
        }
        // Marks the result as a filled shape, because the outlines added below are closed regions
        // around the stroke and not a centre line.
        outline.setFilledFormExportPath(true);
        outline.reset();
        // Without a paint, the base width is 1. The scale applies only to the paint's width, so
        // width 10 at scale 2 gives 20.
        float strokeWidth = paint != null ? paint.getStrokeWidth() * scale : 1.0f;
        List<PathAction> allActions = this.path.getAllActions();
        // With fewer than two actions, no outline is built. createPath then returns the reset
        // copy, and drawPreview draws nothing.
        if (allActions.size() >= 2) {
            // Both x values are nudged by the same 0.1, so dx is unchanged. Only the first start
            // point and corner shift.
            float startX = allActions.get(0).getDestX() + 0.1f;
            float startY = allActions.get(0).getDestY();
            float cornerX = allActions.get(1).getDestX() + 0.1f;
            float cornerY = allActions.get(1).getDestY();
            float dx = cornerX - startX;
            float dy = cornerY - startY;
            // The 1e-4 term keeps the length above zero for repeated points. doubleLength is twice
            // the length, so dx / doubleLength * width gives a component of a vector half the
            // width long.
            float doubleLength = ((float) Math.sqrt((dx * dx) + (dy * dy) + 1.0E-4f)) * 2.0f;
            float length = doubleLength / 2.0f;
            // The first segment starts at half of its direction-based width.
            float segmentWidth = computeWidth(dx / length, dy / length, strokeWidth) * 0.5f;
            float tangentX = (dx / doubleLength) * segmentWidth;
            // The offset (dy, -dx) / 2L * w is perpendicular to the direction, so the two edges
            // sit half a width either side of the centre line. The tangent (dx, dy) / 2L * w runs
            // along the direction and shapes the round start cap. offsetX also serves as that
            // tangent's y part.
            float offsetX = (dy / doubleLength) * segmentWidth;
            float offsetY = -tangentX;
            int i = 0;
            // Each pass builds a segment that starts at the previous midpoint, bends at the
            // current corner, and ends halfway from the corner to action i's point. The corner
            // then moves to that point.
            while (i < allActions.size() - 1) {
                PathAction pathAction = allActions.get(i);
                float nextX = pathAction.getDestX();
                float nextY = pathAction.getDestY();
                float midX = (cornerX + nextX) / 2.0f;
                float midY = (cornerY + nextY) / 2.0f;
                float segDx = cornerX - midX;
                float segDy = cornerY - midY;
                float segDoubleLength = ((float) Math.sqrt((segDx * segDx) + (segDy * segDy) + 1.0E-4f)) * 2.0f;
                float segLength = segDoubleLength / 2.0f;
                // The width follows the direction from the corner toward the next point, capped at
                // twice the previous width. For example, previous 4 and computed 20 give 8.
                segmentWidth = Math.min(computeWidth(-segDx / segLength, -segDy / segLength, strokeWidth), segmentWidth * 2.0f);
                float nextTangentX = (segDx / segDoubleLength) * segmentWidth;
                float nextTangentY = (segDy / segDoubleLength) * segmentWidth;
                // The end offset is (-nextTangentY, nextTangentX), which is perpendicular to the
                // tangent. That is why nextTangentX appears as the y offset below. The tangent
                // points from the midpoint back toward the corner.
                float nextOffsetX = -nextTangentY;
                // A segment whose end action is a MOVE_TO is left out and leaves a gap, except at
                // index 0.
                if (pathAction.getType() != PathAction.PathActionType.MOVE_TO || i == 0) {
                    float outerStartX = startX + offsetX;
                    float outerStartY = startY + offsetY;
                    // The outline runs along the outer edge from start to end, bending at the
                    // corner. It then takes a rounded cap across the end, follows the inner edge
                    // back to the start, and closes with a rounded cap across the start.
                    outline.moveTo(outerStartX, outerStartY);
                    float outerEndX = midX + nextOffsetX;
                    float outerEndY = midY + nextTangentX;
                    outline.cubicTo(cornerX + offsetX, cornerY + offsetY, cornerX + nextOffsetX, cornerY + nextTangentX, outerEndX, outerEndY);
                    float innerEndX = midX - nextOffsetX;
                    float innerEndY = midY - nextTangentX;
                    outline.cubicTo(outerEndX - nextTangentX, outerEndY - nextTangentY, innerEndX - nextTangentX, innerEndY - nextTangentY, innerEndX, innerEndY);
                    float innerStartX = startX - offsetX;
                    float innerStartY = startY - offsetY;
                    outline.cubicTo(cornerX - nextOffsetX, cornerY - nextTangentX, cornerX - offsetX, cornerY - offsetY, innerStartX, innerStartY);
                    outline.cubicTo(innerStartX - tangentX, innerStartY - offsetX, outerStartX - tangentX, outerStartY - offsetX, outerStartX, outerStartY);
                }
                i++;
                // The end edge becomes the next segment's start edge. The tangent is reversed so
                // it again points along the travel, and the offset is kept, so neighbouring
                // outlines share edge points.
                tangentX = -nextTangentX;
                offsetY = nextTangentX;
                cornerX = nextX;
                cornerY = nextY;
                startX = midX;
                startY = midY;
                offsetX = nextOffsetX;
            }
            // The final segment ends at the last point itself, not at a midpoint. Its width is not
            // capped by the doubling rule.
            PathAction lastAction = allActions.get(allActions.size() - 1);
            float endX = lastAction.getDestX();
            float endY = lastAction.getDestY();
            float lastDx = cornerX - endX;
            float lastDy = cornerY - endY;
            float lastDoubleLength = ((float) Math.sqrt((lastDx * lastDx) + (lastDy * lastDy) + 1.0E-4f)) * 2.0f;
            float lastLength = lastDoubleLength / 2.0f;
            float endWidth = computeWidth(-lastDx / lastLength, -lastDy / lastLength, strokeWidth);
            float endTangentX = (lastDx / lastDoubleLength) * endWidth;
            float endTangentY = (lastDy / lastDoubleLength) * endWidth;
            float endOffsetX = -endTangentY;
            if (lastAction.getType() != PathAction.PathActionType.MOVE_TO) {
                float outerStartX = startX + offsetX;
                float outerStartY = startY + offsetY;
                outline.moveTo(outerStartX, outerStartY);
                float outerEndX = endX + endOffsetX;
                float outerEndY = endY + endTangentX;
                outline.cubicTo(cornerX + offsetX, cornerY + offsetY, cornerX + endOffsetX, cornerY + endTangentX, outerEndX, outerEndY);
                float innerEndX = endX - endOffsetX;
                float innerEndY = endY - endTangentX;
                outline.cubicTo(outerEndX - endTangentX, outerEndY - endTangentY, innerEndX - endTangentX, innerEndY - endTangentY, innerEndX, innerEndY);
                float innerStartX = startX - offsetX;
                float innerStartY = startY - offsetY;
                outline.cubicTo(cornerX - endOffsetX, cornerY - endTangentX, cornerX - offsetX, cornerY - offsetY, innerStartX, innerStartY);
                outline.cubicTo(innerStartX - tangentX, innerStartY - offsetX, outerStartX - tangentX, outerStartY - offsetX, outerStartX, outerStartY);
            }
        }
        return outline;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void drawPreview(Canvas canvas, SMPaint paint, int changedIndex) {
        // Color and alpha are copied on every call, so the fill follows the caller's current
        // paint.
        this.strokePaint.setColor(paint.getColor());
        this.strokePaint.setAlpha(paint.getAlpha());
        List<PathAction> allActions = this.path.getAllActions();
        if (allActions.size() >= 2) {
            // Unlike createPath, no scale factor is applied here.
            float strokeWidth = paint.getStrokeWidth();
            // The stroke's own Path is rewound and reused for each outline. After a preview that
            // draws, it holds only the last segment drawn.
            Path segmentPath = this.path.getPath();
            float startX = allActions.get(0).getDestX() + 0.1f;
            float startY = allActions.get(0).getDestY();
            float cornerX = allActions.get(1).getDestX() + 0.1f;
            float cornerY = allActions.get(1).getDestY();
            float dx = cornerX - startX;
            float dy = cornerY - startY;
            float doubleLength = ((float) Math.sqrt((dx * dx) + (dy * dy) + 1.0E-4f)) * 2.0f;
            float length = doubleLength / 2.0f;
            float segmentWidth = computeWidth(dx / length, dy / length, strokeWidth) * 0.5f;
            float tangentX = (dx / doubleLength) * segmentWidth;
            float offsetX = (dy / doubleLength) * segmentWidth;
            float offsetY = -tangentX;
            // Start a few actions earlier so the widths leading into the changed part are recomputed.
            int index = changedIndex > 2 ? changedIndex - 3 : 0;
            while (index < allActions.size() - 1) {
                PathAction pathAction = allActions.get(index);
                float nextX = pathAction.getDestX();
                float nextY = pathAction.getDestY();
                float midX = (cornerX + nextX) / 2.0f;
                float midY = (cornerY + nextY) / 2.0f;
                float segDx = cornerX - midX;
                float segDy = cornerY - midY;
                float segDoubleLength = ((float) Math.sqrt((segDx * segDx) + (segDy * segDy) + 1.0E-4f)) * 2.0f;
                float segLength = segDoubleLength / 2.0f;
                segmentWidth = Math.min(computeWidth(-segDx / segLength, -segDy / segLength, strokeWidth), segmentWidth * 2.0f);
                float nextTangentX = (segDx / segDoubleLength) * segmentWidth;
                float nextTangentY = (segDy / segDoubleLength) * segmentWidth;
                float nextOffsetX = -nextTangentY;
                // Passes before changedIndex only advance the running points and widths. For
                // example, changedIndex 5 starts the walk at 3, computes 3 and 4 without drawing,
                // and draws from 5 onward.
                if (changedIndex <= index && (pathAction.getType() != PathAction.PathActionType.MOVE_TO || index == 0)) {
                    segmentPath.rewind();
                    float outerStartX = startX + offsetX;
                    float outerStartY = startY + offsetY;
                    segmentPath.moveTo(outerStartX, outerStartY);
                    float outerEndX = midX + nextOffsetX;
                    float outerEndY = midY + nextTangentX;
                    segmentPath.cubicTo(cornerX + offsetX, cornerY + offsetY, cornerX + nextOffsetX, cornerY + nextTangentX, outerEndX, outerEndY);
                    float innerEndX = midX - nextOffsetX;
                    float innerEndY = midY - nextTangentX;
                    segmentPath.cubicTo(outerEndX - nextTangentX, outerEndY - nextTangentY, innerEndX - nextTangentX, innerEndY - nextTangentY, innerEndX, innerEndY);
                    float innerStartX = startX - offsetX;
                    float innerStartY = startY - offsetY;
                    segmentPath.cubicTo(cornerX - nextOffsetX, cornerY - nextTangentX, cornerX - offsetX, cornerY - offsetY, innerStartX, innerStartY);
                    segmentPath.cubicTo(innerStartX - tangentX, innerStartY - offsetX, outerStartX - tangentX, outerStartY - offsetX, outerStartX, outerStartY);
                    canvas.drawPath(segmentPath, this.strokePaint);
                }
                offsetY = nextTangentX;
                tangentX = -nextTangentX;
                index++;
                cornerX = nextX;
                cornerY = nextY;
                startX = midX;
                startY = midY;
                offsetX = nextOffsetX;
            }
            PathAction lastAction = allActions.get(allActions.size() - 1);
            float endX = lastAction.getDestX();
            float endY = lastAction.getDestY();
            float lastDx = cornerX - endX;
            float lastDy = cornerY - endY;
            float lastDoubleLength = ((float) Math.sqrt((lastDx * lastDx) + (lastDy * lastDy) + 1.0E-4f)) * 2.0f;
            float lastLength = lastDoubleLength / 2.0f;
            float endWidth = computeWidth(-lastDx / lastLength, -lastDy / lastLength, strokeWidth);
            float endTangentX = (lastDx / lastDoubleLength) * endWidth;
            float endTangentY = endWidth * (lastDy / lastDoubleLength);
            float endOffsetX = -endTangentY;
            // The last segment is drawn on every call, whatever changedIndex is.
            if (lastAction.getType() != PathAction.PathActionType.MOVE_TO) {
                segmentPath.rewind();
                float outerStartX = startX + offsetX;
                float outerStartY = startY + offsetY;
                segmentPath.moveTo(outerStartX, outerStartY);
                float outerEndX = endX + endOffsetX;
                float outerEndY = endY + endTangentX;
                segmentPath.cubicTo(cornerX + offsetX, cornerY + offsetY, cornerX + endOffsetX, cornerY + endTangentX, outerEndX, outerEndY);
                float innerEndX = endX - endOffsetX;
                float innerEndY = endY - endTangentX;
                segmentPath.cubicTo(outerEndX - endTangentX, outerEndY - endTangentY, innerEndX - endTangentX, innerEndY - endTangentY, innerEndX, innerEndY);
                float innerStartX = startX - offsetX;
                float innerStartY = startY - offsetY;
                segmentPath.cubicTo(cornerX - endOffsetX, cornerY - endTangentX, cornerX - offsetX, cornerY - offsetY, innerStartX, innerStartY);
                segmentPath.cubicTo(innerStartX - tangentX, innerStartY - offsetX, outerStartX - tangentX, outerStartY - offsetX, outerStartX, outerStartY);
                canvas.drawPath(segmentPath, this.strokePaint);
            }
        }
    }
}
