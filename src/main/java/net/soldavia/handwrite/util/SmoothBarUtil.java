/*
 * Connects a four-step seek bar to a DrawView's post-processing filters and mirrors the chosen
 * level in a text view. initSmoothBar, which must run after construction before the bar has any
 * effect, labels the bar from smoothers and installs a listener. Each progress change first clears
 * all filters and then, for levels 1 to 3, adds one PathSimplifier whose two arguments both equal
 * the level, so filters never pile up; level 0 leaves the list empty.
 */
package net.soldavia.handwrite.util;

import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pen.stroke.PathSimplifier;

import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.tools.widgets.SeekbarWithIntervals;

/**
 * The type Smooth bar util.
 */
public class SmoothBarUtil {

    /**
     * Each entry becomes one interval label, and the values 0 to 3 match the cases in the
     * listener's switch.
     */
    public static final int[] smoothers = { 0, 1, 2, 3 };

    private final DrawView drawView;

    private final SeekbarWithIntervals smoothBar;

    private final TextView smoothText;

    /**
     * Instantiates a new Smooth bar util.
     *
     * @param smoothText the smooth text
     * @param smoothBar  the smooth bar
     * @param drawView   the draw view
     */
    public SmoothBarUtil(final TextView smoothText, final SeekbarWithIntervals smoothBar, final DrawView drawView) {
		this.drawView = drawView;
		this.smoothBar = smoothBar;
		this.smoothText = smoothText;
	}

	/**
	 * Init smooth bar.
	 */
	public void initSmoothBar() {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < smoothers.length; i++) {
			values.add(Integer.toString(smoothers[i]));
		}
		smoothBar.setIntervals(values);
		smoothBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int smoothlevel, boolean arg2) {
				// Clearing first keeps at most one filter active, e.g. moving from 3 to 1 drops
				// the (3, 3) simplifier before the (1, 1) one is added.
				drawView.clearPostProcessingFilters();
				switch (smoothlevel) {
				case 0:
					break;
				case 1:
					drawView.addPostProcessingFilter(new PathSimplifier(1, 1));
					break;
				case 2:
					drawView.addPostProcessingFilter(new PathSimplifier(2, 2));
					break;
				case 3:
					drawView.addPostProcessingFilter(new PathSimplifier(3, 3));
					break;
				}
				setSmoothTextValues();
			}
		});
		// Sets the label once at setup so it shows the starting progress before the user moves the
		// bar.
		setSmoothTextValues();
	}


	/**
	 * Sets smooth text values.
	 */
	protected void setSmoothTextValues() {
		// Shows the raw progress index; because each smoothers value equals its index, this
		// matches the interval label.
		smoothText.setText(Integer.toString(smoothBar.getProgress()));		
	}
}
