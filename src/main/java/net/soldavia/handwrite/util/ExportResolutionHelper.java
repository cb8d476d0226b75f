/*
 * Builds a list of export resolutions as multiples of the current display size, each with a
 * matching "WxH" label, so a label picked from the list can be turned back into pixel dimensions.
 * All values are computed once in the constructor, and the getters return the arrays themselves.
 */
package net.soldavia.handwrite.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import net.soldavia.scribmasterlib.DrawView;

public class ExportResolutionHelper {
    final static int HIGHRESOLUTION = 800;
    final static float RESFACTOR = 0.5f;
    int xResolution;
    int yResolution;
    String standardResolution;
    /**
     * Three sizes by default, four when either display side exceeds HIGHRESOLUTION.
     */
    int num = 3;
    String[] resolutionStrings;
    public int getNum() {
        return num;
    }

    public String[] getResolutionStrings() {
        return resolutionStrings;
    }

    public String getStandardResolution() {
        return standardResolution;
    }

    /**
     * The position of the matching label in resolutionStrings selects the entry in xResolutions;
     * an unknown label returns 0.
     */
    public int getXResolutionForString(String s) {
        int i = 0;
        for (String res : resolutionStrings) {
            if (s.equals(res)) return xResolutions[i];
            i++;
        }
        return 0;
    }

    public int getYResolutionForString(String s) {
        int i = 0;
        for (String res : resolutionStrings) {
            if (s.equals(res)) return yResolutions[i];
            i++;
        }
        return 0;
    }

    public int getxResolution() {
        return xResolution;
    }

    int[] xResolutions;
    int[] yResolutions;

    public int[] getxResolutions() {
        return xResolutions;
    }

    public int getyResolution() {
        return yResolution;
    }

    public int[] getyResolutions() {
        return yResolutions;
    }

    public ExportResolutionHelper(Context context, DrawView drawView, Activity sourceActivity) {
        DisplayMetrics metrics = new DisplayMetrics();
        sourceActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        yResolution = metrics.heightPixels;
        xResolution = metrics.widthPixels;
        standardResolution = xResolution + "x" + yResolution;
        // Factors step by RESFACTOR from 0.5, giving 0.5, 1.0, 1.5 and, with four entries, 2.0, so
        // index 1 always equals standardResolution. For example, 720x1280 gives 360x640, 720x1280,
        // 1080x1920 and 1440x2560.
        float factor = 0.5f;

        if (xResolution > HIGHRESOLUTION || yResolution > HIGHRESOLUTION) {
            num = 4;
        }
        resolutionStrings = new String[num];
        xResolutions = new int[num];
        yResolutions = new int[num];
        for (int i = 0; i < num; i++) {
            xResolutions[i] = Math.round(xResolution * factor);
            yResolutions[i] = Math.round(yResolution * factor);

            resolutionStrings[i] = xResolutions[i] + "x" + yResolutions[i];
            factor += RESFACTOR;
        }
    }
}
