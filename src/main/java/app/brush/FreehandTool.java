/*
 * Freehand pen that appends a straight segment per move, carrying the pressure when usePressure is
 * set, and notes that the stroke has moved. It draws no overlay and asks for post-processing.
 */
package app.brush;

import android.graphics.Canvas;

import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.primitives.PenStyle;
import net.soldavia.scribmasterlib.primitives.SMPath;

public class FreehandTool extends BasePenRenderer {

    boolean moved = false;
    public FreehandTool(PenStyle penStyle, DrawView view) {
        super(penStyle, view);
    }



    @Override
    public boolean move(float x, float y, float p, SMPath path) {
        if (!usePressure){
            path.lineTo(x, y);
        }else{
            path.lineTo(x,y,p);
        }
        this.moved = true;
        return true;
    }

    @Override
    public boolean isInteractive() {
        // Interactive until the first move, and afterwards only while modified is set or the pen
        // style is ERASE.
        return !moved||modified  || penStyle.equals(PenStyle.ERASE);
    }

    @Override
    public boolean draw(Canvas canvas) {
        return false;
    }

    @Override
    public boolean usesPostProcessing() {
        return true;
    }


}
