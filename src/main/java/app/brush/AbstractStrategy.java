/*
 * Base for tools that drag inside the drawing view. The constructor caches the view's layers,
 * pages, selection component, selection rectangle and matrix, handle size and padding. move()
 * picks one of four cases from the view's state, in order: an active manipulation object, one of
 * the eight scale handles, the move handle, or otherwise drawing a rubber-band rectangle into the
 * current path. Each transform goes through view.applyTransform, and its result is kept in
 * pendingTransform. startX/startY carry the pointer position from one move call to the next.
 */
package app.brush;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import app.graphics.BitmapHelper;
import app.graphics.GeometryUtils;
import commands.ReversibleAction;
import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.components.SelectionComponent;
import net.soldavia.scribmasterlib.components.SelectionComponent.SelectedDecoType;
import net.soldavia.scribmasterlib.page.LayerContainer;
import net.soldavia.scribmasterlib.page.PageContainer;
import net.soldavia.scribmasterlib.primitives.Point2;
import net.soldavia.scribmasterlib.primitives.SMPath;
import shapes.SVGElement;

public abstract class AbstractStrategy implements Tool {

    /**
     * Scratch matrix, reused on each move to hold a copy of the zoom matrix.
     */
    protected Matrix tmpMatrix = new Matrix();
    /**
     * Shared nine-slot buffer for Matrix.getValues; each call overwrites it, so its values are
     * read right after they are filled.
     */
    static float[] tmpValues = new float[9];
    final DrawView view;
    final LayerContainer layers;
    final PageContainer pages;
    final SelectionComponent selection;
    final RectF selectionRect;
    final float handleSize;
    /**
     * Pointer position from the last event. The manipulation, scale and move branches update it at
     * the end of move, so their deltas run from event to event. The rectangle branch returns first
     * and leaves it unchanged.
     */
    float startX, startY;
    /**
     * Gap in pixels, converted from the configured dp value, kept between the pointer and the
     * dragged edge while scaling.
     */
    float padding;
    /**
     * Scale factors already applied during this gesture. They start at 1, so the first step
     * applies its whole factor.
     */
    float lastScaleX = 1f, lastScaleY = 1f;
    protected ReversibleAction pendingTransform = null;
    final Matrix selectionMatrix;

    public AbstractStrategy(DrawView view, float startX, float startY) {
        this.view = view;
        this.layers = view.getLayerContainer();
        this.pages = view.getPageContainer();
        this.selection = view.getSelectionComponent();
        this.selectionRect = this.view.getSelectionRect();
        this.handleSize = this.view.getConfig().getHandleSize();
        this.selectionMatrix = this.view.getSelectionMatrix();
        this.padding = BitmapHelper.dpToPx(view.getContext(), view.getConfig().getPadding());
        this.startX = startX;
        this.startY = startY;
    }

    @Override
    public boolean move(float eventX, float eventY, float pressure, SMPath actualPath) {
        SelectedDecoType decoType = this.selection.getSelectedDeco();
        // Both points are mapped back through the zoom into content coordinates. Each element is
        // offered that segment with a tolerance of eight handle sizes.
        if (view.getManipulationObject() != null) {
            tmpMatrix.set(view.getZoomMatrix());
            float[] startPoint = GeometryUtils.invertMapPoint(startX, startY, tmpMatrix);
            float[] endPoint = GeometryUtils.invertMapPoint(eventX, eventY, tmpMatrix);
            // the first object that accepts the manipulation handles it
            for (SVGElement elem : (Iterable<SVGElement>) layers.getObjects()) {
                Object action = elem.interpolate(
                        view.getManipulationObject(), startPoint[0], startPoint[1], endPoint[0], endPoint[1], handleSize * 8);
                if (action != null) {
                    break;
                }
            }
        } else if ((decoType == SelectedDecoType.SCALE_TL || decoType == SelectedDecoType.SCALE_TR
                || decoType == SelectedDecoType.SCALE_BL || decoType == SelectedDecoType.SCALE_BR ||
                decoType == SelectedDecoType.SCALE_RM || decoType == SelectedDecoType.SCALE_LM ||
                decoType == SelectedDecoType.SCALE_TM || decoType == SelectedDecoType.SCALE_BM) && selectionRect != null) {
            Matrix transformMatrix = new Matrix();
            RectF rect2 = new RectF(selectionRect);
            RectF src = new RectF(selectionRect);
            Matrix matrix2 = view.getZoomMatrix();
            matrix2.mapRect(rect2);
            matrix2.mapRect(src);
            matrix2.getValues(tmpValues);

            float refPointX;
            // Left handles pin the right edge and put the left edge at pointer plus padding. Right
            // handles do the reverse. TM and BM change neither edge, so the X factor stays 1 and
            // the pivot is the horizontal centre.
            if (decoType == SelectedDecoType.SCALE_TL || decoType == SelectedDecoType.SCALE_BL
                    || decoType == SelectedDecoType.SCALE_LM) {
                refPointX = selectionRect.right;
                rect2.left = padding + eventX;
            } else if (decoType == SelectedDecoType.SCALE_TR || decoType == SelectedDecoType.SCALE_BR
                    || decoType == SelectedDecoType.SCALE_RM) {
                refPointX = selectionRect.left;
                rect2.right = eventX - padding;
            } else {
                refPointX = selectionRect.left + selectionRect.width() / 2;
            }

            // The same rule on the vertical axis: top handles pin the bottom, bottom handles pin
            // the top, and LM/RM keep the vertical centre.
            float refPointY;
            if (decoType == SelectedDecoType.SCALE_TL || decoType == SelectedDecoType.SCALE_TR
                    || decoType == SelectedDecoType.SCALE_TM) {
                refPointY = selectionRect.bottom;
                rect2.top = padding + eventY;
            } else if (decoType == SelectedDecoType.SCALE_BL || decoType == SelectedDecoType.SCALE_BR
                    || decoType == SelectedDecoType.SCALE_BM) {
                refPointY = selectionRect.top;
                rect2.bottom = eventY - padding;
            } else {
                refPointY = selectionRect.top + selectionRect.height() / 2;
            }

            // Example: mapped box from 50 to 150 (width 100); RM dragged to eventX 210 with
            // padding 10 gives right 200, width 150, factor 1.5.
            float scaleFactorX = rect2.width() / src.width();
            float scaleFactorY = rect2.height() / src.height();

            // Corner handles scale uniformly with the larger factor; factors 1.5 and 1.2 both
            // become 1.5.
            if (decoType == SelectedDecoType.SCALE_BL || decoType == SelectedDecoType.SCALE_BR
                    || decoType == SelectedDecoType.SCALE_TL || decoType == SelectedDecoType.SCALE_TR) {
                scaleFactorX = scaleFactorY = Math.max(scaleFactorX, scaleFactorY);
            }

            // The factors are against the box at the start, and the elements already carry the
            // previous step's, so only the change since then is applied.
            transformMatrix.postScale(scaleFactorX / lastScaleX, scaleFactorY / lastScaleY, refPointX, refPointY);
            lastScaleX = scaleFactorX;
            lastScaleY = scaleFactorY;
            pendingTransform = view.applyTransform(transformMatrix, true);

        } else {

            if (this.selection.getSelectedDeco() == SelectedDecoType.MOVE) {
                // Starts from the selection matrix's current translation, then adds the pointer
                // delta converted into content units.
                Matrix transformMatrix = new Matrix();
                selectionMatrix.getValues(tmpValues);
                transformMatrix.setTranslate(tmpValues[Matrix.MTRANS_X], tmpValues[Matrix.MTRANS_Y]);
                float deltaX = eventX - startX;
                float deltaY = eventY - startY;
                this.view.getZoomMatrix().getValues(tmpValues);
                // The screen delta is divided by the zoom scale; a 30 px drag at zoom 2 moves the
                // selection by 15 units.
                transformMatrix.postTranslate(deltaX / tmpValues[Matrix.MSCALE_X], deltaY / tmpValues[Matrix.MSCALE_Y]);

                pendingTransform = view.applyTransform(transformMatrix, true);
            } else {
                // Rubber band: the path is rebuilt as one rectangle from its first point to the
                // pointer. With no first point, nothing is drawn and the position update below
                // runs.
                Point2 pt = actualPath.getFirstPoint();
                if (pt != null) {
                    actualPath.reset();
                    actualPath.moveTo(pt.x, pt.y);
                    float xPos = pt.x;
                    // Keeps left ≤ right and top ≤ bottom. If the pointer is left of or above the
                    // start, the pointer coordinate, truncated to an int, becomes that corner of
                    // pt.
                    if (eventX < xPos) {
                        pt.x = (int) eventX;
                    } else {
                        xPos = eventX;
                    }
                    float endPos = pt.y;
                    if (eventY < endPos) {
                        pt.y = (int) eventY;
                    } else {
                        endPos = eventY;
                    }
                    actualPath.addRect(pt.x, pt.y, xPos, endPos, Path.Direction.CW);
                    return true;
                }

            }

        }
        startX = eventX;
        startY = eventY;
        return true;
    }


}
