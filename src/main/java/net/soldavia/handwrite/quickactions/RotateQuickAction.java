/*
 * Offers a popup that rotates the draw view's current selection to an absolute angle. A 16-step
 * seek bar only writes a preset angle into the text field. The apply button reads that field,
 * reduces it with normalizeDegrees, and rotates the selection by the difference from the last
 * applied angle held in previous. An entry that cannot be parsed restores the field to the last
 * applied angle without rotating.
 */
package net.soldavia.handwrite.quickactions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import net.soldavia.handwrite.R;
import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.tools.quickaction.QuickActionWindow;

public class RotateQuickAction extends QuickActionWindow {
    protected static final int STEPS = 16;
    /**
     * 360 / 16 gives 22.5 degrees per bar step.
     */
    protected static final float STEPSIZE = 360F / STEPS;
    protected DrawView drawView;
    protected Context context;
    protected SeekBar rotateBar = null;
    protected EditText degreeText = null;
    protected Button apply = null;
    protected View root;
    /**
     * Angle last applied through the apply button, starting at 0; each rotation request is
     * relative to it.
     */
    protected float previous = 0.0f;

    public RotateQuickAction(Context context, DrawView drawView) {
        super(R.layout.popup, context);
        this.drawView = drawView;
        this.context = context;
        init();
    }

    /**
     * Java's % keeps the sign of the dividend, so 370 becomes 10, -370 becomes -10 and 360 becomes
     * 0; results lie strictly between -360 and 360.
     */
    public static float normalizeDegrees(float degrees) {
        return degrees % 360;
    }

    protected void init() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        root = (ViewGroup) inflater.inflate(R.layout.rotate, null);
        rotateBar = (SeekBar) root.findViewById(R.id.rotateBar);
        degreeText = (EditText) root.findViewById(R.id.degreeText);
        degreeText.setText("0.0");
        apply = (Button) root.findViewById(R.id.applyButton);
        apply.setOnClickListener(view -> {
            float degrees = 0.0f;
            try {
                degrees = Float.parseFloat(degreeText.getText().toString());
            } catch (Throwable e) {
                degreeText.setText(Float.toString(previous));
                return;
            }
            degrees = normalizeDegrees(degrees);
            // Example: with previous at 30 and 90 entered, the selection turns by 60 and previous
            // becomes 90.
            float angleDiff = degrees - previous;
            previous = degrees;
            drawView.rotateSelection(angleDiff);
            degreeText.setText(Float.toString(degrees));
        });
        rotateBar.setMax(STEPS);
        // The midpoint 8 stands for 0 degrees, so the bar spans -180 to 180.
        rotateBar.setProgress(STEPS / 2);
        rotateBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Progress 0 gives -180.0, 9 gives 22.5 and 16 gives 180.0; only the text
                        // changes until apply is pressed.
                        degreeText.setText(Float.toString((float) (progress -
                                (STEPS / 2)) * STEPSIZE));

                    }
                });

        mTrack.addView(root, mInsertPos);
    }
}
