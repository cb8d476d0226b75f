/*
 * Text placement tool: pointer movement is ignored, and finish only asks the listener to place
 * text at the position given at construction. It creates no element and returns null.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Matrix;

import net.soldavia.scribmasterlib.SpecialEventListener;
import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.primitives.SMPath;
import shapes.SVGElement;

public class TextTool implements Tool {

    SpecialEventListener listener;

    float posX, posY;

    public TextTool(SpecialEventListener listener, float posX, float posY) {
        this.listener = listener;
        this.posX = posX;
        this.posY = posY;
    }

    @Override
    public SVGElement finish(SMPath actualPath, SMPaint strokePaint, SMPaint fillPaint, Matrix translate) {
        listener.onPlaceText(posX, posY);
        return null;
    }

    @Override
    public boolean move(float eventX, float eventY, float pressure, SMPath actualPath) {
        return true;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public boolean draw(Canvas c) {
        return false;
    }

    @Override
    public boolean needsFinish() {
        return false;
    }
}
