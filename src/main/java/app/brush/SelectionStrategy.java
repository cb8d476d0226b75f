/*
 * Ends a selection gesture. If a manipulation or handle was active, finish only clears it.
 * Otherwise it reads the rectangle from the path's last action and selects objects: a drag selects
 * every active object inside the box, a tap selects the first one under the point. Listeners are
 * told when the selection is not empty.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;

import app.graphics.BitmapHelper;
import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.components.SelectionComponent.SelectedDecoType;
import net.soldavia.scribmasterlib.primitives.PathAction;
import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.primitives.SMPath;
import shapes.SVGElement;

public class SelectionStrategy extends AbstractStrategy {


    /**
     * Minimum drag size that counts as a box. The constructor replaces the 5f with 4 dp in pixels.
     */
    float threshold = 5f;

    public SelectionStrategy(DrawView view, float startX, float startY ) {
        super( view, startX, startY );
        threshold = BitmapHelper.dpToPx(view.getContext(), 4);
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public boolean draw( Canvas c ) {
        return false;
    }

    @Override
    public boolean needsFinish() {
        return false;
    }

    @Override
    public SVGElement finish(SMPath actualPath, SMPaint strokePaint,
                           SMPaint fillPaint, Matrix translate) {
        // While a handle or manipulation is active, the gesture ends (its transform already
        // applied) instead of selecting.
        if (this.view.getManipulationObject() != null || this.selection.getSelectedDeco() != SelectedDecoType.NONE) {
            // The transform was already applied during move, so only the pending record and the
            // manipulation are dropped.
            pendingTransform = null;
            view.clearManipulation();
        } else {
            RectF rect = new RectF();
            didSelection: {
                try {
                    // With an empty action list the index is -1; the resulting exception is caught
                    // and logged.
                    PathAction lastAction = actualPath.getAllActions()
                            .get(actualPath.getAllActions().size() - 1);
                    rect.set(lastAction.x, lastAction.y, lastAction.x2,
                            lastAction.y2);
                    if (rect.height() > 0 && rect.width() > 0) {
                        layers.clearObjects();
                    }
                    // Tap or drag: with a threshold of 8 px, a 20×3 rectangle is a drag (width ≥
                    // 8) and a 3×2 one is a tap.
                    if ((lastAction.x2 != 0 || lastAction.y2 != 0) && (rect.width() >= threshold || rect.height() >= threshold)) {
                        // The box is mapped into content coordinates; only elements whose bounds
                        // lie wholly inside are added.
                        translate.mapRect(rect);
                        for (SVGElement elem : (Iterable<SVGElement>) layers.getActiveObjects()) {
                            if (rect.contains(elem.getBounds())) {
                                layers.addObject(elem);
                            }
                        }

                    } else {
                        // Tap: the selection is cleared, the point is mapped, and the first
                        // element whose bounds contain it is selected; the labelled break skips
                        // the rest.
                        float[] point = {lastAction.x, lastAction.y};
                        translate.mapPoints(point);
                        layers.clearObjects();
                        for (SVGElement elem : (Iterable<SVGElement>) layers.getActiveObjects()) {
                            if (elem.getBounds().contains(point[0], point[1])) {
                                layers.addObject(elem);
                                break didSelection;
                            }
                        }
                    }
                } catch (Throwable t) {
                    Log.e("SelectionFormStrategy",
                            "unknown error", t);
                }
            }

            if (layers.getObjects().size() > 0) {
                view.getSpecialEventListener().onObjectsSelected();
            }
            actualPath.reset();
            this.view.invalidate();
        }
        // Runs on both paths, so the next gesture starts with no manipulation object and no
        // selected handle.
        this.view.setManipulationObject(null);
        this.selection.clearSelectedDeco();

        return null;
    }

}
