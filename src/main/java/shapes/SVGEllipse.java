/*
 * Ellipse shape stored as its bounding rectangle. It is drawn as an oval under the element
 * transform, and serialized as an SVG ellipse with centre and radii taken from that rectangle.
 * applyTransform writes axis-aligned matrices straight into the rectangle. Any other matrix is
 * appended to the element transform instead, and the rectangle is left unchanged.
 */
package shapes;

import static converter.SVGConverter.matrixToString;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class SVGEllipse extends SVGElement implements Transformable {
    private RectF rect;

    public SVGEllipse(String timeStamp) {
        super(timeStamp);
    }

    public RectF getRect() {
        return rect;
    }

    public void setRect(RectF rect) {

        this.rect = rect;
    }


    public Object clone() {
        // copyInto does not know about the rectangle, so it is copied here separately to keep the
        // clone independent.
        SVGEllipse copy = new SVGEllipse(timestamp);
        copyInto(copy);
        copy.rect = new RectF(rect);
        return copy;
    }

    public void draw(Canvas canvas, boolean force, boolean showRatio) {
        if (!visible && !force) {
            return;
        }
        canvas.save();
        if (transform != null) {
            canvas.concat(transform);
        }
        if (fillPaint != null) {
            canvas.drawOval(rect, fillPaint);
        }
        if (strokePaint != null) {
            canvas.drawOval(rect, strokePaint);
        }
        canvas.restore();
    }

    public void drawHighlight(Canvas canvas, Matrix transform, float scaleStroke) {

    }

    public RectF computeBounds() {
        // Rect (0,0,10,20) with stroke width 1 gives a margin of 4, so the box becomes
        // (-4,-4,14,24) before the transform.
        bounds = new RectF(rect);
        bounds.inset(-getStrokeMargin(), -getStrokeMargin());
        if (transform != null) {
            transform.mapRect(bounds);
        }
        return bounds;
    }

    public void serialize(XmlSerializer serializer, boolean forExport) throws IOException {
        serializer.startTag("", "ellipse");
        if (transform != null) {
            serializer.attribute("", "transform", matrixToString(getTransform()));
        }
        // Rect (0,0,10,20) is written as cx 5, cy 10, rx 5, ry 10.
        serializer.attribute("", "cx", Float.toString(rect.centerX()));
        serializer.attribute("", "cy", Float.toString(rect.centerY()));
        serializer.attribute("", "rx", Float.toString(rect.width() / 2));
        serializer.attribute("", "ry", Float.toString(rect.height() / 2));
        if (strokePaint != null) {
            // The pen style is written only when a stroke paint exists.
            serializer.attribute("", "scribmaster:penstyle", strokePaint.getPenStyle().toString());
        }
        StringBuilder styleBuffer = new StringBuilder();
        if (strokePaint != null) {
            styleBuffer.append(strokePaint.getSVGStrikeStyle());
        }
        if (fillPaint != null) {
            styleBuffer.append(fillPaint.getSVGFillStyle());
        }
        else {
            styleBuffer.append("fill:none");
        }
        if (styleBuffer.length() > 1) {
            serializer.attribute("", "style", styleBuffer.toString());
        }
        serializer.endTag("", "ellipse");
    }

    @Override
    public void reset() {
        // Only the matrix is cleared. Geometry already mapped into the rectangle stays.
        transform = new Matrix();
    }

    @Override
    public void applyTransform(Matrix matrix, boolean mapStroke) {
        float[] mvalues = new float[9];
        matrix.getValues(mvalues);
        // without skew/rotation the ellipse rect can be mapped directly
        if ((mvalues[Matrix.MSKEW_X] == mvalues[Matrix.MSKEW_Y]) && (mvalues[Matrix.MSKEW_Y] == 0f)) {
            // The rectangle is modified in place, and the element transform is left unchanged.
            matrix.mapRect(rect);
            if (mapStroke && strokePaint != null) {
                // The stroke is scaled by the matrix's mapped radius. Width 3 under scale 2 becomes 6.
                strokePaint.setStrokeWidth(matrix.mapRadius(strokePaint.getStrokeWidth()));
            }
        } else {
            Log.w(SVGEllipse.class.getSimpleName(), "unsupported: rotating an ellipse!");
            // In this branch the rectangle and stroke width are untouched, so the rotation or skew
            // lives only in the element transform.
            getTransform().postConcat(matrix);
        }
    }

    public Object pathPoint(float pointx, float pointy, float thresholdDistance) {
        return null;
    }

    public Object interpolate(Object handle, float screenx, float screeny, float pointx, float pointy, float handleRadius) {
        return null;
    }
}
