/*
 * Inspects MotionEvent pointers by tool type and pressure, and forwards two raw action codes to a
 * SpecialEventListener. detectEraser returns true on the first stylus pointer, or on the first
 * other pointer whose pressure is under the threshold. Only the pressure case also sets
 * eraserDetected, and no method here resets it.
 */
package app.drawing;

import android.content.Context;
import android.view.MotionEvent;

import net.soldavia.scribmasterlib.SpecialEventListener;

public class EraserDetector {
    private boolean eraserDetected;

    /**
     * Starts at 0.4 on every device; the tablet-based value from defaultPressureThreshold applies
     * only once it is passed to setPressureThreshold.
     */
    private float pressureThreshold = 0.4f;

    public static float defaultPressureThreshold(Context context) {
        if (isTablet(context)) {
            return 0.4f;
        } else {
            return 0.6f;
        }
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(BoolResIds.resId);
    }

    public void dispatchEraserKey(MotionEvent event, SpecialEventListener listener) {
        // stylus button press and release action codes
        if (event.getActionMasked() == 211) {
            listener.onEraserKeyPressed();
        } else if (event.getActionMasked() == 212) {
            listener.onEraserKeyReleased();
        }
    }

    public boolean isEraserDetected() {
        return this.eraserDetected;
    }

    public boolean detectEraser(MotionEvent event) {
        boolean eraserDetect = false;
        for (int i = 0; i < event.getPointerCount(); ++i) {
            try {
                if (event.getToolType(i) == MotionEvent.TOOL_TYPE_STYLUS) {
                    eraserDetect = true;
                    break;
                } else {
                    float pressure = event.getPressure(i);
                    // Example: at the 0.4 default, a finger pointer reporting 0.3 takes this
                    // branch, while one reporting 0.5 moves the scan on to the next pointer.
                    if (pressure < pressureThreshold) {
                        eraserDetected = true;
                        eraserDetect = true;
                        break;
                    }
                }
            } catch (Throwable throwable) {
                // skip pointers that cannot be queried
            }
        }
        return eraserDetect;
    }

    public void setPressureThreshold(float pressureThreshold) {
        this.pressureThreshold = pressureThreshold;
    }
}
