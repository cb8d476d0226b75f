/*
 * Paints the saturation-by-value square for one hue; setHue stores the hue and invalidates, and
 * onDraw rebuilds both gradients at the measured size on every draw.
 */
package net.soldavia.handwrite.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The saturation (left to right, 0..1) by value (top to bottom, 1..0) square of the colour
 * picker for the current hue.
 */
public class HsvView extends View {
	private final Paint paint = new Paint();
	private final float[] hsv = {0f, 1f, 1f};

	public HsvView(Context context) {
		super(context);
	}

	public HsvView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHue(float hue) {
		hsv[0] = hue;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		Shader value = new LinearGradient(0, 0, 0, h, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		// hsv keeps saturation and value at 1, so the right edge is the pure hue.
		Shader saturation = new LinearGradient(0, 0, w, 0, Color.WHITE, Color.HSVToColor(hsv), Shader.TileMode.CLAMP);
		// MULTIPLY scales the left-to-right white-to-hue gradient by the top-to-bottom
		// white-to-black one: the top row is unchanged, the bottom row is black, and halfway down
		// each colour is roughly halved.
		paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(0, 0, w, h, paint);
	}
}
