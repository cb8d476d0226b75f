/*
 * A Button whose background is a layered drawable. init locates the layer with id colorShape and
 * keeps it, so changeColor repaints only that shape while the other layers stay unchanged. Each
 * constructor runs init, which starts the shape at the light transparent color.
 */
package net.soldavia.handwrite.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import net.soldavia.handwrite.R;

public class ColorButton extends Button{

    GradientDrawable drawable;

    public ColorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

        public ColorButton(Context context) {
            super(context);
            init();
        }

    public void changeColor(int color){
        drawable.setColor(color);
        drawable.invalidateSelf();
    }

    public void init(){
        setBackgroundResource(R.drawable.colorbuttondrawable);
        // The cast assumes the background resource inflates to a LayerDrawable.
        LayerDrawable layers= (LayerDrawable) getBackground();
        drawable = (GradientDrawable) layers.findDrawableByLayerId(R.id.colorShape);
        drawable.setColor(getResources().getColor(R.color.lighttransparent));
    }
}
