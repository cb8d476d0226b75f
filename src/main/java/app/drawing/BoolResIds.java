/*
 * Holds the resource id of the is_tablet boolean, read by EraserDetector.isTablet.
 */
package app.drawing;

import net.soldavia.handwrite.R;

public abstract class BoolResIds {
    public static final int resId = R.bool.is_tablet;
}
