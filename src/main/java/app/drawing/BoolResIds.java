package app.drawing;

public abstract class BoolResIds {
    /**
     * A compile-time constant, so every caller inlines this value when compiled.
     */
    public static final int resId = 2131034118;
}
