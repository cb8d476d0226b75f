/*
 * Rescales raw stylus pressure against a slowly adapting min and max. normalize tracks the
 * extremes within a sample window. When a window ends, it moves each bound 10% toward that
 * window's extreme and saves both bounds. Windows last 100 samples on a first run and grow by 1.5x
 * per window, up to 1000.
 */
package app.drawing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stylus pressure is normalized to values between 0 and 1. This class keeps
 * track of min and max values and computes the normalized pressure value.
 */
public class PressureNormalizer {

    private final Context context;

    private float pressureMin = 0f;
    private float pressureMax = 1f;

    private int sampleWindow = 1000;
    private int samplesRemaining = 1000;

    private float windowMin = 1;
    private float windowMax = 0f;

    public PressureNormalizer(Context context) {
        this.context = context;
        loadSettings();
    }

    public float normalize(float pressure) {
        if (pressure < this.windowMin) {
            this.windowMin = pressure;
        }
        if (pressure > this.windowMax) {
            this.windowMax = pressure;
        }

        --this.samplesRemaining;

        if (this.samplesRemaining == 0) {
            // Example: a min of 0.2 and a window low of 0.1 give 0.9 * 0.2 + 0.1 * 0.1 = 0.19.
            this.pressureMin = 0.9f * this.pressureMin + 0.1f * this.windowMin;
            this.pressureMax = 0.9f * this.pressureMax + 0.1f * this.windowMax;
            // Resets to an inverted range (min 1, max 0), so the first sample of the next window
            // sets both extremes.
            this.windowMin = 1;
            this.windowMax = 0f;

            if (this.sampleWindow < 1000) {
                // The compound assignment truncates the float product back to int: 100, 150, 225,
                // 337, 505, 757, then 1135, which is capped at 1000.
                this.sampleWindow *= 1.5f;
                if (this.sampleWindow > 1000) {
                    this.sampleWindow = 1000;
                }
            }

            this.samplesRemaining = this.sampleWindow;
            saveSettings();
        }
        // The result is not clamped. With bounds 0.2 and 0.9, a pressure of 0.55 gives 0.5, while
        // 0.1 gives about -0.14.
        return (pressure - this.pressureMin)
                / (this.pressureMax - this.pressureMin);
    }

    public void loadSettings() {
        SharedPreferences settings = context.getSharedPreferences(
                "noteshareprefs", Context.MODE_MULTI_PROCESS);
        this.pressureMin = settings.getFloat("pressureMin", 0.2f);
        this.pressureMax = settings.getFloat("pressureMax", 0.9f);
        // firstRun stays true until saveSettings runs at the end of the first window, so until
        // then each load restarts with 100-sample windows.
        boolean firstRun = settings.getBoolean("firstRun", true);
        applyFirstRun(firstRun);
    }

    public void saveSettings() {
        SharedPreferences settings = context.getSharedPreferences(
                "noteshareprefs", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("firstRun", false);
        editor.putFloat("pressureMin", this.pressureMin);
        editor.putFloat("pressureMax", this.pressureMax);
        // commit writes synchronously on the calling thread, which here is inside normalize at
        // each window end.
        editor.commit();
    }

    public void applyFirstRun(boolean firstRun) {
        if (firstRun) {
            this.sampleWindow = 100;
            this.samplesRemaining = 100;
        }
    }
}
