/*
 * Previews a text size by drawing the letter A in black on a white rectangle, centered by its
 * measured glyph bounds. setSize puts the size on the paint and invalidates.
 */
package net.soldavia.handwrite.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class TextSizeView extends View {

    public static final String PREVIEW = "A";
    Bitmap background;
    Paint bp;
    Paint p;
    /**
     * Records the last size passed to setSize, while drawing reads the size from the paint.
     */
    int size = 0;
    Rect bounds = new Rect();

    Rect tempRect = new Rect();

    public TextSizeView(Context context) {
        super(context);
        init();
    }

    public TextSizeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        p = new Paint();
        p.setAntiAlias(true);
        p.setColor(Color.BLACK);
        bp = new Paint();
        bp.setColor(Color.WHITE);

    }

    @Override
    public void onDraw(Canvas canvas) {
        // Bounds are measured on each draw because setSize can change them between draws.
        this.p.getTextBounds(PREVIEW, 0,1, bounds);
        int diffwidth = getWidth() - bounds.width() ;
        int diffheight = getHeight() - bounds.height() ;

        tempRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRect(tempRect, bp);
        // In a 100×100 view, a 40×50 glyph box gives x 30 and baseline 75.
        canvas.drawText(PREVIEW, diffwidth / 2, getHeight()- diffheight / 2, p);
    }

    public void setSize(int size) {
        this.size = size;
        p.setTextSize(size);
        invalidate();
    }

}
