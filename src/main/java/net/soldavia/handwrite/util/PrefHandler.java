/*
 * Static getters and setters map each app setting to a fixed key in the preference file named by
 * PREFS_NAME, and every setter writes through edit().apply(), so the in-memory value changes at
 * once while the disk write is queued in the background. Settings kept per pen, per fill pointer
 * or per recent-color slot build their key by appending an int to a base key, so each index has
 * its own independent entry. Enum settings are stored as their toString() text and turned back
 * into constants by fromName or fromString on read, with a default constant's text used when the
 * key is absent. The checkstylus flag alone goes through getGlobalPrefs, which opens the same file
 * in multi-process mode.
 */
package net.soldavia.handwrite.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import net.soldavia.scribmasterlib.DrawingConstants.FormMode;
import net.soldavia.scribmasterlib.page.PageParameter.Orientation;
import net.soldavia.scribmasterlib.page.PageParameter.PageSize;
import net.soldavia.scribmasterlib.page.PageParameter.PageType;
import net.soldavia.scribmasterlib.primitives.PenStyle;

/**
 * The type Pref handler.
 */
public class PrefHandler {
    /**
     * File name used by both getPrefs and getGlobalPrefs, so both see one shared set of keys.
     */
    public static final String PREFS_NAME = "handwriteprefs";

    public static final String HINT_PREFS_NAME = "handwritehintprefs";

    public static int getVersion(Context context) {
        // Returns 0 until setVersion has stored a value.
        return getPrefs(context).getInt("version", 0);
    }

    public static void setVersion(int version, Context context) {
        getPrefs(context).edit().putInt("version", version).apply();
    }

    public static boolean getAskedForPen(Context context) {
        return getPrefs(context).getBoolean("askedforpen", false);
    }
    
    public static int getVersionForUser(String user, Context context) {
        // The key is "version." followed by the user string, e.g. user "u1" gives "version.u1"; -1
        // comes back for a user with no stored version, which keeps it apart from a stored 0.
        return getPrefs(context).getInt("version." + user, -1);
    }

    public static void setVersionForUser(String user, int lastUserVersion, Context context) {
        getPrefs(context).edit().putInt("version." + user, lastUserVersion).apply();
    }

    public static void setAskedForPen(boolean asked, Context context) {
        getPrefs(context).edit().putBoolean("askedforpen", asked).apply();
    }

    public static String getLastError(Context context) {
        // String getters in this class default to empty text rather than null when the key was
        // never written.
        return getPrefs(context).getString("lasterror", "");
    }

    public static void setLastError(String lastError, Context context) {
        getPrefs(context).edit().putString("lasterror", lastError).apply();
    }

    public static String getStoragePath(Context context) {
        return getPrefs(context).getString("storage", "");
    }

    /**
     * Set storage path.
     *
     * @param path    absolute path as a string
     * @param context the application context
     */
    public static void setStoragePath(String path, Context context) {
        // The path is stored as given with no checks; StorageMigrationManager.migrateLegacyData
        // calls this with empty text once its copy has succeeded.
        getPrefs(context).edit().putString("storage", path).apply();
    }

    public static String getStorageUri(Context context) {
        return getPrefs(context).getString("storage_uri", "");
    }

    public static void setStorageUri(String uri, Context context) {
        getPrefs(context).edit().putString("storage_uri", uri).apply();
    }

    public static String getAutosave(Context context) {
        return getPrefs(context).getString("autosave", "");
    }

    public static void setAutosave(String autosave, Context context) {
        getPrefs(context).edit().putString("autosave", autosave).apply();
    }

    public static String getDeviceId(Context context) {
        return getPrefs(context).getString("deviceid", "");
    }

    public static void setDeviceId(String deviceid, Context context) {
        getPrefs(context).edit().putString("deviceid", deviceid).apply();
    }

    public static boolean getTutorialDeleted(Context context) {
        return getPrefs(context).getBoolean("tutorialDeleted", false);
    }

    public static int getAppOpenings(Context context) {
        // Read-modify-write counter: RatingDialogManager.incrementOpeningCount reads this value
        // and stores it plus one, and shouldShowDialog compares it with its opening thresholds.
        return getPrefs(context).getInt("app_openings", 0);
    }

    public static void setAppOpenings(int openings, Context context) {
        getPrefs(context).edit().putInt("app_openings", openings).apply();
    }

    public static int getNotNowDismissals(Context context) {
        return getPrefs(context).getInt("rating_not_now_dismissals", 0);
    }

    public static void setNotNowDismissals(int dismissals, Context context) {
        getPrefs(context).edit().putInt("rating_not_now_dismissals", dismissals).apply();
    }

    public static boolean isRatingDialogHardLimit(Context context) {
        // Once true, RatingDialogManager.shouldShowDialog returns false at any opening count;
        // onRateNowClicked sets it, as does onNotNowClicked on the second dismissal.
        return getPrefs(context).getBoolean("rating_hard_limit", false);
    }

    public static void setRatingDialogHardLimit(boolean hardLimit, Context context) {
        getPrefs(context).edit().putBoolean("rating_hard_limit", hardLimit).apply();
    }

    public static void setTutorialDeleted(boolean tutorialDeleted, Context context) {
        getPrefs(context).edit().putBoolean("tutorialDeleted", tutorialDeleted).apply();
    }

    public static boolean getShowHelp(Context context) {
        // Defaults to true, so help is shown until it is switched off.
        return getPrefs(context).getBoolean("showhelp", true);
    }

    public static void setShowHelp(boolean showHelp, Context context) {
        getPrefs(context).edit().putBoolean("showhelp", showHelp).apply();
    }

    public static boolean getCheckForStylus(Context context) {
        // Read through the multi-process handle of the same file and defaults to true, so stylus
        // checking is on until it is turned off.
        return getGlobalPrefs(context).getBoolean("checkstylus", true);
    }

    public static void setCheckForStylus(boolean checkForStylus, Context context) {
        getGlobalPrefs(context).edit().putBoolean("checkstylus", checkForStylus).apply();
    }
    
    public static String getRegistrationId(Context context) {
        return getPrefs(context).getString("registrationid", "");
    }

    public static void setRegistrationId(String registrationId, Context context) {
        getPrefs(context).edit().putString("registrationid", registrationId).apply();
    }

    public static String getStylusPlugin(Context context) {
        return getPrefs(context).getString("stylusplugin", "");
    }

    public static void setStylusPlugin(String uniqueId, Context context) {
        getPrefs(context).edit().putString("stylusplugin", uniqueId).apply();
    }

    public static SharedPreferences getPrefs(Context context) {
        // Private mode keeps the file readable only by this app; the platform caches one instance
        // per file name, so calling this for each read or write is cheap.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getGlobalPrefs(Context context) {
        // Same file name as getPrefs, so both handles share keys; the multi-process flag asks the
        // platform to recheck the file for changes made by another process when it is fetched.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    public static void setPageOrientation(Orientation orientation, Context context) {
        getPrefs(context).edit().putString("orientation", orientation.toString()).apply();

    }

    public static Orientation getPageOrientation(Context context) {
        // Falls back to the text of VERTICAL when nothing is stored, and fromName turns the stored
        // text back into a constant.
        String res = getPrefs(context).getString("orientation", Orientation.VERTICAL.toString());
        return Orientation.fromName(res);
    }

    public static void setPageType(PageType pageType, Context context) {
        getPrefs(context).edit().putString("pagetype", pageType.toString()).apply();

    }

    public static PageType getPageType(Context context) {
        // Falls back to the text of NONE when unset.
        String res = getPrefs(context).getString("pagetype", PageType.NONE.toString());
        return PageType.fromName(res);
    }

    public static void setPageSize(PageSize pageSize, Context context) {
        getPrefs(context).edit().putString("pagesize", pageSize.toString()).apply();

    }

    public static PageSize getPageSize(Context context) {
        // Falls back to the text of ENDLESS when unset.
        String res = getPrefs(context).getString("pagesize", PageSize.ENDLESS.toString());
        return PageSize.fromName(res);
    }

    /**
     * The slot key is "recentColor" plus no, e.g. no 3 gives "recentColor3". The stored int is
     * whatever is passed as color.
     */
    public static void setRecentColor(int no, int color, Context context) {
        getPrefs(context).edit().putInt("recentColor" + no, color).apply();

       }

    public static Integer getRecentColor(int no, Context context) {
        // The contains check lets callers tell an empty slot (null) from a stored color; because
        // the key is known to exist, the 0 default on the next line does not come into play.
        if (getPrefs(context).contains("recentColor" + no)) {
            return getPrefs(context).getInt("recentColor" + no, 0);
        }
        return null;
    }

    public static void setPenColor(int penColor, Context context){
        getPrefs(context).edit().putInt("pencolor", penColor).apply();

    }

    public static int getPenColor(Context context){
        // Global pen color, separate from the per-pen "pencolor_" keys; defaults to black.
        return getPrefs(context).getInt("pencolor", Color.BLACK);
    }

    public static void setFillColor(int fillColor, Context context, int pointer){
        // One entry per pointer, e.g. pointer 2 writes "fillcolor_2"; the getter defaults to
        // black.
        getPrefs(context).edit().putInt("fillcolor_"+pointer, fillColor).apply();

    }

    public static int getFillColor(Context context, int pointer){
        return getPrefs(context).getInt("fillcolor_"+pointer, Color.BLACK);
    }

    public static void setPenStyle(PenStyle penStyle, Context context){
        getPrefs(context).edit().putString("penstyle", penStyle.toString()).apply();

    }

    public static PenStyle getPenStyle(Context context){
        // The text of DRAW is returned when the key is absent, so fromString always receives a
        // style name.
        String retP= getPrefs(context).getString("penstyle", PenStyle.DRAW.toString());
        if (retP==null){
            retP=PenStyle.DRAW.toString();
        }
        return PenStyle.fromString(retP);
    }

    public static void setFormMode(FormMode formMode, Context context, int pen){
        getPrefs(context).edit().putString("formmode_"+pen, formMode.toString()).apply();

    }

    public static FormMode getFormMode(Context context, int pen){
        String retP= getPrefs(context).getString("formmode_"+pen, PenStyle.DRAW.toString());
        if (retP==null){
            retP=FormMode.FREEHAND.toString();
        }
        return FormMode.fromString(retP);
    }


    public static void setIsFillColor(boolean bIsFillcolor,  Context context, int pen){
        getPrefs(context).edit().putBoolean("isfillcolor_"+pen, bIsFillcolor).apply();

    }


    public static boolean getIsFillColor(Context context, int pen){
        // Per-pen flag under "isfillcolor_" plus the pen index; defaults to false.
        return getPrefs(context).getBoolean("isfillcolor_"+pen, false);

    }

    public static void setObjectEraser(boolean b, Context context, int pen) {
        getPrefs(context).edit().putBoolean("objeraser_"+pen, b).apply();

    }


    public static boolean getObjectEraser(Context context, int pen) {
        // Per-pen object-eraser flag under "objeraser_" plus the index; defaults to false.
        return getPrefs(context).getBoolean("objeraser_"+pen, false);
    }

    public static int getStarts(Context context) {
        // StartupHandler.start loads this value and StartupHandler.end stores it plus one.
        return getPrefs(context).getInt("starts", 0);
    }

    public static void setStarts(int starts, Context context) {
        getPrefs(context).edit().putInt("starts", starts).apply();
    }

    public static float getfStrokeWidth(Context context) {
        // Unsuffixed width key, apart from the per-pen "fpenwidth_" entries; 0 is returned when
        // unset.
        return getPrefs(context).getFloat("fpenwidth", 0);
    }

    public static float getfStrokeWidth(Context context, int pen) {
        // Pen 1 reads "fpenwidth_1"; it falls back to 0, not to the unsuffixed width.
        return getPrefs(context).getFloat("fpenwidth_"+pen, 0);
    }


    public static void setfStrokeWidth(float fStrokeWidth, Context context) {
        getPrefs(context).edit().putFloat("fpenwidth", fStrokeWidth).apply();
    }

    public static void setPenColor(int color, Context context, int pen) {
        // Writes "pencolor_" plus the pen index, e.g. pen 0 gives "pencolor_0", which does not
        // touch the unsuffixed "pencolor" key.
        getPrefs(context).edit().putInt("pencolor_"+pen, color).apply();
    }


    public static int getPenColor(Context context, int pen) {
        return getPrefs(context).getInt("pencolor_"+pen, Color.BLACK);
    }

    public static void setfStrokeWidth(float fStrokeWidth, Context context, int pen) {
        getPrefs(context).edit().putFloat("fpenwidth_"+pen, fStrokeWidth).apply();
    }


    public static void setPenStyle(PenStyle mode, Context context, int pen) {
        // Per-pen style text, read back by getPenStyle(Context, int).
        getPrefs(context).edit().putString("penstyle_"+pen, mode.toString()).apply();
    }

    public static void setLeftHanded(boolean leftHanded, Context context) {
        getPrefs(context).edit().putBoolean("lefthanded", leftHanded).apply();
    }

    public static boolean getLeftHanded(Context context) {
        return getPrefs(context).getBoolean("lefthanded", false);
    }

    public static void setOneFingerPan(boolean fingerPan, Context context) {
        getPrefs(context).edit().putBoolean("fingerpan", fingerPan).apply();
    }

    public static boolean getOneFingerPan(Context context) {
        // Defaults to true, so one-finger panning is on until it is disabled.
        return getPrefs(context).getBoolean("fingerpan", true);
    }

    public static void setStylusOnly(boolean stylusOnly, Context context) {
        getPrefs(context).edit().putBoolean("stylusonly", stylusOnly).apply();
    }

    public static boolean getStylusOnly(Context context) {
        return getPrefs(context).getBoolean("stylusonly", false);
    }

    public static PenStyle getPenStyle(Context context, int pen) {
        // Per-pen style falls back to DRAW when that pen's key has never been written.
        String retP= getPrefs(context).getString("penstyle_"+pen, PenStyle.DRAW.toString());
        if (retP==null){
            retP=PenStyle.DRAW.toString();
        }
        return PenStyle.fromString(retP);
    }

    public static boolean isRecognitionInfoDismissed(Context context) {
        return getPrefs(context).getBoolean("recognition_info_dismissed", false);
    }

    public static void setRecognitionInfoDismissed(boolean dismissed, Context context) {
        getPrefs(context).edit().putBoolean("recognition_info_dismissed", dismissed).apply();
    }

}
