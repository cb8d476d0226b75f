/*
 * Paints a white background, an optional pen name at the top left, and an S-shaped cubic curve
 * across the middle 80% of the width. Depending on the pen style, the curve is rendered as a
 * stroked path, a chain of circles that swell toward the middle, or a chain of tilted thin
 * rectangles. Each setter changes the one shared stroke paint, the name or the style, then calls
 * invalidate so onDraw repaints. The path and the pos/tan arrays are reused on every draw.
 */
package net.soldavia.handwrite.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import net.soldavia.scribmasterlib.primitives.PenStyle;

/**
 * A view that draws a preview of a pen stroke with the current settings.
 */
public class PenPreviewView extends View {

    private Paint paint;
    private Path path;
    private Paint backgroundPaint;
    private Paint textPaint;
    private PenStyle penStyle = PenStyle.DRAW;
    /**
     * Output buffers for PathMeasure.getPosTan, allocated once instead of on each stamp.
     */
    private float[] pos = new float[2];
    private float[] tan = new float[2];
    private String penName = "";

    private Rect tempRect = new Rect();

    public PenPreviewView(Context context) {
        super(context);
        init();
    }

    public PenPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PenPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(5.0f);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(24);
        float scale = this.getResources().getDisplayMetrics().density;
        // The density-scaled size replaces the earlier 24: 12 dp, for example 24 px at density
        // 2.0.
        textPaint.setTextSize(scale * 12);


        path = new Path();

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // Before layout the view has no size.
        if (width == 0 || height == 0) {
            return; // Nothing to draw yet
        }
        tempRect.set(0, 0, width, height);
        canvas.drawRect(tempRect, backgroundPaint);

        if (penName != null && !penName.isEmpty()) {
            // The baseline sits at the text size plus 5 px so the glyphs fall inside the view's
            // top edge.
            canvas.drawText(penName, 10, textPaint.getTextSize() +5, textPaint);
        }

        path.reset();
        float startX = 0.1f * width;
        float endX = 0.9f * width;
        float midY = height / 2f;
        path.moveTo(startX, midY);
        float controlPointOffset = (endX - startX) * 0.25f;
        // For a 200×100 view the curve runs from (20, 50) to (180, 50) with control points (60,
        // 20) and (140, 80), so it rises and then dips.
        path.cubicTo(startX + controlPointOffset, midY - height * 0.3f,
                startX + (endX - startX) * 0.75f, midY + height * 0.3f, endX, midY);

        // a missing style is drawn as a plain path
        switch (penStyle == null ? PenStyle.DRAW : penStyle) {
            case DRAW_PRESSURE:
            case DRAW_SPEED:
                // The paint is shared with the plain case and the setters, so its style is
                // switched to FILL for stamping and restored afterwards.
                Paint.Style originalStyle = paint.getStyle();
                paint.setStyle(Paint.Style.FILL);

                PathMeasure pathMeasure = new PathMeasure(path, false);
                float pathLength = pathMeasure.getLength();

                // Stamps are one tenth of the stroke width apart but at least 0.5 px, so width 20
                // steps by 2 px.
                float step = Math.max(0.5f, paint.getStrokeWidth() / 10);
                float baseRadius = paint.getStrokeWidth();

                for (float distance = 0; distance < pathLength; distance += step) {
                    pathMeasure.getPosTan(distance, pos, tan);


                    double progress = distance / pathLength;

                    // The drawn radius r/2 runs from 0.2 times the width at both ends to 0.7 times
                    // it midway, for example 1 px to 3.5 px for width 5.
                    float r = (float) (baseRadius * (Math.sin(progress * Math.PI) * 1.0 + 0.4));
                    canvas.drawCircle(pos[0], pos[1], r/2, paint);
                }
                paint.setStyle(originalStyle);
                break;

            case DRAW_SPEEDCAL:
                PathMeasure pathMeasureCal = new PathMeasure(path, false);
                float calPathLength = pathMeasureCal.getLength();
                float calStep = Math.max(0.5f, paint.getStrokeWidth() / 10);
                Paint.Style originalCalStyle = paint.getStyle();
                paint.setStyle(Paint.Style.FILL);

                for (float distance = 0; distance < calPathLength; distance += calStep) {
                    pathMeasureCal.getPosTan(distance, pos, tan);

                    // save and restore undo each stamp's translate and rotate, so the next stamp
                    // starts from the untransformed canvas.
                    canvas.save();
                    canvas.translate(pos[0], pos[1]);
                    canvas.rotate(-45);

                    float w = paint.getStrokeWidth();
                    // Each stamp is a bar as long as the stroke width and one fifth as thick, held
                    // at a fixed 45 degrees, for example 5 by 1 px.
                    float h = w * 0.2f;

                    canvas.drawRect(-w / 2, -h / 2, w / 2, h / 2, paint);

                    canvas.restore();
                }

                paint.setStyle(originalCalStyle);
                break;

            case DRAW:
            default:
                // DRAW and any style without its own case draw the curve as an ordinary stroked
                // path.
                canvas.drawPath(path, paint);
                break;
        }
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setPaint(Paint paint) {
        this.paint.setColor(paint.getColor());
        this.paint.setStrokeWidth(paint.getStrokeWidth());
        this.paint.setAlpha(paint.getAlpha());
        this.paint.setPathEffect(paint.getPathEffect());
        // Only color, width, alpha, path effect and style are copied. FILL becomes STROKE because
        // drawPath would otherwise fill the area enclosed by the curve instead of tracing it.
        if (paint.getStyle() == Paint.Style.FILL) {
            this.paint.setStyle(Paint.Style.STROKE);
        } else {
            this.paint.setStyle(paint.getStyle());
        }
        invalidate();
    }

    public void setPenName(String penName) {
        this.penName = penName;
        invalidate();
    }

    public void setPenStyle(PenStyle penStyle) {
        this.penStyle = penStyle;
        invalidate();
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
        invalidate();
    }
}
