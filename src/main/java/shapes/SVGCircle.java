/*
 * Circle shape stored as a centre and a radius. Drawing applies the element transform, then fills
 * and strokes with whichever paints are set. Bounds grow the enclosing square by the stroke margin
 * before mapping it through the transform. Serialization writes an SVG circle element whose style
 * is built from the same paints.
 */
package shapes;

import static converter.SVGConverter.matrixToString;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class SVGCircle extends SVGElement {
    private float centerX, centerY, radius;

    public SVGCircle(String timeStamp) {
        super(timeStamp);
    }

    public void setCircle(float centerX, float centerY, float radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas, boolean force, boolean showRatio) {
        if (!visible && !force) {
            return;
        }
        // The save/restore pair keeps the concatenated transform local to this circle, so later
        // drawing on the canvas is not shifted.
        canvas.save();
        if (transform != null) {
            canvas.concat(transform);
        }
        // Fill is drawn before stroke so the outline stays on top of the fill.
        if (fillPaint != null) {
            canvas.drawCircle(centerX, centerY, radius, fillPaint);
        }
        if (strokePaint != null) {
            canvas.drawCircle(centerX, centerY, radius, strokePaint);
        }
        canvas.restore();
    }

    @Override
    public RectF computeBounds() {
        // Centre (10,10), radius 5 and stroke width 2 give a margin of 8, so the box is
        // (-3,-3,23,23) before the transform maps it.
        bounds = new RectF();
        bounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // The negative inset enlarges the rectangle on every side.
        bounds.inset(-getStrokeMargin(), -getStrokeMargin());
        if (transform != null) {
            transform.mapRect(bounds);
        }
        return bounds;
    }

    @Override
    public void serialize(XmlSerializer serializer, boolean forExport) throws IOException {
        serializer.startTag("", "circle");
        if (transform != null) {
            serializer.attribute("", "transform", matrixToString(getTransform()));
        }
        serializer.attribute("", "cx", Float.toString(centerX));
        serializer.attribute("", "cy", Float.toString(centerY));
        serializer.attribute("", "r", Float.toString(radius));
        StringBuilder styleBuffer = new StringBuilder();
        if (strokePaint != null) {
            styleBuffer.append(strokePaint.getSVGStrikeStyle());
        }
        if (fillPaint != null) {
            styleBuffer.append(fillPaint.getSVGFillStyle());
        }
        else {
            // SVG fills a shape black by default, so a missing fill paint must be written out
            // explicitly as none.
            styleBuffer.append("fill:none");
        }
        if (styleBuffer.length() > 1) {
            serializer.attribute("", "style", styleBuffer.toString());
        }
        serializer.endTag("", "circle");
    }

    @Override
    public void drawHighlight(Canvas canvas, Matrix transform, float scaleStroke) {
        // do nothing
    }

    @Override
    public Object interpolate(Object handle, float screenx, float screeny, float pointx, float pointy, float handleRadius) {
        // Circles expose no editable handles, so interpolation yields null.
        return null;
    }

    @Override
    public Object pathPoint(float pointx, float pointy, float thresholdDistance) {
        return null;
    }
}
