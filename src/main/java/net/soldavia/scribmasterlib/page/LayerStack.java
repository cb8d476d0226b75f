/*
 * Holds a page's list of layers, the active layer and a view matrix with a one-slot save and
 * restore copy. getBounds unions each layer's object bounds, widened by its widest stroke.
 * setAllEnabled switches every layer's objects on or off at once. Both walk the list set by
 * setLayers, so setLayers must be called first.
 */
package net.soldavia.scribmasterlib.page;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.Iterator;
import java.util.List;

public class LayerStack {
	protected List layers = null;
	protected Layer activeLayer = null;
	protected Matrix matrix = new Matrix();
	protected Matrix savedMatrix = new Matrix();
	protected Matrix extraMatrix = null;
	protected int index = 0;
	protected boolean modified = false;

	public Layer getActiveLayer() {
		return activeLayer;
	}
	
	/**
	 * Starts from an empty rect, so a stack with no drawn objects returns (0,0,0,0), and empty
	 * layer bounds are skipped. Example: objects at (10,10,20,20) with a max stroke of 2
	 * contribute (8,8,22,22).
	 */
	public RectF getBounds()
	{
		RectF bounds= new RectF();
		for (Iterator iterator = layers.iterator(); iterator.hasNext();) {
			Layer layer = (Layer) iterator.next();
			RectF objectsBounds=layer.getDrawableObjects().getBounds();
			if(!objectsBounds.isEmpty())
			{
				// widen the bounds so that strokes on the edge are included
				objectsBounds.inset(-layer.getDrawableObjects().getMaxStrokeWidth(),-layer.getDrawableObjects().getMaxStrokeWidth());
				bounds.union(objectsBounds);
			}
		}
		return bounds;
	}

	public List getLayers() {
		return layers;
	}

	public Matrix getMatrix() {
		return matrix;
	}

	public void restoreMatrix() {
		matrix = new Matrix(savedMatrix);
	}

	/**
	 * Copies the matrix, so later edits to the live matrix returned by getMatrix leave the saved
	 * one unchanged until the next save.
	 */
	public void saveMatrix() {
		savedMatrix = new Matrix(matrix);
	}

	public void setActiveLayer(Layer layer) {
		activeLayer = layer;
	}

	public void setAllEnabled(boolean enabled) {
		for (Iterator iterator = layers.iterator(); iterator.hasNext();) {
			Layer layer = (Layer) iterator.next();
			layer.getDrawableObjects().setEnabled(enabled);
		}
	}

	public void setLayers(List layers) {
		this.layers = layers;
	}

	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
	}
}
