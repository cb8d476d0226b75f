/*
 * Carries out editing commands for a DrawView by working directly on its fields: layer container,
 * selection component, load/save component and event listener. New text and images are applied
 * through AddObjectCommand via doCommand. Each then becomes the only selected object and the view
 * switches to selection mode. The floodFillTask and pendingReplaceCommand fields keep state
 * between calls: startFloodFill cancels a running fill before starting another, and
 * clearManipulation moves the pending replace onto the undo stack. The selectionWaiting flag on
 * the view, set by simplifySelection and cleared in its callback, gates redrawSelection and
 * redrawActiveLayer.
 */
package net.soldavia.scribmasterlib;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import commands.AddObjectCommand;
import commands.ItemReplaceCommand;
import app.graphics.GeometryUtils;
import tasks.FloodFillTask;
import net.soldavia.scribmasterlib.page.Layer;
import net.soldavia.scribmasterlib.page.LayerContainer;
import net.soldavia.scribmasterlib.primitives.Point2;
import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.svglib.tree.SVGText;

import shapes.SVGImage;

/**
 * Action/command methods operating on a DrawView.
 */
class DrawViewActions {

	private final DrawView drawView;

	DrawViewActions(DrawView drawView) {
		this.drawView = drawView;
	}

	void insertImage(Bitmap bitmap) {
		final SVGImage imgObj = new SVGImage();
		drawView.imageCache.attachBitmap(imgObj, bitmap);
		// placed as an imported photo is
		drawView.importImage(imgObj, drawView.getContext(), true);
		AddObjectCommand command = new AddObjectCommand(imgObj);
		drawView.layerContainer.doCommand(command);
		drawView.loadSaveComponent.setModified(true);
		drawView.layerContainer.clearObjects();
		drawView.layerContainer.addObject(imgObj);
		// The listener call is handed to runOnMainThread here, whereas insertText calls
		// switchToSelectionMode directly.
		drawView.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				drawView.specialEventListener.switchToSelectionMode(false);
			}
		});

		drawView.layerContainer.eraseBitmapPixels();
		drawView.refresh();
	}

	void setSelectionAlpha(int alpha) {
		drawView.selectionComponent.setItemsAlpha(alpha);
	}

	void deselectAll() {
		LayerContainer c = drawView.layerContainer;
		if (c != null) {
			c.clearObjects();
		}
	}

	void setSelectionColor(int color) {
		drawView.selectionComponent.setItemsColor(color);
	}

	void deleteAll() {
		// The file reference and all layers are dropped before a fresh default layer is created.
		// If creating it throws, the method returns early, leaving the container without layers
		// and the modified flag unchanged. The error is logged and reported only when a listener
		// is set.
		drawView.loadSaveComponent.setCurrentFile(null);
		drawView.layerContainer.clear();
		drawView.loadSaveComponent.setFileLoaded(false);
		try {
			drawView.layerContainer.createLayer(drawView.layerContainer.getDefaultLayerName());
		} catch (IOException e) {
			if(drawView.specialEventListener != null) {
				Log.e(DrawView.logTag, "deleteAll", e);
				drawView.specialEventListener.onException(e);
			}
			return;
		}
		drawView.deleteCanvas();
		drawView.cancelManipulation();
		drawView.resetViewportState();
		drawView.setCanvasBackgroundColor(0, false);
		drawView.render(true);
		// Modified is cleared last, after the blank page is rendered, so the emptied document does
		// not count as unsaved.
		drawView.loadSaveComponent.setModified(false);
	}

	void deleteSelection() {
		drawView.layerContainer.removeSelectedObjects();
		drawView.loadSaveComponent.setModified(true);
		drawView.render(true);
	}

	void clearSelection() {
		drawView.layerContainer.clearObjects();
	}

	void rebuildLayers() {
		drawView.layerContainer.clearObjects();
		drawView.render(true);
	}

	Object manipulationObject = null;
	ItemReplaceCommand pendingReplaceCommand = null;
	FloodFillTask floodFillTask = null;

	void startFloodFill(Point2 destPoint, int color, ScanlineFiller.FloodFillMode mode) {
		// Only a task in RUNNING status is cancelled; a pending or finished one is simply replaced
		// by the new task.
		if (floodFillTask != null && floodFillTask.getStatus() == AsyncTask.Status.RUNNING) {
			floodFillTask.cancel(true);
		}
		floodFillTask = new FloodFillTask(drawView, destPoint, color, mode);
		SpecialEventListener sl = drawView.specialEventListener;
		if (sl != null) {
			// The waiting indicator is shown only when a listener is set, and before the task
			// starts.
			sl.onShowWaiting();
		}
		floodFillTask.execute();
	}

	/**
	 * Requires specialEventListener to be set. The backup bitmap is recycled and dropped, and any
	 * pending replace command is pushed on the undo stack before redrawing.
	 */
	void clearManipulation() {
		drawView.specialEventListener.onFingersUp();

		if (drawView.backupBitmap != null) {
			drawView.backupBitmap.recycle();
			drawView.backupBitmap = null;
		}
		if(pendingReplaceCommand != null) {
			drawView.layerContainer.pushUndo(pendingReplaceCommand);
			pendingReplaceCommand = null;
		}
		drawView.render(true);
	}

	void insertText(String text, float textSize, float x, float y) {
		SVGText obj = new SVGText();

		// The touch point is mapped back through the inverse zoom matrix into document
		// coordinates. Example: with a pure 2x zoom, a tap at (100, 60) places the text at (50,
		// 30).
		float[] destPoint = GeometryUtils.invertMapPoint(x, y, drawView.getZoomMatrix());
		SMPaint paint = new SMPaint(drawView.paintBucket.penPaint);
		obj.initialize(text, destPoint[0], destPoint[1], paint, textSize);
		AddObjectCommand command = new AddObjectCommand(obj);
		drawView.layerContainer.doCommand(command);

		RectF invalidate = obj.computeBounds();
		// Only the new text's bounds are redrawn, not the whole view.
		drawView.invalidateRect(invalidate, false);
		drawView.layerContainer.clearObjects();
		drawView.layerContainer.addObject(obj);
		// Unlike startFloodFill, this call does not check for a missing listener.
		drawView.specialEventListener.switchToSelectionMode(false);
		drawView.loadSaveComponent.setModified(true);
		drawView.bufferEnabled = true;
		drawView.currentPath.reset();
	}

	/**
	 * Returns false while a selection simplify is still running. Otherwise it redraws only the
	 * selection bounds, or everything when there are none.
	 */
	boolean redrawSelection() {
		if (drawView.selectionWaiting) {
			return false;
		}
		RectF bounds = drawView.selectionComponent.getSelectionBounds();
		// The document is marked modified even when there are no selection bounds and the full
		// render path is taken.
		drawView.loadSaveComponent.setModified(true);
		if (bounds != null) {
			drawView.invalidateRect(bounds, true);
		} else {
			drawView.render(true);
		}
		return true;
	}

	void rotateSelection(float degrees) {
		// Unlike redrawSelection, rotation always re-renders the whole view rather than just the
		// selection bounds.
		drawView.layerContainer.rotateObjects(degrees);
		drawView.loadSaveComponent.setModified(true);
		drawView.render(true);
	}

	void setShowManipulationPoints(boolean show) {
		drawView.selectionComponent.setDragging(show);
	}

	/**
	 * selectionWaiting stays true until the async simplify's callback runs; redrawSelection and
	 * redrawActiveLayer refuse to act in between.
	 */
	void simplifySelection() {
		drawView.selectionWaiting = true;
		drawView.selectionComponent.simplifyItemsAsync(drawView.getZoomMatrix(), drawView.specialEventListener, new Runnable() {
			@Override
			public void run() {
				drawView.specialEventListener.onCancelWaiting();
				drawView.selectionWaiting = false;
				drawView.loadSaveComponent.setModified(true);
				drawView.render(true);
			}
		});
	}

	void toggleManipulationPoints() {
		// Flips the same dragging flag that setShowManipulationPoints sets.
		drawView.selectionComponent.setDragging(!drawView.selectionComponent.isDragging());
	}

	boolean redrawActiveLayer() {
		if (drawView.selectionWaiting) {
			return false;
		}
		// Follows the same pattern as redrawSelection, but the bounds come from the active objects
		// rather than from the selection component.
		RectF bounds = drawView.layerContainer.getActiveObjects().getBounds();
		drawView.loadSaveComponent.setModified(true);
		if (bounds != null) {
			drawView.invalidateRect(bounds, true);
		} else {
			drawView.render(true);
		}
		return true;
	}
}
