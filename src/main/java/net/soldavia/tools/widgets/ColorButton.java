/*
 * Draws a colour swatch that reports its colour through a ToolCallback when tapped, unless a long
 * press fired first or it is already selected. onAttachedToWindow loads the paint, state colours
 * and background drawable that onDraw uses. onDraw layers the state background, the swatch colour,
 * an optional stroke, a selection frame and an optional corner triangle. onTouchEvent schedules
 * longPressRunnable on press and removes it on release or cancel, and the runnable's longPressed
 * flag tells the release branch to skip the callback.
 */
package net.soldavia.tools.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import net.soldavia.handwrite.R;

public class ColorButton extends View {
	public interface ToolCallback {
		void setColor(ColorButton widget, int newColor);
	}

	public interface ViewAction {
		void apply(View view);
	}

	protected boolean hasStroke = false;

	protected Rect clipBounds = new Rect();
	protected Paint paint;
	protected ColorStateList foregroundColors;
	protected ColorStateList backgroundColors;
	private Drawable backgroundDrawable;
	private final Path cornerPath = new Path();
	// Additional styling
	private boolean hasCornerMark = false;

	private ToolCallback callback;

	public int color;

	public int strokeColor;

	private boolean longPressed = false;
	private View.OnLongClickListener longClickListener;
	/**
	 * Runs after the long-press timeout unless removed first; setting longPressed makes the
	 * following ACTION_UP skip notifyCallback.
	 */
	private final Runnable longPressRunnable = () -> {
		longPressed = true;
		performHapticFeedback(HapticFeedbackConstants.LONG_PRESS); // vibrates
		if (longClickListener != null) {
			longClickListener.onLongClick(ColorButton.this);
		}
	};
	final int unsetColor;
	final int selectedColor;

	/**
	 * Walks the tree depth-first and applies the action only to leaf views; no ViewGroup,
	 * including the one passed in, is given to the action.
	 */
	public static void applyRecursively(ViewGroup group, ViewAction action) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				applyRecursively((ViewGroup) child, action);
			} else {
				action.apply(child);
			}
		}
	}

	public ColorButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorButton(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		// -4144960 is 0xFFC0C0C0.
		unsetColor = Color.WHITE;
		selectedColor = -4144960;

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.ColorButton, style, 0);
		// strokeColor is read only when the attribute exists, and hasStroke records that.
		color = array.getColor(R.styleable.ColorButton_color, Color.YELLOW);
		if (array.hasValue(R.styleable.ColorButton_strokeColor)) {
			hasStroke = true;
			strokeColor = array.getColor(R.styleable.ColorButton_strokeColor,
					Color.YELLOW);
		}
		hasCornerMark = array.getBoolean(
				R.styleable.ColorButton_hasCornerMark, false);
		array.recycle(); // Always recycle after use
	}

	void notifyCallback() {
		ToolCallback callback = getCallback();
		if (callback != null) {
			callback.setColor(this, color);
		}

	}

	public ToolCallback getCallback() {
		return callback;
	}

	public int getColor() {
		return color;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		foregroundColors = getResources().getColorStateList(R.color.color_button_foreground);
		backgroundColors = getResources().getColorStateList(R.color.color_button_background);
		backgroundDrawable = getResources().getDrawable(R.drawable.color_button_background);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int color = backgroundColors.getColorForState(getDrawableState(),
				backgroundColors.getDefaultColor());
		canvas.drawColor(color);
		if (paint == null) return;
		// The selection frame width comes from the left padding, halved when a stroke is drawn;
		// padding 8 with a stroke gives a 4 px frame.
		int border = getPaddingLeft();
		int strokeWidth = getWidth() / 8;
		canvas.getClipBounds(clipBounds);
		backgroundDrawable.setBounds(clipBounds);
		backgroundDrawable.draw(canvas);
		// Fills the whole clip with the swatch colour, over the background drawable.
		canvas.drawColor(this.color);
		if (hasStroke) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setColor(strokeColor);
			border /= 2;
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		}
		if (isSelected()) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(border);
			// The frame contrasts with the swatch: white on any colour but white, and
			// selectedColor on a white swatch.
			paint.setColor((this.color == unsetColor) ? selectedColor
					: unsetColor);
			// Insetting by half the width keeps the whole stroke inside the view; border 4 gives
			// half 2, so the stroke covers 0 to 4 px from each edge.
			int half = border / 2;
			canvas.drawRect(half, half,
					getWidth() - half, getHeight() - half,
					paint);
		}
		if (hasCornerMark) {

			final int width = getWidth();
			final int height = getHeight();
			// A 90x60 view gives cornerSize 20 and a triangle at (70,60), (90,40), (90,60) in the
			// bottom-right corner.
			final int cornerSize = Math.min(width, height) / 3;

			// Define the triangle vertices
			cornerPath.rewind();
			cornerPath.moveTo(width - cornerSize, height);
			cornerPath.lineTo(width, height - cornerSize);
			cornerPath.lineTo(width, height);
			cornerPath.close();

			// Paint for the triangle
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x55000000);
			canvas.drawPath(cornerPath, paint);
			paint.setColor(0xBBFFFFFF);
			canvas.drawPath(cornerPath, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// super still sees every event, but its result is returned only for actions other than
		// down, up and cancel.
		boolean superResult = super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			longPressed = false;
			postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
			invalidate();
			return true;
		case MotionEvent.ACTION_UP: {
			// View.performClick() executes click listener
			removeCallbacks(longPressRunnable);
			boolean hadLongPressCall = longPressed;
			// The callback fires only for a release while still pressed, with no long press fired
			// and the button not already selected.
			if (isPressed()) {
				if (!hadLongPressCall) {
					if (!isSelected()) {
						notifyCallback();
					}
				}
			}
			setPressed(false);
			invalidate();
			return true;
		}
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPressRunnable); // cancel pending long press
			longPressed = false;
			setPressed(false);
			invalidate();
			return true;
		default:
			return superResult;
		}
	}

	public void setCallback(ToolCallback callback) {
		this.callback = callback;
	}

	/**
	 * Only redraws; the callback is not notified.
	 */
	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		this.longClickListener = l;
	}

}
