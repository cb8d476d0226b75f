/*
 * Previews a pen width as a black filled circle centered over a background bitmap tiled across the
 * whole view. setWidth stores the width and invalidates, and onDraw draws the circle with a radius
 * of 0.7 times that width. Width 10 gives a 7 px radius, and the default 0 shows only the
 * background.
 */
package net.soldavia.handwrite.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import net.soldavia.handwrite.R;

public class PenWidthView extends View {

    Bitmap background;
    Paint bp;
    Paint p;
    int width = 0;

    Rect tempRect = new Rect();

    public PenWidthView(Context context) {
        super(context);
        init();
    }

    public PenWidthView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PenWidthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        p = new Paint();
        p.setAntiAlias(true);
        p.setColor(Color.BLACK);

        background = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.transparent);
        bp = new Paint(Paint.FILTER_BITMAP_FLAG); // Paint.FILTER_BITMAP_FLAG enables bitmap filtering
        // REPEAT in both directions tiles the bitmap from the canvas origin, so the rectangle
        // drawn with bp is covered at any view size.
        BitmapShader tileShader = new BitmapShader(background, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bp.setShader(tileShader);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Integer halves: a 101 px wide view centers at x 50.
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        tempRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRect(tempRect, bp);
        canvas.drawCircle(cx, cy, width * 0.7f, p);
    }

    public void setWidth(int width) {
        this.width = width;
        invalidate();
    }

}
