package net.soldavia.handwrite.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.sql.SQLException;
import java.util.List;

import net.soldavia.handwrite.db.DatabaseHelper;
import net.soldavia.handwrite.db.PadDaoImpl;
import net.soldavia.handwrite.db.ScribblingPad;

/**
 * Manages rating dialog display logic based on user behavior thresholds.
 */
public class RatingDialogManager {
    /**
     * These are the thresholds for shouldShowDialog. The second "Not Now" sets the hard-limit
     * flag, which then keeps the dialog hidden at every opening count.
     */
    private static final int MIN_OPENINGS = 15;
    private static final int MIN_DOCUMENTS = 5;
    private static final int MAX_NOT_NOW_DISMISSALS = 2;
    private static final int HARD_LIMIT_OPENINGS = 100;

    /**
     * Increment the app opening count.
     *
     * @param context the application context
     */
    public static void incrementOpeningCount(Context context) {
        int openings = PrefHandler.getAppOpenings(context);
        PrefHandler.setAppOpenings(openings + 1, context);
    }

    /**
     * Reset opening and dismissal counts (for testing).
     *
     * @param context the application context
     */
    public static void resetForTesting(Context context) {
        PrefHandler.setAppOpenings(0, context);
        PrefHandler.setNotNowDismissals(0, context);
        PrefHandler.setRatingDialogHardLimit(false, context);
    }

    /**
     * Force show dialog for testing by setting appropriate values.
     *
     * @param context the application context
     */
    public static void forceShowForTesting(Context context) {
        // This sets openings to 16, one past MIN_OPENINGS. The dialog still needs at least 5
        // non-deleted documents before it shows.
        PrefHandler.setAppOpenings(MIN_OPENINGS + 1, context);
        PrefHandler.setNotNowDismissals(0, context);
        PrefHandler.setRatingDialogHardLimit(false, context);
    }

    /**
     * Check if the rating dialog should be shown.
     * Returns true when:
     * - App opened ≥15 times AND ≥5 documents exist
     * - User dismissed <2 times OR opened ≥100 times
     * - Hard limit flag not set (at any opening count)
     *
     * @param context         the application context
     * @param databaseHelper  the database helper (can be null)
     * @return true if dialog should be shown
     */
    public static boolean shouldShowDialog(Context context, DatabaseHelper databaseHelper) {
        // Openings are checked first, so the database is only queried once at least 15 openings
        // are recorded.
        int openings = PrefHandler.getAppOpenings(context);

        // Check minimum openings threshold
        if (openings < MIN_OPENINGS) {
            return false;
        }

        // Check minimum documents threshold
        int documentCount = getDocumentCount(databaseHelper);
        if (documentCount < MIN_DOCUMENTS) {
            return false;
        }

        // Check hard limit (permanent dismissal or rating, at any opening count)
        if (PrefHandler.isRatingDialogHardLimit(context)) {
            return false;
        }

        // Check dismissal limit
        int dismissals = PrefHandler.getNotNowDismissals(context);
        // The two checks split at 100 openings. Below 100, two or more dismissals hide the dialog;
        // from 100 on, only the hard-limit flag does. For example, 120 openings with 2 dismissals
        // and the flag unset would show it again.
        if (dismissals >= MAX_NOT_NOW_DISMISSALS && openings < HARD_LIMIT_OPENINGS) {
            return false;
        }

        return true;
    }

    /**
     * Handle "Rate Now" button click - open Play Store.
     *
     * @param context the application context
     */
    public static void onRateNowClicked(Context context) {
        // The flag is saved before launching, so it persists even if no activity can open either
        // link.
        PrefHandler.setRatingDialogHardLimit(true, context);

        String packageName = context.getPackageName();
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Fallback to browser
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
            // This second launch is not caught. If nothing handles the web link either,
            // ActivityNotFoundException reaches the caller.
            context.startActivity(intent);
        }
    }

    /**
     * Handle "Not Now" button click - increment dismissal counter.
     *
     * @param context the application context
     */
    public static void onNotNowClicked(Context context) {
        // The count keeps rising on further clicks, and the flag is set again on every click from
        // the second one on.
        int dismissals = PrefHandler.getNotNowDismissals(context);
        dismissals++;
        PrefHandler.setNotNowDismissals(dismissals, context);

        // If this is the 2nd dismissal, set hard limit
        if (dismissals >= MAX_NOT_NOW_DISMISSALS) {
            PrefHandler.setRatingDialogHardLimit(true, context);
        }
    }

    /**
     * Handle "Send Feedback" button click - open email client.
     *
     * @param context      the application context
     * @param feedbackText the feedback text to pre-fill (can be null or empty)
     */
    public static void onSendFeedbackClicked(Context context, String feedbackText) {
        // Blank or whitespace-only text is replaced by a default body; any other text is sent
        // trimmed.
        String emailBody = (feedbackText != null && !feedbackText.trim().isEmpty())
                ? feedbackText.trim()
                : "I'd like to provide feedback about HandWrite Pro:\n\n";

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@feedback.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "HandWrite Pro Feedback");
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
        try {
            context.startActivity(emailIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            // No email client available
            android.util.Log.e(RatingDialogManager.class.getName(), "No email client found", ex);
        }
    }

    /**
     * Get the document count from the database.
     *
     * @param databaseHelper the database helper (can be null)
     * @return the number of documents, or 0 if helper is null
     */
    private static int getDocumentCount(DatabaseHelper databaseHelper) {
        // Every failure path returns 0, which is below MIN_DOCUMENTS, so an unreadable database
        // keeps the dialog hidden.
        if (databaseHelper == null) {
            return 0;
        }

        try {
            PadDaoImpl padDao = databaseHelper.getDao();
            if (padDao == null) {
                return 0;
            }

            // Counts documents by loading the full list of non-deleted pads.
            List<ScribblingPad> pads = padDao.findAllNotDeleted();
            return pads != null ? pads.size() : 0;
        } catch (SQLException e) {
            android.util.Log.e(RatingDialogManager.class.getName(), "Error counting documents", e);
            return 0;
        }
    }

    /**
     * Check if the hard limit has been reached.
     *
     * @param context the application context
     * @return true if hard limit is reached
     */
    public static boolean isHardLimitSet(Context context) {
        return PrefHandler.isRatingDialogHardLimit(context);
    }

    /**
     * Get the current dismissal count.
     *
     * @param context the application context
     * @return the number of "Not Now" dismissals
     */
    public static int getCurrentDismissals(Context context) {
        return PrefHandler.getNotNowDismissals(context);
    }

    /**
     * Get the current opening count.
     *
     * @param context the application context
     * @return the number of app openings
     */
    public static int getCurrentOpenings(Context context) {
        return PrefHandler.getAppOpenings(context);
    }
}
