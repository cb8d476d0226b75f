/*
 * Shows a path as is. The export copy folds every marker's actions into one path, and the preview
 * draws the main path and each marker with the caller's paint.
 */
package app.brush;

import android.graphics.Canvas;

import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.primitives.SMPath;

/**
 * Plainly draw a path.
 */

public class PlainPathRenderer implements PathPreview {
    protected SMPath path;

    PlainPathRenderer(SMPath path) {
        this.path = path;
    }

    @Override
    public SMPath createPath(SMPaint paint, float scale, boolean forExport) {
        SMPath smPath = new SMPath(path);
        for (SMPath markerPath : path.getMarkers()) {
            smPath.getActions().addAll(markerPath.getActions());
        }
        return smPath;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void drawPreview(Canvas canvas, SMPaint paint, int changedIndex) {
        // Markers are held as separate paths, so each one is drawn on its own after the main path,
        // all with the same paint.
        canvas.drawPath(path.getPath(), paint);
        for (SMPath marker : path.getMarkers()) {
            canvas.drawPath(marker.getPath(), paint);
        }
    }
}
