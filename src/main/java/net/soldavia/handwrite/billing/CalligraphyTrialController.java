/*
 * Gates the calligraphy pen styles behind a free trial by comparing a stroke counter, kept in the
 * default shared preferences, with a fixed limit. Any premium state reported by
 * PurchasedItemsChecker skips the counter entirely. Callers check canUseCalligraphy or
 * isLimitReached before a stroke and call incrementStrokeCount after one.
 */
package net.soldavia.handwrite.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.soldavia.scribmasterlib.primitives.PenStyle;

public class CalligraphyTrialController {

    public static final String PREF_CALLIGRAPHY_STROKE_COUNT = "calligraphy_stroke_count";
    /**
     * With 50, the fiftieth stroke still passes canUseCalligraphy because the count is 49 before
     * it; after that stroke the count is 50 and the check fails.
     */
    private static final int FREE_STROKE_LIMIT = 50;
    /**
     * Static, so every controller instance shares one lock around the read-increment-write of the
     * counter.
     */
    private static final Object COUNTER_LOCK = new Object();

    private final Context context;
    private final PurchasedItemsChecker purchasedItemsChecker;

    public CalligraphyTrialController(Context context, PurchasedItemsChecker purchasedItemsChecker) {
        this.context = context;
        this.purchasedItemsChecker = purchasedItemsChecker;
    }

    public static boolean isCalligraphyPen(PenStyle penStyle) {
        return penStyle == PenStyle.DRAW_ART2 || penStyle == PenStyle.DRAW_ART;
    }

    public boolean canUseCalligraphy() {
        if (purchasedItemsChecker.hasPremium()) {
            return true;
        }
        return getStrokeCount() < FREE_STROKE_LIMIT;
    }

    public void incrementStrokeCount() {
        if (purchasedItemsChecker.hasPremium()) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        synchronized (COUNTER_LOCK) {
            int count = prefs.getInt(PREF_CALLIGRAPHY_STROKE_COUNT, 0);
            // commit writes synchronously, so the new count is stored before the lock is released
            // and the next increment reads it.
            prefs.edit().putInt(PREF_CALLIGRAPHY_STROKE_COUNT, count + 1).commit();
        }
    }

    public boolean isLimitReached() {
        if (purchasedItemsChecker.hasPremium()) {
            return false;
        }
        return getStrokeCount() >= FREE_STROKE_LIMIT;
    }

    public int getRemainingStrokes() {
        if (purchasedItemsChecker.hasPremium()) {
            // -1 means unlimited for premium users, which keeps it distinct from 0, meaning the
            // trial is used up.
            return -1;
        }
        // Clamped at 0, so a count above the limit, e.g. 53, yields 0 rather than -3.
        return Math.max(0, FREE_STROKE_LIMIT - getStrokeCount());
    }

    private int getStrokeCount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(PREF_CALLIGRAPHY_STROKE_COUNT, 0);
    }
}
