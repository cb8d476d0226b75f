/*
 * Builds a RectanglePath from the first RECT action in the gesture's path and adds it through an
 * AddObjectCommand. The tool does no interactive drawing of its own. Dragging comes from the base
 * class.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Matrix;

import commands.AddObjectCommand;
import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.primitives.PathAction;
import net.soldavia.scribmasterlib.primitives.PathAction.PathActionType;
import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.primitives.SMPath;
import shapes.RectanglePath;
import shapes.SVGElement;

public class RectShapeStrategy extends AbstractStrategy {


    public RectShapeStrategy(DrawView view, float startX, float startY ) {
        super( view, startX, startY );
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

    @Override
    public SVGElement finish(SMPath actualPath, SMPaint strokePaint,
                           SMPaint fillPaint, Matrix translate) {
        PathAction action = null;
        // Only the first RECT action counts. If there is none, finish returns null and nothing is
        // added.
        for (PathAction act : actualPath.getAllActions()) {
            if (act.type == PathActionType.RECT) {
                action = act;
                break;
            }
        }
        if (action != null) {

            RectanglePath shape = new RectanglePath("");
            shape.setRectangle(action.x,action.y,
                    action.x2,action.y2);

            // The stroke paint is wrapped in a new SMPaint. The fill paint is set as given.
            if (strokePaint != null)
                shape.setStrokePaint(new SMPaint(strokePaint));
            else {
                shape.setStrokePaint(null);
            }
            if (fillPaint != null) {
                shape.setFillPaint(fillPaint);
            }
            // The translate matrix is applied before the command adds the shape.
            shape.applyTransform(translate, true);
            AddObjectCommand command = new AddObjectCommand(shape);
            layers.doCommand(command);
            return shape;
        }
        return null;
    }

}
