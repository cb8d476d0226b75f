/*
 * Holds one layout resource id as a fixed int constant.
 */
package app.resids;

public abstract class LayoutResIds {
    public static final int resId = 2130968764;
}
