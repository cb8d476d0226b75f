/*
 * Turns a stroke's points and pressures into filled outlines of varying width. For each pair of
 * consecutive actions it builds one closed shape of four cubic curves. The shape runs from the
 * previous midpoint, bends around the shared point and ends at the next midpoint, offset on each
 * side by half the brush size scaled by pressure. The final action gets its own shape that ends
 * exactly on it. createPath builds these shapes into a separate path for export, while drawPreview
 * rebuilds them one at a time in the stroke's own Android path and fills each one on the canvas.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

import net.soldavia.scribmasterlib.primitives.PathAction;
import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.primitives.SMPath;

public class PressureStrokeRenderer implements PathPreview {
    final SMPath path;
    /**
     * The renderer's own fill paint, reused for every preview; on each draw only color and alpha
     * are copied in from the caller's SMPaint.
     */
    Paint paint;
    float scale = 1;

    public PressureStrokeRenderer(SMPath path) {
        this.path = path;
        // Stroke width 0 and FILL style, because the width comes from the computed outline
        // geometry rather than from stroking.
        paint = new Paint();
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public SMPath createPath(SMPaint paint, float scale, boolean forExport) {
        // Outside export the stored path object itself is returned, so callers share it with this
        // renderer.
        if (!forExport) {
            return path;
        } else {
            // Marker actions are merged into the copy before it is flagged and reset, but the
            // outline below reads its points from the stored path's getAllActions, not from this
            // copy.
            SMPath result=new SMPath(path);
            for(SMPath marker:result.getMarkers()){
                result.getActions().addAll(marker.getActions());
            }
            result.setFilledFormExportPath(true);
            result.reset();
            // Export width is the paint's stroke width times scale, or 1 when no paint is given.
            float brushSize = (paint != null ? paint.getStrokeWidth() * scale : 1);
            List<PathAction> actions = path.getAllActions();
            // With fewer than two actions no shape is added and the reset copy is returned.
            if (actions.size() >= 2) {
                float x0 = actions.get(0).getDestX() + 0.1f;
                float y0 = actions.get(0).getDestY();
                // The first two pressures are reduced (halved, and divided by 1.5) so the opening
                // shapes come out narrower.
                float startPressure = actions.get(0).getPressure() / 2;
                float x1 = actions.get(1).getDestX() + 0.1f;
                float y1 = actions.get(1).getDestY();
                float pressure1 = actions.get(1).getPressure() / 1.5f;
                float OX0 = (x1 - x0);
                float OY0 = (y1 - y0);
                // Dividing by twice the length gives half a unit vector, so multiplying by
                // brushSize and pressure yields a half-width offset. For example, a step of (3, 4)
                // with brushSize 10 and pressure 2 (halved to 1) gives norm0 ≈ 10 and an offset of
                // (3, 4), whose length 5 is half of 10. The 0.0001 keeps the divisor above zero
                // when two points coincide.
                float norm0 = (float) Math.sqrt(OX0 * OX0 + OY0 * OY0 + 0.0001f) * 2;
                float normX = OX0 / norm0 * brushSize * startPressure;
                float normY = OY0 / norm0 * brushSize * startPressure;
                float x3 = 0;
                float y3 = 0;
                float pressure3 = 0;
                float normX3 = -normX;
                // The loop stops before the last action, which is handled after it. Each pass
                // pairs the current point (x, y) with the carried point (x1, y1); (x0, y0) is the
                // previous midpoint and (x3, y3) the new one.
                for (int i = 0; i< actions.size()-1;i++){
                    PathAction previousAction = actions.get(i);
                    float x = previousAction.getDestX();
                    float y = previousAction.getDestY();
                    float previousPressure = previousAction.getPressure();
                    x3 = (x1 + x) / 2;
                    y3 = (y1 + y) / 2;
                    pressure3 = (pressure1 + previousPressure) / 2;
                    float OXPlus1 = x1 - x3;
                    float OYPlus1 = y1 - y3;
                    float normPlus1 = (float) Math.sqrt(OXPlus1 * OXPlus1 + OYPlus1 * OYPlus1 + 0.0001f) * 2;
                    float normXPlus1 = OXPlus1 / normPlus1 * brushSize * pressure3;
                    float normYPlus1 = OYPlus1 / normPlus1 * brushSize * pressure3;
                    // Rotating the direction by 90 degrees gives the sideways offset for the two
                    // edges of the outline at the new midpoint.
                    float normXPlus1H = -normYPlus1;
                    float normYPlus1H=normXPlus1;
                    // A MOVE_TO after the first action marks a jump, so no shape is built across
                    // the gap, but the carried values below still advance.
                    if (!(previousAction.getType() == PathAction.PathActionType.MOVE_TO && i != 0)) {
                        float xsp1 = x0 + normY;
                        float ysp1 = y0 + normX3;
                        result.moveTo(xsp1,ysp1);

                        // The shape draws one edge from the previous midpoint to the new one,
                        // guided by controls beside x1. It then draws a cap across the new
                        // midpoint with controls pushed back along the direction, the opposite
                        // edge back to the start, and a cap that closes at the first point.
                        float xan1 = x3 + normXPlus1H;
                        float yan1 = y3 + normYPlus1H;
                        result.cubicTo(x1 + normY, y1 + normX3, x1 + normXPlus1H,y1 + normYPlus1H ,xan1, yan1);

                        float xan2 = x3 - normXPlus1H;
                        float yan2 = y3 - normYPlus1H;
                        result.cubicTo(xan1 - normXPlus1, yan1 - normYPlus1, xan2 - normXPlus1, yan2 - normYPlus1, xan2, yan2);
                        float xsp3 = x0 - normY;
                        float ysp3 = y0 - normX3;
                        result.cubicTo(x1 - normXPlus1H, y1 - normYPlus1H, x1 - normY, y1 - normX3, xsp3, ysp3);
                        result.cubicTo(xsp3 - normX, ysp3 - normY, xsp1 - normX, ysp1 - normY, xsp1, ysp1);
                    }
                    // The new midpoint and this pass's offsets become the start of the next shape.
                    // Its first point equals this shape's xan1, yan1, so consecutive shapes share
                    // an edge point.
                    x0 = x3;
                    y0 = y3;
                    pressure1 = previousPressure;
                    normX = -normXPlus1;
                    normY=normXPlus1H;
                    normX3=normYPlus1H;
                    x1 = x;
                    y1 = y;
                }
                // The closing shape runs from the last midpoint to the final action's own point,
                // with width from its full pressure; it is skipped when the stroke ends on a
                // MOVE_TO.
                PathAction endAction = actions.get(actions.size() - 1);
                float x = endAction.getDestX();
                float y = endAction.getDestY();
                float endPressure = endAction.getPressure();
                float OX2 = x1 - x;
                float OY2 = y1 - y;
                float norm2 = (float) Math.sqrt(OX2 * OX2 + OY2 * OY2 + 0.0001f) * 2;
                float normX2 = OX2 / norm2 * brushSize  * endPressure;
                float normY2 = OY2 / norm2 * brushSize  * endPressure;
                float normX2H = -normY2;
                float normY2H = normX2;
                if (!(endAction.getType() == PathAction.PathActionType.MOVE_TO)) {
                    float xsp2 = x0 + normY;
                    float ysp2 = y0 + normX3;
                    result.moveTo(xsp2,ysp2);

                    float xen1 = x + normX2H;
                    float yen1 = y + normY2H;
                    result.cubicTo(x1 + normY, y1 + normX3, x1 + normX2H, y1 + normY2H, xen1, yen1);

                    float xen2 = x - normX2H;
                    float yen2 = y - normY2H;
                    result.cubicTo(xen1 - normX2, yen1 - normY2, xen2 - normX2, yen2 - normY2, xen2, yen2);
                    float xsp4 = x0 - normY;
                    float ysp4 = y0 - normX3;
                    result.cubicTo(x1 - normX2H, y1 - normY2H, x1 - normY, y1 - normX3, xsp4, ysp4);
                    result.cubicTo(xsp4 - normX, ysp4 - normY, xsp2 - normX, ysp2 - normY, xsp2, ysp2);
                }
            }
            return result;
        }
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * The preview fills shapes with the internal paint but, unlike export, takes the width
     * straight from the SMPaint without scaling.
     */
    @Override
    public void drawPreview(Canvas canvas, SMPaint paint, int changedIndex) {
        // The stroke's own Android path is reused as scratch space: each shape rewinds it, so
        // after drawing it holds only the last shape.
        Path androidPath = path.getPath();
        this.paint.setColor(paint.getColor());
        this.paint.setAlpha(paint.getAlpha());
        float brushSize = paint.getStrokeWidth();
        List<PathAction> actions = path.getAllActions();
        if (actions.size() >= 2) {
            float x0 = actions.get(0).getDestX() + 0.1f;
            float y0 = actions.get(0).getDestY();
            float startPressure = actions.get(0).getPressure() / 2;
            float x1 = actions.get(1).getDestX() + 0.1f;
            float y1 = actions.get(1).getDestY();
            float pressure1 = actions.get(1).getPressure() / 1.5f;
            float OX0 = (x1 - x0);
            float OY0 = (y1 - y0);
            float norm0 = (float) Math.sqrt(OX0 * OX0 + OY0 * OY0 + 0.0001f) * 2;
            float normX = OX0 / norm0 * brushSize * startPressure;
            // Starting three actions before changedIndex lets the carried points and offsets be
            // recomputed from neighbouring actions before the first redrawn shape; earlier shapes
            // are not drawn again.
            int start=changedIndex>2?changedIndex-3:0;
            float normY = OY0 / norm0 * brushSize * startPressure;
            float x3 = 0;
            float y3 = 0;
            float pressure3 = 0;
            float normX3 = -normX;
            for (int i = start; i< actions.size()-1;i++){
                PathAction previousAction = actions.get(i);
                float x = previousAction.getDestX();
                float y = previousAction.getDestY();
                float previousPressure = previousAction.getPressure();
                x3 = (x1 + x) / 2;
                y3 = (y1 + y) / 2;
                pressure3 = (pressure1 + previousPressure) / 2;
                float OXPlus1 = x1 - x3;
                float OYPlus1 = y1 - y3;
                float normPlus1 = (float) Math.sqrt(OXPlus1 * OXPlus1 + OYPlus1 * OYPlus1 + 0.0001f) * 2;
                float normXPlus1 = OXPlus1 / normPlus1 * brushSize * pressure3;
                float normYPlus1 = OYPlus1 / normPlus1 * brushSize * pressure3;
                float normXPlus1H = -normYPlus1;
                float normYPlus1H=normXPlus1;
                if (!(previousAction.getType() == PathAction.PathActionType.MOVE_TO && i != 0)) {
                    // Only shapes at or after changedIndex are drawn, and the earlier passes just
                    // advance the carried values. With changedIndex 0 or below, every shape is
                    // drawn.
                    if (changedIndex <= i) {
                        androidPath.rewind();
                        float xsp1 = x0 + normY;
                        float ysp1 = y0 + normX3;
                        androidPath.moveTo(xsp1,ysp1);

                        float xan1 = x3 + normXPlus1H;
                        float yan1 = y3 + normYPlus1H;
                        androidPath.cubicTo(x1 + normY, y1 + normX3, x1 + normXPlus1H,y1 + normYPlus1H ,xan1, yan1);

                        float xan2 = x3 - normXPlus1H;
                        float yan2 = y3 - normYPlus1H;
                        androidPath.cubicTo(xan1 - normXPlus1, yan1 - normYPlus1, xan2 - normXPlus1, yan2 - normYPlus1, xan2, yan2);
                        float xsp3 = x0 - normY;
                        float ysp3 = y0 - normX3;
                        androidPath.cubicTo(x1 - normXPlus1H, y1 - normYPlus1H, x1 - normY, y1 - normX3, xsp3, ysp3);
                        androidPath.cubicTo(xsp3 - normX, ysp3 - normY, xsp1 - normX, ysp1 - normY, xsp1, ysp1);
                        canvas.drawPath(androidPath, this.paint);
                    }
                }
                x0 = x3;
                y0 = y3;
                pressure1 = previousPressure;
                normX = -normXPlus1;
                normY=normXPlus1H;
                normX3=normYPlus1H;
                x1 = x;
                y1 = y;
            }
            PathAction endAction = actions.get(actions.size() - 1);
            float x = endAction.getDestX();
            float y = endAction.getDestY();
            float endPressure = endAction.getPressure();
            float OX2 = x1 - x;
            float OY2 = y1 - y;
            float norm2 = (float) Math.sqrt(OX2 * OX2 + OY2 * OY2 + 0.0001f) * 2;
            float normX2 = OX2 / norm2 * brushSize  * endPressure;
            float normY2 = OY2 / norm2 * brushSize  * endPressure;
            float normX2H = -normY2;
            float normY2H = normX2;
            // The end shape is drawn on every call, whatever changedIndex is.
            if (!(endAction.getType() == PathAction.PathActionType.MOVE_TO)) {
                androidPath.rewind();
                float xsp2 = x0 + normY;
                float ysp2 = y0 + normX3;
                androidPath.moveTo(xsp2,ysp2);

                float xen1 = x + normX2H;
                float yen1 = y + normY2H;
                androidPath.cubicTo(x1 + normY, y1 + normX3, x1 + normX2H, y1 + normY2H, xen1, yen1);

                float xen2 = x - normX2H;
                float yen2 = y - normY2H;
                androidPath.cubicTo(xen1 - normX2, yen1 - normY2, xen2 - normX2, yen2 - normY2, xen2, yen2);
                float xsp4 = x0 - normY;
                float ysp4 = y0 - normX3;
                androidPath.cubicTo(x1 - normX2H, y1 - normY2H, x1 - normY, y1 - normX3, xsp4, ysp4);
                androidPath.cubicTo(xsp4 - normX, ysp4 - normY, xsp2 - normX, ysp2 - normY, xsp2, ysp2);
                canvas.drawPath(androidPath, this.paint);
            }
        }
    }
}
