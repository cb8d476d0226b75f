/*
 * Shows a color-picker popup with a tab of recent colors and an HSV mixer tab, plus two mirrored
 * alpha bars and a pipette button. The current color lives in currentColorHsv together with
 * alphaBar's progress, and getColor combines them into ARGB. Touches on the hue strip or the
 * saturation/value square update the HSV values. moveCursor and moveTarget then reposition the
 * markers and notify the listener, except while the constructor runs. On dismiss, a color not yet
 * among the recent ones is written to the next recent slot in round-robin order and persisted
 * through PrefHandler.
 */
package net.soldavia.handwrite.quickactions;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.google.android.material.button.MaterialButton;

import net.soldavia.handwrite.R;
import net.soldavia.handwrite.util.PrefHandler;
import net.soldavia.handwrite.widgets.HsvView;
import net.soldavia.handwrite.widgets.PenWidthView;
import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.DrawingConstants.FormMode;
import net.soldavia.tools.quickaction.QuickActionWindow;
import net.soldavia.tools.widgets.ColorButton;
import net.soldavia.tools.widgets.SeekbarWithIntervals;

/**
 * A popup window to pick a color: recent colors, an HSV color mixer, alpha
 * sliders and a pipette button.
 */
public class ColorPickerQuickAction extends QuickActionWindow
{

	protected final View viewHue;
	protected final HsvView viewSatVal;
	protected final ImageView viewCursor;
	protected final ImageView viewTarget;
	protected final View hsvCard;
	protected final View hueCard;

	final ViewGroup colorPickerContainer;
	final ViewGroup colorsContainer;
	final MaterialButton paletteButton;
	final MaterialButton mixerButton;
	final MaterialButton pipetteButton;

	protected SeekbarWithIntervals widthBar = null;

	protected final SeekBar alphaBar;

	protected final SeekBar alphaBar2;

	/**
	 * Hue in degrees in [0, 360), then saturation and value in [0, 1], the layout Color.HSVToColor
	 * and Color.colorToHSV use.
	 */
	float[] currentColorHsv = new float[3];

	View v;

	public static interface OnColorListener
	{
		public void onChangeColor(ColorPickerQuickAction colorPickerWindow,
				int color);

		/**
		 * @param colorPickerWindow
		 * @param alpha
		 *            (0-255)
		 */

		public void onChangeAlpha(ColorPickerQuickAction colorPickerWindow,
				int alpha);

	}

	/**
	 * Five recent slots; index i here matches the preference slot i read and written through
	 * PrefHandler.
	 */
	final static int[] colorButtonIds = new int[] { R.id.recent1, R.id.recent2,
			R.id.recent3, R.id.recent4, R.id.recent5 };

	protected ColorButton[] recentColors = new ColorButton[colorButtonIds.length];

	protected PenWidthView penView;
	protected final Context c;

	protected final OnColorListener listener;
	/**
	 * Counts up without bound and is always used modulo recentColors.length to pick the next slot
	 * to overwrite.
	 */
	protected int lastRecentColor = 0;

	/**
	 * Keeps moveCursor and moveTarget from calling the listener while the constructor applies the
	 * initial color.
	 */
	protected boolean inConstructor = true;

	private DrawView drawView;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context
	 */
	public ColorPickerQuickAction(Context context, final DrawView drawView, int initialColor, final OnColorListener listener)
	{
		super(R.layout.popup, context);

		this.c = context;
		this.drawView = drawView;
		this.listener = listener;

		v = mInflater.inflate(R.layout.colorpicker, null);

		viewHue = v.findViewById(R.id.viewHue);
		viewSatVal = (HsvView) v.findViewById(R.id.viewSatBri);
		viewCursor = (ImageView) v.findViewById(R.id.cursor);
		viewTarget = (ImageView) v.findViewById(R.id.target);
		hsvCard = v.findViewById(R.id.hsvCard);
		hueCard = v.findViewById(R.id.hueCard);

		colorPickerContainer = (ViewGroup) v.findViewById(R.id.colorPickerContainer);
		colorsContainer = (ViewGroup) v.findViewById(R.id.colorsContainer);

		paletteButton = (MaterialButton) v.findViewById(R.id.paletteButton);
		mixerButton = (MaterialButton) v.findViewById(R.id.mixerButton);
		paletteButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v2)
			{
				refreshTabs();
			}
		});
		mixerButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v2)
			{
				refreshTabs();
			}
		});
		pipetteButton = (MaterialButton) v.findViewById(R.id.pipetteButton);
		pipetteButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v2)
			{
				// Switches the draw view to pipette mode and closes the popup, so the color is
				// then picked from the drawing.
				drawView.setFormMode(FormMode.PIPETTE);
				ColorPickerQuickAction.this.dismiss();
			}
		});


		alphaBar = (SeekBar) v.findViewById(R.id.alphaBar);
		alphaBar2 = (SeekBar) v.findViewById(R.id.alphaBar2);

		viewSatVal.setHue(getHue());

		viewHue.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_UP)
				{

					float y = event.getY();
					if (y < 0.f)
					{
						y = 0.f;
					}
					if (y > viewHue.getMeasuredHeight())
					{
						// Touches below the strip are clamped to just under its height. Mapping:
						// hue = 360 − 360·y/height, so on a 360 px strip, y = 90 gives hue 270.
						y = viewHue.getMeasuredHeight() - 0.001f; // to avoid
																	// hue being
																	// 360 =
																	// 0
					}
					float hue = 360.f - 360.f
							/ viewHue.getMeasuredHeight()
							* y;

					// A touch at the very top (y = 0) gives 360, which is folded to 0 because hue
					// 360 is outside the HSV range.
					if (hue == 360.f)
					{
						hue = 0.f;
					}

					setHue(hue);

					viewSatVal.setHue(getHue());

					moveCursor();

					return true;
				}
				return false;
			}
		});

		viewSatVal.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				if (event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_UP)
				{

					float x = event.getX();
					float y = event.getY();

					if (x < 0.f)
					{
						x = 0.f;
					}
					if (x > viewSatVal.getMeasuredWidth())
					{
						x = viewSatVal.getMeasuredWidth();
					}
					if (y < 0.f)
					{
						y = 0.f;
					}
					if (y > viewSatVal.getMeasuredHeight())
					{
						y = viewSatVal.getMeasuredHeight();
					}

					// Saturation grows left to right and value falls top to bottom. On a 200 × 100
					// square, x = 50 and y = 25 give sat 0.25 and val 0.75.
					setSat(1.f / viewSatVal.getMeasuredWidth() * x);
					setVal(1.f - (1.f / viewSatVal
							.getMeasuredHeight() * y));

					moveTarget();

					return true;
				}
				return false;
			}

		});

		final ColorPickerQuickAction instance = this;

		alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				// Setting the other bar's progress re-enters that bar's listener. This flag makes
				// the nested call skip, so alpha is reported once per change and the two bars
				// cannot loop. Progress 50 reports alpha 127 (50 × 2.55 = 127.5, truncated).
				if (!dontChangeProgress)
				{
					dontChangeProgress = true;
					listener.onChangeAlpha(instance, (int) (progress * 2.55f));
					alphaBar2.setProgress(progress);
				}
				dontChangeProgress = false;

			}

		});
		alphaBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				if (!dontChangeProgress)
				{
					dontChangeProgress = true;
					listener.onChangeAlpha(instance, (int) (progress * 2.55f));
					alphaBar.setProgress(progress);
				}
				dontChangeProgress = false;

			}

		});



		ColorButton.ToolCallback callback = new ColorButton.ToolCallback() {
			@Override public void setColor(ColorButton colorButton, int color) {
				instance.setColor(color);
			}
		};
		for (int i = 0; i < recentColors.length; i++)
		{
			recentColors[i] = (ColorButton) v.findViewById(colorButtonIds[i]);
			Integer color = PrefHandler.getRecentColor(i, context);
			// A null value means the slot was never stored, so the button keeps its layout
			// visibility.
			if (color != null)
			{
				recentColors[i].setColor(color);
				recentColors[i].setVisibility(View.VISIBLE);
				// Ends one past the highest stored slot; e.g. stored slots 0–2 leave it at 3, so
				// the next new color goes to slot 3.
				lastRecentColor = i + 1;
			}
		}

		mTrack.addView(v, mInsertPos);

		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{

			@Override
			public void onDismiss()
			{
				// Only unseen colors are recorded. With five slots and lastRecentColor at 7, the
				// color overwrites slot 2.
				if (!colorAlreadyInRecent(getColor()))
				{
					recentColors[lastRecentColor % recentColors.length]
							.setColor(getColor());
					recentColors[lastRecentColor % recentColors.length]
							.setVisibility(View.VISIBLE);
					PrefHandler.setRecentColor(lastRecentColor % recentColors.length, getColor(), context);
					lastRecentColor++;
				}
			}

		});
		ColorButton.applyRecursively(mTrack, new ColorButton.ViewAction() {
			@Override public void apply(View o) {
				if (o instanceof ColorButton) {
					final ColorButton colorButton = (ColorButton) o;
					colorButton.setCallback(callback);
				}
			}
		});
		// Runs while inConstructor is still true, so no onChangeColor is sent. The markers may be
		// placed with zero measurements here; refreshTabs repositions them after layout.
		setColor(initialColor);

		inConstructor = false;
	}

	public boolean colorAlreadyInRecent(int color)
	{
		for (ColorButton recentColorButton : recentColors)
		{
			// Compares full ARGB values, so the same RGB with a different alpha counts as a new
			// color.
			if (recentColorButton.getColor() == color)
			{
				return true;
			}
		}
		return false;
	}

	protected boolean dontChangeProgress = false;

	private float getHue()
	{
		return currentColorHsv[0];
	}

	private float getSat()
	{
		return currentColorHsv[1];
	}

	private float getVal()
	{
		return currentColorHsv[2];
	}

	private void setHue(float hue)
	{
		currentColorHsv[0] = hue;
	}

	private void setSat(float sat)
	{
		currentColorHsv[1] = sat;
	}

	private void setVal(float val)
	{
		currentColorHsv[2] = val;
	}

	public int getColor()
	{
		int rgb = Color.HSVToColor(currentColorHsv);
		// Alpha bar progress runs 0–100 and is scaled by 2.55 with rounding, so 100 gives 255.
		// This does not always reproduce the input alpha: 200 is set as progress 78 and returns as
		// 199.
		return Color.argb(Math.round((float) alphaBar.getProgress() * 2.55f),
				Color.red(rgb), Color.green(rgb), Color.blue(rgb));
	}

	protected void moveCursor()
	{
		// Inverse of the hue touch mapping. Hue 0 would land at the bottom edge and is moved to
		// the top, matching the touch handler's fold of 360 to 0.
		float y = viewHue.getMeasuredHeight() - (getHue()
				* viewHue.getMeasuredHeight() / 360.f);

		if (y == viewHue.getMeasuredHeight())
		{
			y = 0.f;
		}

		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewCursor
				.getLayoutParams();
		// Adds the card's and the strip's offsets so the cursor margin lines up with the strip
		// inside its card.
		int left = hueCard.getLeft() + viewHue.getLeft();
		int top = hueCard.getTop() + viewHue.getTop();
		layoutParams.leftMargin = left;
		// Subtracts half the cursor height so the cursor is centered on the hue position.
		layoutParams.topMargin = (int) (top + y
				- Math.floor(viewCursor.getMeasuredHeight() / 2));
		viewCursor.setLayoutParams(layoutParams);
		viewCursor.invalidate();

		if (!inConstructor) {
			listener.onChangeColor(ColorPickerQuickAction.this, getColor());
		}
	}

	protected void moveTarget()
	{
		float x = getSat() * viewSatVal.getMeasuredWidth();
		float y = (1.f - getVal()) * viewSatVal.getMeasuredHeight();

		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewTarget
				.getLayoutParams();
		int left = hsvCard.getLeft() + viewSatVal.getLeft();
		int top = hsvCard.getTop() + viewSatVal.getTop();
		// Subtracts half the target size so the target is centered on the saturation/value point.
		layoutParams.leftMargin = (int) (left + x
				- Math.floor(viewTarget.getMeasuredWidth() / 2));
		layoutParams.topMargin = (int) (top + y
				- Math.floor(viewTarget.getMeasuredHeight() / 2));
		viewTarget.setLayoutParams(layoutParams);
		viewTarget.invalidate();

		if (!inConstructor) {
			listener.onChangeColor(ColorPickerQuickAction.this, getColor());
		}
	}

	/**
	 * Sizes the popup window to the measured width of its content.
	 */
	@Override
	protected void preShow()
	{
		super.preShow();

		// An UNSPECIFIED measure gives the content's natural width, which then fixes the popup
		// width.
		mRootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		rootWidth = mRootView.getMeasuredWidth();
		mWindow.setWidth(rootWidth);
	}

	public void refreshTabs() {
		// Both tab buttons call this method, and the mixer button's checked state alone decides
		// which container is shown.
		if (mixerButton.isChecked()) {
			colorPickerContainer.setVisibility(View.VISIBLE);
			colorsContainer.setVisibility(View.GONE);
			// Posted so the positioning runs after the newly visible mixer has been laid out and
			// its views have nonzero measurements.
			colorPickerContainer.post(new Runnable() {
				@Override public void run() {
					viewSatVal.setHue(getHue());
					moveCursor();
					moveTarget();
				}
			});
		} else {
			colorPickerContainer.setVisibility(View.GONE);
			colorsContainer.setVisibility(View.VISIBLE);
		}
	}

	public void setColor(int color) {
		// Alpha 0–255 becomes progress 0–100 by truncation. If the progress changes, alphaBar's
		// listener reports onChangeAlpha and syncs alphaBar2, even during the constructor, because
		// only the marker methods check inConstructor.
		alphaBar.setProgress((int) (Color.alpha(color) / 2.55f));
		Color.colorToHSV(color, currentColorHsv);
		viewSatVal.setHue(getHue());
		moveCursor();
		moveTarget();
	}
}
