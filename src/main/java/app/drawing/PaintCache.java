/*
 * Creates all cached Paint and SMPaint objects in initPaints, which the constructor calls, so the
 * Context must already be usable then. backupPaints stores a new SMPaint built from a given pen
 * paint, plus one built from the current highlight. restorePenPaint later rebuilds the highlight
 * from that backup and returns a new SMPaint built from the saved pen paint, or from the default
 * paint if none was saved. updateHighlight and setHighlightPaint replace the highlight paint
 * outright.
 */
package app.drawing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.TypedValue;

import net.soldavia.scribmasterlib.primitives.SMPaint;

/**
 * Holds and caches paint objects that are used to display different types of
 * marks.
 */
public class PaintCache {

    public Paint defaultPaint = null;
    /**
     * With PorterDuff CLEAR, drawing with this paint turns the covered pixels transparent,
     * whatever its color.
     */
    protected Paint eraserPaint = null;
    public SMPaint strokePaint = null;
    public Paint fillPaint = null;
    public SMPaint penPaint = null;
    /**
     * Null means no highlight. updateHighlight(false) sets it to null, and a backupPaints call
     * made while it is null records a null backup.
     */
    public SMPaint highlightPaint = null;
    public SMPaint savedPenPaint = null;
    protected SMPaint penPaintBackup = null;
    protected SMPaint highlightBackup = null;
    protected SMPaint selectionPaint = null;
    public Paint antiAliasBase = null;
    protected Paint whiteStrokePaint = null;
    protected Context context;

    public PaintCache(Context context) {
        this.context = context;
        initPaints();
    }

    public static SMPaint createStrokePaint() {
        SMPaint retVal = new SMPaint();
        retVal.setColor(Color.GRAY);
        retVal.setStyle(Style.STROKE);
        return retVal;
    }

    /**
     * Takes both backups in one call, so the pen and highlight backups always come from the same
     * moment.
     */
    public void backupPaints(SMPaint paint) {
        this.penPaintBackup = new SMPaint(paint);
        if (this.highlightPaint != null) {
            this.highlightBackup = new SMPaint(this.highlightPaint);
        } else {
            this.highlightBackup = null;
        }
    }

    public Paint getDefaultPaint() {
        return this.defaultPaint;
    }

    public SMPaint getHighlightPaint() {
        return this.highlightPaint;
    }

    public Paint getEraserPaint() {
        return this.eraserPaint;
    }

    /**
     * Sets up all kinds of paints that are cached for reuse.
     *
     */
    public void initPaints() {
        this.antiAliasBase = new Paint();
        this.antiAliasBase.setAntiAlias(true);
        this.defaultPaint = new Paint(antiAliasBase);
        this.eraserPaint = new Paint();
        this.eraserPaint.setColor(Color.TRANSPARENT);
        this.eraserPaint.setStyle(Style.FILL);
        this.eraserPaint
                .setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        this.strokePaint = createStrokePaint();
        this.fillPaint = new Paint();
        this.fillPaint.setColor(Color.WHITE);
        this.fillPaint.setStyle(Style.FILL);
        // Pixels per dp on this display. For example, a density of 2.0 gives the gray stroke paint
        // a width of 3 px, which is 1.5 dp.
        float density = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1.0f, context.getResources()
                        .getDisplayMetrics());
        this.strokePaint.setStrokeWidth(density * 1.5f);
        this.penPaint = SMPaint.getDefaultPaint(context);
        // savedPenPaint is built once from penPaint here; nothing in this class updates it
        // afterwards.
        this.savedPenPaint = new SMPaint(penPaint);

        this.whiteStrokePaint = new Paint();
        this.whiteStrokePaint.setColor(Color.WHITE);
        this.whiteStrokePaint.setStyle(Style.FILL);

        this.selectionPaint = new SMPaint(SMPaint.getDefaultPaint(context));
        this.selectionPaint.setColor(Color.CYAN);
    }

    /**
     * Restores the highlight paint from its backup, if any, and returns a
     * copy of the backed-up pen paint, or of the default paint if no pen
     * paint has been backed up.
     * @return Returns restored layer pen.
     */
    public SMPaint restorePenPaint() {
        // Without a highlight backup, the current highlight is left as it is, including one set
        // after backupPaints recorded a null highlight.
        if (this.highlightBackup != null) {
            this.highlightPaint = new SMPaint(this.highlightBackup);
        }
        SMPaint retVal;
        // Stays null until backupPaints has run at least once.
        if (this.penPaintBackup == null) {
            retVal = new SMPaint(SMPaint.getDefaultPaint(context));
            return retVal;
        }
        retVal = new SMPaint(this.penPaintBackup);
        return retVal;
    }

    public void setHighlightPaint(SMPaint highlightPaint) {
        this.highlightPaint = highlightPaint;
    }

    public void updateHighlight(boolean highlight, int highlightColor) {
        if (highlight) {
            // Assigns the result of SMPaint.getDefaultFillPaint and sets highlightColor on that
            // object.
            highlightPaint = SMPaint.getDefaultFillPaint();
            highlightPaint.setColor(highlightColor);
        } else {
            highlightPaint = null;
        }
    }
}
