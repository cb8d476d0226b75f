/*
 * Oval tool that, on each move, resets the path to a move to the anchor plus an oval inscribed in
 * the rectangle from the first point to the current position. On finish the corners of the first
 * OVAL action become an ellipse element with the stroke paint and, when given, the fill paint. The
 * element is transformed by the matrix, added through a command on the layer container and
 * returned.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.Iterator;

import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.primitives.PathAction;
import net.soldavia.scribmasterlib.primitives.Point2;
import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.primitives.SMPath;
import commands.AddObjectCommand;
import shapes.SVGEllipse;
import shapes.SVGElement;

public class OvalTool implements Tool {
    DrawView view;
    public OvalTool(DrawView view) {
        this.view = view;
    }


    @Override
    public boolean move(float x, float y, float p, SMPath path) {
        Point2 firstPoint = path.getFirstPoint();
        if (firstPoint != null) {
            path.reset();
            path.moveTo(firstPoint.x, firstPoint.y);
            // RectF takes the two corners as given, so dragging up or left produces a rectangle
            // whose left and top exceed its right and bottom.
            path.addOval(new RectF(firstPoint.x, firstPoint.y, x, y), Path.Direction.CW);
            return true;
        }
        return false;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public boolean draw(Canvas canvas) {
        return false;
    }

    @Override
    public boolean needsFinish() {
        return false;
    }

    @Override
    public SVGElement finish(SMPath path, SMPaint p, SMPaint fp, Matrix m) {
        Iterator<PathAction> actions = path.getAllActions().iterator();
        PathAction ovalAction = null;
        while (actions.hasNext()) {
            PathAction next = actions.next();
            if (next.type == PathAction.PathActionType.OVAL) {
                ovalAction = next;
                break;
            }
        }
        if (ovalAction == null) {
            // No element is created or added when the path holds no OVAL action.
            return null;
        }
        SVGEllipse oval = new SVGEllipse("");
        oval.setRect(new RectF(ovalAction.x, ovalAction.y, ovalAction.x2, ovalAction.y2));
        oval.setStrokePaint(p);
        if (fp != null) {
            oval.setFillPaint(fp);
        }
        oval.applyTransform(m, true);
        AddObjectCommand command = new AddObjectCommand(oval);
        view.getLayerContainer().doCommand(command);
        return oval;
    }

    static final RectF tmpRect = new RectF();
}
