/*
 * Base for drawable SVG shapes: it holds stroke and fill paints, a transform matrix, visibility,
 * and the cached bounds. Subclasses provide drawing, bounds computation and XML serialization.
 * getBounds always calls computeBounds first and then hands out a copy. saveTransform and
 * restoreTransform keep a snapshot of the transform so an edit can be undone.
 */
package shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.IOException;
import java.util.Calendar;

import net.soldavia.scribmasterlib.primitives.PenStyle;
import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.svglib.tree.SVGGroup;

import org.xmlpull.v1.XmlSerializer;

public abstract class SVGElement {
    /**
     * A scratch buffer shared by every instance. getScaledStrokeWidth overwrites it on each call.
     */
    protected static float[] matrixValues = new float[9];
    protected static SMPaint defaultPaint = new SMPaint();
    protected static SMPaint altPaint;

    static {
        defaultPaint.setPenStyle(PenStyle.DRAW);
        defaultPaint.setAntiAlias(true);
        defaultPaint.setDither(false);
        defaultPaint.setColor(Color.CYAN);
        defaultPaint.setStyle(Paint.Style.FILL);
        defaultPaint.setStrokeJoin(Paint.Join.ROUND);
        defaultPaint.setStrokeCap(Paint.Cap.ROUND);
        // The alternate paint is copied only after the default is fully configured, so it differs
        // from it only in colour.
        altPaint = new SMPaint(defaultPaint);
        altPaint.setColor(Color.GREEN);
    }
    protected String timestamp;
    protected SMPaint strokePaint;
    /**
     * setStrokePaint clears this so that no derived paint survives a stroke change.
     */
    protected SMPaint cachedPaint = null;
    protected SMPaint fillPaint;
    protected SVGGroup group;
    /**
     * Starts as identity but can be set to null through setTransform. getTransform recreates it on
     * demand.
     */
    protected Matrix transform = new Matrix();
    /**
     * Defaults to false, so subclass draw methods skip the element unless forced.
     */
    protected boolean visible;
    protected boolean enabled = true;
    /**
     * The last result of computeBounds. setTransform discards it.
     */
    protected RectF bounds;
    private Matrix savedTransform;

    public SVGElement() {
        // The timestamp is the current time in milliseconds as a decimal string. Any failure
        // leaves it null.
        try {
            timestamp = Long.toString(Calendar.getInstance().getTimeInMillis());
        } catch (Throwable t) {
            // ignore
        }
    }

    public SVGElement(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract Object pathPoint(float pointx, float pointy, float thresholdDistance);

    public abstract Object interpolate(Object handle, float screenx, float screeny, float pointx, float pointy, float handleRadius);

    /**
     * Paints, matrices and bounds are copied into new objects, while the group is shared. The
     * enabled flag is not carried over.
     */
    protected void copyInto(SVGElement copy) {
        copy.timestamp = timestamp;
        copy.group = group;
        if (strokePaint != null) {
            copy.strokePaint = new SMPaint(strokePaint);
        }
        if (fillPaint != null) {
            copy.fillPaint = new SMPaint(fillPaint);
        }
        if (cachedPaint != null) {
            copy.cachedPaint = new SMPaint(cachedPaint);
        }
        if (transform != null) {
            copy.transform = new Matrix(transform);
        }
        if (savedTransform != null) {
            copy.savedTransform = new Matrix(savedTransform);
        }
        copy.visible = visible;
        if (bounds != null) {
            copy.bounds = new RectF(bounds);
        }
    }

    public Matrix getTransform() {
        if(transform==null) {
            transform = new Matrix();
        }
        return transform;
    }

    public abstract void draw(Canvas canvas, boolean preview, boolean showRatio);

    public abstract void drawHighlight(Canvas canvas, Matrix transform, float scaleStroke);

    public abstract void serialize(XmlSerializer serializer, boolean forExport) throws IOException;

    /**
     * The base class refuses to clone. Shapes that support copying override this and use copyInto.
     */
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public void setTransform(Matrix transform) {
        // Stored by reference, so later changes to the caller's matrix move this element.
        this.transform = transform;
        this.bounds = null;
    }

    /**
     * Bounds are recomputed on every call, and a copy is returned so callers cannot alter the
     * cached rectangle.
     */
    public RectF getBounds() {
        computeBounds();
        if (bounds == null) {
            return new RectF();
        }
        return new RectF(bounds);
    }

    /**
     * Without a stroke paint this returns 2. Otherwise, with width 3 and MSCALE_X 2, the result is
     * 3 * 2 * 4 = 24.
     */
    public float getScaledStrokeWidth() {
        if (strokePaint == null) {
            return 2f;
        }
        float result = strokePaint.getStrokeWidth();
        getTransform().getValues(matrixValues);
        // The absolute value keeps a mirrored (negative) scale from producing a negative width.
        result *= Math.abs(matrixValues[Matrix.MSCALE_X]);
        result *= 4;
        return result;
    }

    public abstract RectF computeBounds();

    public SMPaint getFillPaint() {
        return fillPaint;
    }

    public void setFillPaint(SMPaint fillPaint) {
        this.fillPaint = fillPaint;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public SVGGroup getGroup() {
        return group;
    }

    public void setGroup(SVGGroup group) {
        this.group = group;
    }


    public SMPaint getStrokePaint() {
        return strokePaint;
    }

    public void setStrokePaint(SMPaint strokePaint) {
        this.strokePaint = strokePaint;
        this.cachedPaint = null;
    }

    /**
     * A stroke width of 3 gives a margin of 12. With no stroke paint the margin is 4.
     */
    public float getStrokeMargin() {
        float result = 1f;
        if (strokePaint != null) {
            result = strokePaint.getStrokeWidth();
        }
        return result * 4;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Without a saved snapshot this resets to identity. Values are copied, so later edits to the
     * transform never touch the snapshot.
     */
    public void restoreTransform() {
        transform = new Matrix();
        if (savedTransform != null) {
            float[] values = new float[9];
            savedTransform.getValues(values);
            transform.setValues(values);
        }
    }

    /**
     * A null transform is saved as identity.
     */
    public void saveTransform() {
        savedTransform = new Matrix();
        if (transform != null) {
            float[] values = new float[9];
            transform.getValues(values);
            savedTransform.setValues(values);
        }
    }
}
