/*
 * Computes zoom matrices for the DrawView and applies view or element transforms. The fitting
 * methods build a rectangle from the content bounds, padded and joined with the page rectangle for
 * sized pages, and map it into the view centred with preserved aspect ratio. applyTransform either
 * wraps the matching elements of the active layer in an undoable ReversibleAction or
 * post-multiplies the view zoom, optionally through viewTransformer. setZoomScale overwrites the
 * scale of the current zoom while keeping its translation.
 */
package net.soldavia.scribmasterlib;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.ArrayList;

import commands.ReversibleAction;

import pen.stroke.PageMatrixAdjuster;
import pen.stroke.ViewPageMatrixAdjuster;

import shapes.SVGElement;

import net.soldavia.scribmasterlib.page.Layer;
import net.soldavia.scribmasterlib.page.PageParameter;

/**
 * Handles zoom and view transformations.
 */
class ViewTransformController {
    private final DrawView drawView;
    /**
     * When set, applyTransform passes each combined zoom matrix through it before it is applied.
     */
    PageMatrixAdjuster viewTransformer = null;

    ViewTransformController(DrawView view) {
        this.drawView = view;
    }

    /**
     * Content bounds are padded by 3 times the page zoom on each side, so zoom 2 adds 6 units. A
     * sized page is joined in so it always fits; empty content on an ENDLESS page returns an
     * identity matrix and updates nothing.
     */
    Matrix fitContentToView(boolean updateScrollBars, boolean update) {
        RectF rcp = drawView.layerContainer.getBounds();
        boolean empty = rcp.width() == 0 && rcp.height() == 0;

        rcp.inset(-3 * drawView.pageParameter.getZoom(), -3 * drawView.pageParameter.getZoom());

        RectF rect = new RectF(0, 0, drawView.getWidth(), drawView.getHeight());
        if (drawView.getPageParameter().getSize() != PageParameter.PageSize.ENDLESS) {
            RectF pageRect = new RectF(0, 0, drawView.pageParameter.getOrientedWidth() * drawView.pageParameter.getZoom(),
                    drawView.pageParameter.getOrientedHeight() * drawView.pageParameter.getZoom());
            rcp.union(pageRect);
            empty = false;
        }

        Matrix matrix = new Matrix();
        if (!empty) {
            matrix.setRectToRect(rcp, rect, Matrix.ScaleToFit.CENTER);
            if (update) {
                drawView.setZoomMatrix(matrix);
            }
            if (updateScrollBars)
                drawView.refresh();
        }
        return matrix;
    }

    /**
     * Works like fitContentToView but for a given view size, with no empty check and without
     * applying the result.
     */
    Matrix createPageMatrix(int width, int height, boolean force) {
        Matrix matrix = new Matrix();
        RectF rcDocument = drawView.layerContainer.getBounds();

        rcDocument.inset(-3 * drawView.pageParameter.getZoom(), -3 * drawView.pageParameter.getZoom());

        RectF rcView = new RectF(0, 0, width, height);

        if (drawView.getPageParameter().getSize() != PageParameter.PageSize.ENDLESS) {
            RectF pageRect = new RectF(0, 0, drawView.pageParameter.getOrientedWidth() * drawView.pageParameter.getZoom(),
                    drawView.pageParameter.getOrientedHeight() * drawView.pageParameter.getZoom());
            rcDocument.union(pageRect);
        } else if (force && !drawView.pageParameter.getSize().equals(PageParameter.PageSize.ENDLESS)) {
            RectF pageRect = new RectF(0, 0, drawView.pageParameter.getOrientedWidth() * drawView.pageParameter.getZoom(),
                    drawView.pageParameter.getOrientedHeight() * drawView.pageParameter.getZoom());
            rcDocument.union(pageRect);
        }
        matrix.setRectToRect(rcDocument, rcView, Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    /**
     * Passes an identity matrix to the page container for the current page.
     */
    void resetZoomMatrix() {
        drawView.pageContainer.transformCurrentPage(new Matrix());
    }

    /**
     * CENTER keeps the aspect ratio, so a 200 by 100 rect in a 400 by 400 view scales by 2 and is
     * centred vertically.
     */
    void zoomToRect(RectF rect) {
        RectF viewRect = new RectF(0, 0, drawView.getWidth(), drawView.getHeight());
        Matrix matrix = new Matrix();
        matrix.setRectToRect(rect, viewRect, Matrix.ScaleToFit.CENTER);
        drawView.setZoomMatrix(matrix);
    }

    /**
     * Returns the action applied to elements, or null when transforming the view or when no
     * element of the active layer matched.
     */
    ReversibleAction applyTransform(Matrix matrix, boolean elementOnly) {
        ReversibleAction action = null;
        if (elementOnly) {
            for (Layer layer : (Iterable<Layer>) drawView.layerContainer) {
                if (layer != drawView.layerContainer.getActiveLayer()) continue;
                ArrayList<SVGElement> allSelElements = new ArrayList<>();
                // Collects the active layer's drawable objects for which
                // layerContainer.containsObject is true, then executes them as one action through
                // the layer's object list.
                for (SVGElement e : (Iterable<SVGElement>) layer.getDrawableObjects()) {
                    if (drawView.layerContainer.containsObject(e)) {
                        allSelElements.add(e);
                    }
                }
                if (allSelElements.size() > 0) {
                    action = new ReversibleAction(allSelElements, matrix, false, drawView.config.transformOption);
                    layer.getDrawableObjects().doAction(action);
                }
                break;
            }
        } else {
            // The view transform is post-concatenated, so it applies after the existing zoom in
            // view coordinates.
            drawView.restorePageMatrix();
            Matrix oldZoomMatrix = new Matrix(drawView.getZoomMatrix());
            drawView.getZoomMatrix().postConcat(matrix);
            if (viewTransformer != null) {
                Matrix inverseOld = new Matrix();
                oldZoomMatrix.invert(inverseOld);
                Matrix newMatrix = viewTransformer.adjust(drawView.getZoomMatrix(), drawView.pageParameter);
                drawView.setZoomMatrix(newMatrix);
                // With an adjuster, scaleMatrix becomes inverse(old zoom) followed by the adjusted
                // zoom, the net change actually applied; without one it is simply the requested
                // matrix.
                inverseOld.postConcat(newMatrix);
                drawView.scaleMatrix.set(inverseOld);
            } else {
                drawView.scaleMatrix.set(matrix);
            }
        }
        drawView.resetAndRedraw();
        drawView.showScrollBars();
        return action;
    }

    void fitToPage() {
        Matrix fitMatrix = ViewPageMatrixAdjuster.fitPageToView(drawView.getWidth(), drawView.getHeight(), drawView.pageParameter);
        drawView.setZoomMatrix(fitMatrix);
    }

    void fitToWidth() {
        Matrix fitMatrix = ViewPageMatrixAdjuster.fitPageToWidth(drawView.getWidth(), drawView.pageParameter);
        drawView.setZoomMatrix(fitMatrix);
    }

    /**
     * Only the scale entries change: the translation is kept, so a zoom moved by 100, 50 and set
     * to 1.5 keeps that offset.
     */
    void setZoomScale(float scale) {
        Matrix matrix = drawView.getZoomMatrix();
        float[] values = new float[9];
        matrix.getValues(values);
        values[Matrix.MSCALE_X] = scale;
        values[Matrix.MSCALE_Y] = scale;
        matrix.setValues(values);
        drawView.setZoomMatrix(matrix);
    }
}
