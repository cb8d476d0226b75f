/*
 * Paints a DrawView page and rebuilds its per-layer bitmaps. draw paints the screen in this order:
 * background, page-clipped grid, archive bitmap, main bitmap with the live stroke, selection
 * bitmap, then the selection frame. redraw erases every bitmap and resets scaleMatrix. If the page
 * has a renderer, redraw puts its output into the archive bitmap. It then calls drawAllLayers,
 * which clears the affected area of each visible layer's bitmap and draws that layer's objects
 * back in. exportBitmap instead renders background, grid and all layers through a caller-sized
 * matrix into a target bitmap, with renderInto doing the work. Every method reads and writes the
 * view's shared state: layerContainer bitmaps, zoom matrix, scaleMatrix and tempRect.
 */
package net.soldavia.scribmasterlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Iterator;

import net.soldavia.scribmasterlib.DrawingConstants.FingerState;
import net.soldavia.scribmasterlib.DrawingConstants.FormMode;
import net.soldavia.scribmasterlib.page.Layer;
import net.soldavia.scribmasterlib.page.LayerContainer;
import net.soldavia.scribmasterlib.page.LayerContainer.RelativeLayerPosition;
import net.soldavia.scribmasterlib.page.PageParameter;
import net.soldavia.scribmasterlib.primitives.SMPaint;

public class ViewRenderer {

    /**
     * The view whose state every method here reads and changes.
     */
    private final DrawView view;

    public ViewRenderer(DrawView view) {
        this.view = view;
    }

    private void cancelWaiting() {
        view.specialEventListener.onCancelWaiting();
    }

    private void invalidateView() {
        view.invalidate();
    }

    /**
     * Each later drawing covers the earlier ones, so the bottom-to-top layer order depends on the
     * order of these calls.
     */
    public final void draw(Canvas canvas, boolean includingPageRect, boolean showTransparent) {
        drawBackground(canvas, includingPageRect, showTransparent);

       canvas.save();
       // For pages that are not endless, the grid is clipped to the page rectangle after zooming;
       // save and restore keep this clip off the bitmaps drawn later.
       if (!view.pageParameter.getSize().equals(PageParameter.PageSize.ENDLESS))
       {
    	   view.tempRect.set(view.pageRect);
    	   view.getZoomMatrix().mapRect(view.tempRect);
    	   canvas.clipRect(view.tempRect);
    	   }
       
       if (view.pageLayout!=null) view.pageLayout.drawGrid(canvas, view.getZoomMatrix(), view.paintBucket.strokePaint, includingPageRect);
        canvas.restore();

        Bitmap cacheBitmap = view.layerContainer.getArchiveBitmap();
        // The archive bitmap is drawn only when a layer lies below the active one or a page
        // renderer has filled it.
        if (cacheBitmap != null && (view.layerContainer.canMove(RelativeLayerPosition.BOTTOM) || view.pageContainer.hasRenderer()))
          canvas.drawBitmap(cacheBitmap, view.scaleMatrix, view.paintBucket.antiAliasBase);

          Bitmap mainBitmap=view.layerContainer.getMainBitmap();
        if (mainBitmap!=null) {
          
        // Buffered path points are flushed into the bitmap only when the point count is even;
        // pointerCount keeps that count and is passed to currentPath.draw.
        if (view.currentPath.isBufferable()&&view.currentPath.getSize()%2==0)
        {
       	 view.drawCurrentPath();
       	 view.pointerCount=view.currentPath.getSize();
        }
          
          // The active layer's alpha is applied when its main bitmap is composited.
          view.paintBucket.defaultPaint.setAlpha(view.layerContainer.getActiveLayer().getAlpha());
          
          canvas.drawBitmap(mainBitmap, view.scaleMatrix, view.paintBucket.defaultPaint);
          if (!view.dontDrawPath&&view.getFormMode()!=FormMode.SELECTION&&view.getFormMode()!=FormMode.OBJECT_ERASER) view.currentPath.draw(canvas, view.paintBucket.savedPenPaint, view.paintBucket.highlightPaint, view.pointerCount);
        }
        
        Bitmap selectionBitmap = view.layerContainer.getSelectionBitmap();
        if (selectionBitmap != null && view.layerContainer.canMove(RelativeLayerPosition.TOP))
          canvas.drawBitmap(selectionBitmap, view.scaleMatrix, view.paintBucket.antiAliasBase);

        // The selection frame is drawn only on screen, and only while no drag or zoom is running.
        if (!includingPageRect&&view.getFormMode()==FormMode.SELECTION && view.getInputHandler().getFingerState() == FingerState.NONE) {
	          view.selectionComponent.drawSelection(canvas, view.getZoomMatrix());
        }

        if (view.getFormMode() == FormMode.SELECTION) {
	          view.selectionComponent.drawPath(canvas, view.currentPath);
        }

    }

    /**
     * Returns the transform used for the export, or null if building it threw. Out-of-memory
     * errors go to onOutOfMemory, and other throwables are logged and sent to onException. Errors
     * thrown by the listener itself are swallowed.
     */
    public synchronized Matrix exportBitmap(Bitmap bitmap, boolean includingPageRect, boolean includingAllSelected) {
        Matrix m = null;

        try {
            m = view.getTransformMatrix(bitmap.getWidth(), bitmap.getHeight(), includingAllSelected);

            Canvas canvas = new Canvas();
            canvas.setBitmap(bitmap);

            // A scratch bitmap of the target's size; renderInto draws each layer into it before
            // compositing.
            Bitmap tempBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            renderInto(canvas, tempBitmap, includingPageRect, m);
        } catch (OutOfMemoryError e) {
            try {
                if (view.specialEventListener != null) {
                    view.getSpecialEventListener().onOutOfMemory(e);
                }
            } catch (Throwable t) {
            }
        } catch (Throwable t) {
            try {
                Log.e("DrawViewRenderer", "error during export:", t);
                if (view.specialEventListener != null) {
                    view.getSpecialEventListener().onException(t);
                }
            } catch (Throwable t2) {

            }

        }

        return m;

    }

    /**
     * A null area means a fixed, very large rectangle. The first loop clears the area in the
     * bitmap chosen by each visible layer's position. The second loop draws the active layer
     * straight into the main bitmap. Every other layer is drawn into the erased overlay and then
     * composited onto its bitmap with the layer's alpha.
     */
    public void drawAllLayers(RectF area, boolean showProgress) {
        if (area == null) {
            area = new RectF(-524287.97f, -524287.97f, 524287.97f, 524287.97f);
        }
        Handler h = new Handler(Looper.getMainLooper());

        if (showProgress)
            view.specialEventListener.onShowWaiting();

        if (view.getFormMode() != FormMode.OBJECT_ERASER)
            view.currentPath.reset();

        Canvas c = new Canvas();

        RectF destRect = new RectF();
        int eraseColor = view.getCanvasBackgroundColor();

        Paint transparentPaint = new Paint();
        transparentPaint.setColor(eraseColor);
        destRect.set(area);

        // The area goes from page coordinates to screen coordinates, where the layer bitmaps live.
        view.getZoomMatrix().mapRect(destRect);
        Iterator<Layer> it = view.layerContainer.iterator();

        view.enableBitmapCache();

        while (it.hasNext()) {
            Layer layer = it.next();
            if (layer.isVisible()) {
                RelativeLayerPosition pos = view.layerContainer.getLayerPosition(layer);
                switch (pos) {
                case TOP:
                    c.setBitmap(view.layerContainer.getSelectionBitmap());
                    c.drawRect(destRect, view.paintBucket.getEraserPaint());
                    break;
                case ACTIVE:
                    c.setBitmap(view.layerContainer.getMainBitmap());
                    c.drawRect(destRect, view.paintBucket.getEraserPaint());
                    break;

                case BOTTOM:
                    c.setBitmap(view.layerContainer.getArchiveBitmap());
                    c.drawRect(destRect, view.paintBucket.getEraserPaint());
                    break;
                }
            }

        }
        try {
            for (Layer layer : (Iterable<Layer>) view.layerContainer) {

                if (layer.isVisible()) {

                    if (layer == view.layerContainer.getActiveLayer()) {
                        c.setBitmap(view.layerContainer.getMainBitmap());

                        layer.getDrawableObjects().drawOnPage(c, destRect, view.pageContainer.getCurrentPage());

                    } else {
                        view.paintBucket.getDefaultPaint().setAlpha(layer.getAlpha());
                        view.layerContainer.eraseOverlay();
                        c.setBitmap(view.layerContainer.getOverlayBitmap());
                        layer.getDrawableObjects().drawOnPage(c, destRect, view.pageContainer.getCurrentPage());

                        Bitmap targetBitmap = view.layerContainer.getBitmapFor(layer);
                        c.setBitmap(targetBitmap);
                        try {
                            c.drawBitmap(view.layerContainer.getOverlayBitmap(), 0, 0, view.paintBucket.getDefaultPaint());
                        } catch (Exception e) {
                            Log.e("DrawViewRenderer", "after resume:", e);
                        }

                    }
                }

            }
        } finally {
            // Runs even if drawing throws: the bitmap cache is switched off, the waiting indicator
            // is dismissed on the main thread, and the view is invalidated.
            view.disableBitmapCache();
            if (showProgress && view.specialEventListener != null)
                h.post(() -> cancelWaiting());

            view.runOnMainThread(() -> invalidateView());
        }

    }

    /**
     * Synchronized with exportBitmap, so a rebuild and an export do not share the bitmaps at the
     * same time.
     */
    public synchronized void redraw(boolean showProgress) {
        LayerContainer layerContainer = view.layerContainer;
        if (layerContainer == null)
            return;
        layerContainer.eraseAllBitmaps();

        // The bitmaps are rebuilt at the current zoom, so scaleMatrix must be the identity when
        // they are drawn.
        view.scaleMatrix.reset();

        if (view.pageContainer.hasRenderer()) {
            Bitmap cacheBitmap = view.layerContainer.getArchiveBitmap();
            Bitmap myBitmap = view.layerContainer.getOverlayBitmap();
            try {
                // The page renderer draws into the overlay, which is then copied into the archive
                // bitmap clipped to the zoomed page rectangle; a failure is only logged, and the
                // layers are still drawn.
                view.pageContainer.render(myBitmap, view.getZoomMatrix(), view.pageParameter.getPageIndex());

                RectF destRect = new RectF();
                destRect.set(view.pageRect);

                view.getZoomMatrix().mapRect(destRect);

                Canvas c2 = new Canvas();

                c2.setBitmap(cacheBitmap);
                c2.clipRect(destRect);
                c2.drawBitmap(myBitmap, new Matrix(), view.paintBucket.antiAliasBase);

            } catch (Throwable e) {
                Log.e("DrawViewRenderer", "Exception while rendering background: ", e);
            }

        }

        drawAllLayers(null, showProgress);

    }

    /**
     * bitmap is scratch space, erased before each use; fitContent is passed to drawBackground as
     * showTransparent.
     */
    public void renderInto(Canvas canvas, Bitmap bitmap, boolean fitContent, Matrix m) {
        drawBackground(canvas, true, fitContent);

        Canvas c = new Canvas();
        c.setBitmap(bitmap);

        if (view.pageContainer.hasRenderer()) {
            try {
                bitmap.eraseColor(Color.TRANSPARENT);
                view.pageContainer.render(bitmap, m, view.pageParameter.getPageIndex());

                RectF destRect = new RectF();
                destRect.set(view.pageRect);

                m.mapRect(destRect);

                canvas.save();
                canvas.clipRect(destRect);
                canvas.drawBitmap(bitmap, new Matrix(), view.paintBucket.antiAliasBase);
                canvas.restore();

            } catch (Throwable e) {
                Log.e("DrawViewRenderer", "Exception while rendering background: ", e);
            }
        }
        if (view.pageLayout!=null) view.pageLayout.drawGrid(canvas, m, view.paintBucket.strokePaint, true);
        for (Layer layer : (Iterable<Layer>) view.layerContainer) {
            view.paintBucket.getDefaultPaint().setAlpha(layer.getAlpha());
            // The scratch bitmap is cleared for every layer, visible or not, so nothing from one
            // layer carries over into the next.
            bitmap.eraseColor(Color.TRANSPARENT);

            if (layer.isVisible()) {
                layer.getDrawableObjects().drawWithMatrix(c, m);
                canvas.drawBitmap(bitmap, 0, 0, view.paintBucket.getDefaultPaint());
            }
        }

    }

    /**
     * A transparent background stays transparent only when the page rectangle is included and
     * showTransparent is set; otherwise it becomes white. On screen, a page with a finite width
     * gets a light gray surround, a stroked page rectangle and a background fill; in every other
     * case the whole canvas is filled with the background color.
     */
    public void drawBackground(Canvas canvas, boolean includingPageRect, boolean showTransparent) {
        int backColor = view.getCanvasBackgroundColor();
        if  (includingPageRect&&backColor==Color.TRANSPARENT&&showTransparent) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else {
            if (backColor == Color.TRANSPARENT)
                backColor = Color.WHITE;

            if (!includingPageRect && view.pageParameter.getOrientedWidth() != Float.MAX_VALUE) {
                canvas.drawColor(Color.LTGRAY);
                view.tempRect.set(view.pageRect);
                view.getZoomMatrix().mapRect(view.tempRect);

                canvas.drawRect(view.tempRect, view.paintBucket.strokePaint);
                if (backColor == Color.TRANSPARENT && view.paintBucket.fillPaint != null) {
                    canvas.drawRect(view.tempRect, view.paintBucket.fillPaint);
                } else {
                    SMPaint customFillPaint = new SMPaint();
                    customFillPaint.setColor(backColor);
                    canvas.drawRect(view.tempRect, customFillPaint);
                }

            } else {
                canvas.drawColor(backColor);

            }

        }
    }
}
