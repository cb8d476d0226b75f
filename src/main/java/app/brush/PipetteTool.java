/*
 * Color picker that reads the pixel under each move from the source bitmap and reports it to the
 * listener when it differs from the paint color. It also reports the pixel when fill color use is
 * on and a highlight paint of another color exists. The last in-range position is kept, and draw
 * centers a pipette icon there once a move has happened. Finish repeats the pick at that position.
 */
package app.brush;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.SpecialEventListener;
import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.primitives.SMPath;
import net.soldavia.handwrite.R;
import app.graphics.GeometryUtils;
import shapes.SVGElement;

public class PipetteTool implements Tool {

    float pickX;
    float pickY;
    DrawView view;
    SpecialEventListener colorListener;
    Bitmap sourceBitmap;
    protected Bitmap cursorBitmap = null;
    protected boolean hasColor = false;

    protected Paint cursorPaint;

    public PipetteTool(float x, float y, DrawView view, SpecialEventListener colorListener, Bitmap drawBitmap) {
        this.view = view;
        this.colorListener = colorListener;
        sourceBitmap = drawBitmap;
        pickX = x;
        pickY = y;
        cursorBitmap = BitmapFactory.decodeResource(
                view.getContext().getResources(), R.drawable.pipette);
        cursorPaint = view.getPaintBucket().antiAliasBase;
    }

    @Override
    public boolean move(float x, float y, float p, SMPath path) {
        hasColor = true;
        // hasColor is set before the range check, so the icon is shown even when the position
        // falls outside the bitmap. Such a position, or a missing bitmap, returns false without
        // reading a pixel or moving the pick point.
        if (sourceBitmap == null || x < 0 || y < 0 || (sourceBitmap.getWidth() <= x) || sourceBitmap.getHeight() <= y) {
            return false;
        }
        int color = sourceBitmap.getPixel((int) x, (int) y);
        // A pixel equal to the paint color is still reported when fill use is on and the highlight
        // paint has another color.
        if (view.getPaint().getColor() != color || (view.isUseFillColorForPipette() && view.getPaintBucket().getHighlightPaint() != null && view.getPaintBucket().getHighlightPaint().getColor() != color)) {
            colorListener.onNewColor(color);
        }
        pickX = x;
        pickY = y;
        return true;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public boolean draw(Canvas canvas) {
        if (hasColor) {
            int[] bitmapCenter = GeometryUtils.getBitmapCenter(cursorBitmap);
            canvas.drawBitmap(cursorBitmap, pickX - bitmapCenter[0], pickY - bitmapCenter[1], cursorPaint);
        }
        return true;
    }

    @Override
    public boolean needsFinish() {
        return false;
    }

    @Override
    public SVGElement finish(SMPath path, SMPaint p, SMPaint fp, Matrix m) {
        // The move call below sets hasColor again, so the icon keeps showing after finish.
        hasColor = false;
        move(pickX, pickY, 1, path);
        return null;
    }

}
