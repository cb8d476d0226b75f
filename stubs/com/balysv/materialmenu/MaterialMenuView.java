/*
 * Stand-in for com.balysv.materialmenu.MaterialMenuView (not served): a plain button view that
 * draws the three-bar menu icon.
 */
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MaterialMenuView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MaterialMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The bars are always white here, while the library's view reads its colour from layout
		// attributes.
		paint.setColor(Color.WHITE);
		setClickable(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), bar = h / 10f;
		paint.setStrokeWidth(bar);
		for (int i = 1; i <= 3; i++) {
			canvas.drawLine(w * 0.25f, h * i / 4f, w * 0.75f, h * i / 4f, paint);
		}
	}
}
