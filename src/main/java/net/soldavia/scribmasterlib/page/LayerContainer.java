/*
 * Manages the layers of the page being edited as a Collection whose methods mostly delegate to a
 * synchronized layer list, along with the active layer, a selection list of SVGElements and four
 * bitmaps from a BackgroundBitmapFactory. Edits to the selection become UndoableActions that run
 * through the active layer's group, so each layer keeps its own undo history. Methods that change
 * the layer list or the active layer call ensureBitmaps, which creates any missing bitmap. An
 * owning page container swaps whole layer lists in and out through setLayers and getLayers.
 */
package net.soldavia.scribmasterlib.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import commands.RemoveObjectCommand;
import commands.ReversibleAction;
import commands.UndoableAction;

import pen.stroke.PathSimplifier;

import net.soldavia.scribmasterlib.svglib.tree.SVGGroup;
import net.soldavia.scribmasterlib.svglib.tree.SVGText;

import shapes.PathShape;
import shapes.SVGElement;

import app.drawing.BackgroundBitmapFactory;

public class LayerContainer implements Collection {
	protected static final String TAG = LayerContainer.class.getName();

	public enum RelativeLayerPosition {
		TOP, ACTIVE, BOTTOM
	}

	/**
	 * Ordered by index; getLayerPosition, canMove and getBitmapFor all compare positions in this
	 * list against the active layer's.
	 */
	protected List layers = null;

	protected Layer activeLayer = null;

	protected String defaultLayerName = "Main Layer";

	protected int revision = 0;

	protected Bitmap mainBitmap = null;
	protected Bitmap archiveBitmap = null;

	protected Bitmap selectionBitmap = null;

	protected Bitmap overlayBitmap = null;

	protected BackgroundBitmapFactory bitmapFactory;

	/**
	 * The current selection, kept apart from the layers; getObjects, getSelection and
	 * getSelectedElements all hand out this same list.
	 */
	private ArrayList objects;

	public LayerContainer(BackgroundBitmapFactory bitmapFactory) throws IOException {
		this.bitmapFactory = bitmapFactory;
		initialize();
	}

	private void clearBitmap(Canvas canvas, Bitmap bitmap) {
		bitmap.eraseColor(Color.TRANSPARENT);
	}

	public ArrayList getObjects() {
		return objects;
	}

	public ArrayList<SVGElement> getSelection() {
		return objects;
	}

	public ArrayList<SVGElement> getSelectedElements() {
		return objects;
	}

	public SVGText getSelectedText() {
		return findTextObject();
	}

	/**
	 * Returns the first SVGText in selection order, or null if there is none; every entry is cast
	 * to SVGElement on the way.
	 */
	public SVGText findTextObject() {
		for (Object nextObject : objects) {
			SVGElement element = (SVGElement) nextObject;
			if (element instanceof SVGText) {
				SVGText text = (SVGText) element;
				return text;
			}
		}
		return null;
	}

	public Bitmap getOverlayBitmap() {
		return overlayBitmap;
	}

	public Bitmap getSelectionBitmap() {
		return selectionBitmap;
	}

	/**
	 * Replaces both lists with empty ones; createLayer then adds the default layer and makes it
	 * active.
	 */
	public void initialize() throws IOException {
		layers = Collections.synchronizedList(new ArrayList());
		objects = new ArrayList();
		createLayer(this.getDefaultLayerName());
		if (bitmapFactory != null) {
			ensureBitmaps();
		}
	}

	public boolean containsObject(SVGElement element) {
		return objects.contains(element);
	}

	/**
	 * Swaps the layer with its lower-index neighbour, e.g. [A,B,C] with C gives [A,C,B]. Index 0
	 * or an absent layer (-1) leaves the order unchanged.
	 */
	public void moveLayerUp(Layer layer) throws IOException {
		int layerPos = layers.indexOf(layer);
		if (layerPos > 0) {
			layers.remove(layerPos);
			layers.add(layerPos - 1, layer);
		}
		ensureBitmaps();
	}

	/**
	 * Swaps with the higher-index neighbour, e.g. [A,B,C] with A gives [B,A,C]. The layer must be
	 * in the list.
	 */
	public void moveLayerDown(Layer layer) throws IOException {
		int layerPos = layers.indexOf(layer);
		if (layerPos < layers.size() - 1) {
			layers.remove(layerPos);
			layers.add(layerPos + 1, layer);
		}
		ensureBitmaps();
	}

	/**
	 * Finds the layer by identity and moves all its drawables into the layer at the previous
	 * index, then removes it and activates the receiver. For example, merging C in [A,B,C] leaves
	 * [A,B] with B active. A layer at index 0 or not in the list changes nothing.
	 */
	public void mergeLayerDown(Layer layer) throws IOException {
		Layer layerBelow = null;
		int idx = 0;
		for (Iterator iter = layers.iterator(); iter.hasNext();) {
			Layer nextLayer = (Layer) iter.next();
			if (layer == nextLayer && idx > 0) {
				if (layers.size() > idx - 1) {
					layerBelow = (Layer) layers.get(idx - 1);
					break;
				}
			}
			idx++;
		}
		if (layerBelow != null) {
			layerBelow.getDrawableObjects().addAll(layer.getDrawableObjects());
			layers.remove(layer);
			this.setActiveLayer(layerBelow);
		}
	}

	/**
	 * TOP needs at least two layers with the active one not last, BOTTOM needs it not first, and
	 * ACTIVE is always allowed.
	 */
	public boolean canMove(RelativeLayerPosition position) {
		switch (position) {
		case TOP:
			if (layers.size() > 1) {
				if (this.activeLayer != layers.get(layers.size() - 1))
					return true;
			}
			return false;
		case BOTTOM:
			if (layers.size() > 1) {
				if (this.activeLayer != layers.get(0))
					return true;
			}
			return false;
		case ACTIVE:
			return true;
		}
		return false;
	}

	/**
	 * Only drops the references; the next ensureBitmaps call allocates new bitmaps through the
	 * factory.
	 */
	public void releaseBitmaps() {
		if (mainBitmap != null) {
			mainBitmap = null;
		}
		if (archiveBitmap != null) {
			archiveBitmap = null;
		}
		if (selectionBitmap != null) {
			selectionBitmap = null;
		}
		if (overlayBitmap != null) {
			overlayBitmap = null;
		}
	}

	/**
	 * When the new factory rejects the current main bitmap, all four bitmaps are rebuilt;
	 * otherwise the existing ones are kept and cleared to transparent.
	 */
	public void updateBitmapFactory(BackgroundBitmapFactory bitmapFactory) throws IOException {
		this.bitmapFactory = bitmapFactory;
		if ((bitmapFactory.needsNewBitmap(mainBitmap))) {
			releaseBitmaps();
			ensureBitmaps();
		} else {
			Canvas canvas = new Canvas();
			if (mainBitmap != null) {
				clearBitmap(canvas, mainBitmap);
			}
			if (selectionBitmap != null) {
				clearBitmap(canvas, selectionBitmap);
			}
			if (archiveBitmap != null) {
				clearBitmap(canvas, archiveBitmap);
			}
			if (overlayBitmap != null) {
				clearBitmap(canvas, overlayBitmap);
			}
		}
	}

	/**
	 * The pivot is the centre of the union of the selected elements' bounds, e.g. a union of
	 * (0,0,100,50) rotates about (50,25). The action is passed to the active layer's group and is
	 * then run explicitly.
	 */
	public void rotateObjects(float angle) {
		RectF bounds = new RectF();
		for (Object nextObject : objects) {
			SVGElement element = (SVGElement) nextObject;
			bounds.union(element.getBounds());
		}
		float centerX = bounds.centerX();
		float centerY = bounds.centerY();
		Matrix matrix = new Matrix();
		matrix.setRotate(angle, centerX, centerY);

		ReversibleAction action = new ReversibleAction(objects, matrix, true,
				false);
		doCommand(action);
		action.run();
	}

	/**
	 * True as soon as any selected element is a PathShape.
	 */
	public boolean hasRecognizableSelection() {
		for (Object nextObject : objects) {
			SVGElement element = (SVGElement) nextObject;
			if (element instanceof PathShape) {
				return true;
			}
		}
		return false;
	}

	public void setActiveLayer(Layer activeLayer) throws IOException {
		this.activeLayer = activeLayer;
		ensureBitmaps();
	}

	public void setLayerAlpha(Layer layer, int opacity) {
		layer.setAlpha(opacity);
	}

	/**
	 * @param layers
	 *            the layers to set
	 */
	public void setLayers(List layers) {
		this.layers = layers;
	}

	/**
	 * Each selected PathShape gets its own simplifier applied with the given matrix. The first
	 * Throwable is logged and ends the loop, leaving later paths untouched.
	 */
	public void simplifySelectedPaths(Matrix matrix) {
		try {
			for (Object nextObject : getObjects()) {
				SVGElement element = (SVGElement) nextObject;
				if (element instanceof PathShape) {
					PathShape pathShape = (PathShape) element;
					PathSimplifier simplifier = new PathSimplifier();
					simplifier.apply(pathShape.getPath(), matrix);
				}
			}
		} catch (Throwable t) {
			Log.e(TAG, "Exception during simplify", t);
		}
	}

	/**
	 * The append and the bitmap check run later, as a message on the Looper of the calling thread,
	 * which therefore needs one. The method returns true at once, so size and contains do not see
	 * the layer until that message runs.
	 */
	public boolean addLayer(final Layer layer) {
		new Handler().post(new Runnable() {
			public void run() {
				layers.add(layer);
				try {
					ensureBitmaps();
				} catch (IOException e) {
					Log.e(TAG, "addLayer", e);
				}
			}
		});

		return true;
	}

	public boolean add(Object o) {
		return addLayer((Layer) o);
	}

	/**
	 * @see java.util.Collection#addAll(java.util.Collection)
	 */
	public boolean addAll(Collection arg0) {
		// Appends synchronously without checking bitmaps or changing the active layer.
		return layers.addAll(arg0);
	}

	/**
	 * Requires an active layer; the action goes into that layer's group, so undoing it belongs to
	 * that layer.
	 */
	public void doCommand(UndoableAction action) {
		SVGGroup activeObjects = getActiveObjects();
		activeObjects.doAction(action);
	}

	public void pushUndo(UndoableAction command) {
		SVGGroup activeObjects = getActiveObjects();
		activeObjects.pushUndo(command);
	}

	/**
	 * Empties the list but keeps the activeLayer reference.
	 */
	public void clear() {
		layers.clear();
	}

	public boolean contains(Object o) {
		return layers.contains(o);
	}

	public boolean containsAll(Collection c) {
		return layers.containsAll(c);
	}

	public void addObject(SVGElement item) {
		objects.add(item);
	}

	public void eraseBitmapPixels() {
		if (mainBitmap != null) {
			mainBitmap.eraseColor(Color.TRANSPARENT);
		}
		if (archiveBitmap != null) {
			archiveBitmap.eraseColor(Color.TRANSPARENT);
		}
		if (selectionBitmap != null) {
			selectionBitmap.eraseColor(Color.TRANSPARENT);
		}
		if (overlayBitmap != null) {
			overlayBitmap.eraseColor(Color.TRANSPARENT);
		}
	}

	public void eraseOverlay() {
		if (overlayBitmap != null) {
			overlayBitmap.eraseColor(Color.TRANSPARENT);
		}
	}

	/**
	 * The copy holds a cloned group, is appended last and is not made active.
	 */
	public void addLayerCopy(Layer layer) throws IOException {
		try {
			Layer layerCopy = (Layer) layer.clone();
			layers.add(layerCopy);
		} catch (CloneNotSupportedException e) {
			// do nothing.
		}
	}

	/**
	 * The new layer takes the fill colour of the current active layer's group when one exists and
	 * the list is non-empty. It is appended last and becomes active.
	 */
	public Layer createLayer(String name) throws IOException {
		Layer layer;
		if (activeLayer != null) {
			layer = new Layer(name);
		} else {
			layer = new Layer(name);
		}
		if (activeLayer != null && layers.size() > 0) {
			layer.getDrawableObjects().setFillColor(
					activeLayer.getDrawableObjects().getFillColor());
		}
		layers.add(layer);
		activeLayer = layer;
		ensureBitmaps();
		return layer;
	}

	/**
	 * Creates only the bitmaps that are null, so existing ones and their pixels are reused; the
	 * factory must be set whenever one is missing.
	 */
	protected void ensureBitmaps() throws IOException {
		if (mainBitmap == null) {
			mainBitmap = bitmapFactory.createBitmap();
		}
		if (overlayBitmap == null) {
			overlayBitmap = bitmapFactory.createBitmap();
		}
		if (selectionBitmap == null) {
			selectionBitmap = bitmapFactory.createBitmap();
		}
		if (archiveBitmap == null) {
			archiveBitmap = bitmapFactory.createBitmap();
		}
	}

	public boolean isEmpty() {
		return layers.isEmpty();
	}

	public Iterator iterator() {
		return layers.iterator();
	}

	/**
	 * erases the main, selection, archive and overlay bitmaps
	 */
	public void eraseAllBitmaps() {
		if (mainBitmap != null) {
			mainBitmap.eraseColor(Color.TRANSPARENT);
		}
		if (selectionBitmap != null) {
			selectionBitmap.eraseColor(Color.TRANSPARENT);
		}
		if (archiveBitmap != null) {
			archiveBitmap.eraseColor(Color.TRANSPARENT);
		}
		if (overlayBitmap != null) {
			overlayBitmap.eraseColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Wraps the selection in a RemoveObjectCommand on the active layer; the selection list itself
	 * is not emptied here.
	 */
	public void removeSelectedObjects() {
		UndoableAction action = new RemoveObjectCommand(objects);
		doCommand(action);
	}

	public void clearObjects() {
		objects.clear();
	}

	public void resetBitmaps() throws IOException {
		this.releaseBitmaps();
		ensureBitmaps();
	}

	public Layer getLayer(int pos) {
		return (Layer) layers.get(pos);
	}

	public Layer getActiveLayer() {
		return activeLayer;
	}

	/**
	 * Layers after the active one map to the selection bitmap, layers before it to the archive
	 * bitmap, and the active or only layer to the main bitmap. With [A,B,C] and B active, C uses
	 * selection and A uses archive.
	 */
	public Bitmap getBitmapFor(Layer layer) {
		Bitmap bitmap = mainBitmap;
		switch (getLayerPosition(layer)) {
		case TOP:
			bitmap = selectionBitmap;
			break;
		case BOTTOM:
			bitmap = archiveBitmap;
			break;
		}
		return bitmap;
	}

	public Bitmap getArchiveBitmap() {
		return archiveBitmap;
	}

	/**
	 * Starts from the active layer's bounds, which must exist, and unions in every layer's bounds.
	 */
	public RectF getBounds() {
		RectF bounds = new RectF(activeLayer.getDrawableObjects().getBounds());
		for (Iterator iter = layers.iterator(); iter.hasNext();) {
			Layer layer = (Layer) iter.next();
			bounds.union(layer.getDrawableObjects().getBounds());
		}
		return bounds;
	}

	/**
	 * Never removes the last remaining layer. If the argument was the active layer, the layer now
	 * at the last index becomes active.
	 */
	public boolean remove(Object o) {
		boolean result = false;
		if (layers.size() > 1) {
			result = layers.remove(o);
		}
		if (o == activeLayer) {
			activeLayer = (Layer) layers.get(layers.size() - 1);
		}
		return result;
	}

	public boolean removeAll(Collection c) {
		return layers.removeAll(c);
	}

	public boolean retainAll(Collection c) {
		return layers.retainAll(c);
	}

	public SVGGroup getActiveObjects() {
		return activeLayer.getDrawableObjects();
	}

	public int size() {
		return layers.size();
	}

	public Bitmap getMainBitmap() {
		return mainBitmap;
	}

	public Object[] toArray() {
		return layers.toArray();
	}

	/**
	 * @return the defaultLayerName
	 */
	public String getDefaultLayerName() {
		return defaultLayerName;
	}

	public Layer getLayerAt(int idx) {
		return (Layer) layers.get(idx);
	}

	/**
	 * @return the layers
	 */
	public List getLayers() {
		return layers;
	}

	/**
	 * Numbers by count, e.g. two layers give "Layer 3", so a name can repeat after removals.
	 */
	public String nextLayerName() {
		return "Layer " + (layers.size() + 1);
	}

	/**
	 * Matched by exact name; if absent, a hidden layer is created at index 0 without becoming
	 * active.
	 */
	public Layer getArchiveLayer() throws IOException {
		for (Iterator iter = layers.iterator(); iter.hasNext();) {
			Layer layer = (Layer) iter.next();
			if ("Recognition Archive".equals(layer.getName()))
				return layer;
		}
		Layer layer = new Layer("Recognition Archive");
		layer.setVisible(false);
		layers.add(0, layer);
		ensureBitmaps();
		return layer;
	}

	/**
	 * Layers after the active one in the list count as TOP and all others as BOTTOM, including a
	 * layer that is not in the list (index -1).
	 */
	public RelativeLayerPosition getLayerPosition(Layer layer) {
		RelativeLayerPosition result = RelativeLayerPosition.ACTIVE;
		if (layers.size() == 1 || layer == activeLayer) {
			return result;
		}
		int actLayer = layers.lastIndexOf(activeLayer);
		if (layers.lastIndexOf(layer) > actLayer)
			result = RelativeLayerPosition.TOP;
		else
			result = RelativeLayerPosition.BOTTOM;
		return result;
	}

	public Object[] toArray(Object[] a) {
		return layers.toArray(a);
	}
}
