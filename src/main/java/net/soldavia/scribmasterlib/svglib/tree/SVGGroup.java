/*
 * A group node of an SVG tree: it is a drawable element and also a Collection over its ordered
 * children. It keeps its own undo and redo stacks of actions applied to the group. It draws its
 * children under its transform and serializes itself as a g element. createPages and addToLayers
 * turn a parsed document into pages and layers of a PageContainer. The children list serves as the
 * lock for doAction, drawClipped and saveTransform.
 */
package net.soldavia.scribmasterlib.svglib.tree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

import commands.AddObjectCommand;
import commands.MergeableAction;
import commands.ReversibleAction;
import commands.UndoableAction;

import net.soldavia.scribmasterlib.page.Layer;
import net.soldavia.scribmasterlib.page.LayerStack;
import net.soldavia.scribmasterlib.page.PageContainer;
import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.primitives.TransformState;

import org.xmlpull.v1.XmlSerializer;

import converter.SVGConverter;

import shapes.SVGElement;
import shapes.SVGGradient;
import shapes.SVGImage;

public class SVGGroup extends SVGElement implements Collection {

	/**
	 * Children are SVGElement instances in drawing order; both stacks hold UndoableAction objects
	 * with the newest at the end.
	 */
	private LinkedList children;
	private LinkedList undoStack;
	private LinkedList redoStack;
	private Paint backgroundPaint;
	private GroupType groupType;
	/**
	 * Range 0 to 255; serialize divides by 255, so 255 is written as opacity:1.0.
	 */
	protected Integer opacity = 255;
	/**
	 * Null means no fill; getFillColor then reports 0, which equals Color.TRANSPARENT.
	 */
	private Integer fillColor;
	
	/**
	 * Reused by drawWithMatrix and drawOnPage instead of allocating a new matrix on each draw.
	 */
	private final Matrix scratchMatrix = new Matrix();
	
	/**
	 * createPages treats PAGE children as pages, addToLayers treats LAYER children as layers, and
	 * GROUP children as ordinary nested groups.
	 */
	public static enum GroupType {
		LAYER,PAGE,GROUP
	}

	{
		// This initializer runs before either constructor body, so every new group starts as GROUP
		// with empty children and history.
		groupType = GroupType.GROUP;
		fillColor=null;
		initLists();
	};

	public SVGGroup() {
		super();
	}

	public SVGGroup(String timestamp) {
		super(timestamp);
	}
	
	/**
	 * Sets the parent before inserting; pos must lie between 0 and size(), or LinkedList throws
	 * IndexOutOfBoundsException.
	 */
	public void insertChild(int pos,SVGElement element) {
		element.setGroup(this);
		children.add(pos,element);
	}

	/**
	 * Unlike appendNode and insertChild, this does not set the element's group; add() and clone()
	 * route through it.
	 */
	public boolean addNode(SVGElement e) {
		return children.add(e);
	}

	/**
	 * Merges the action into the top undo entry when both are MergeableAction and merge accepts
	 * it; otherwise pushes it and drops the redo history. Applies the action under the children
	 * lock and returns its bounds.
	 */
	public RectF doAction(UndoableAction action) {
		UndoableAction topItem = null;
		if (undoStack.size() > 0)
			topItem = (UndoableAction) undoStack.get(undoStack.size() - 1);
		// merge is only called when both the new action and the top entry are mergeable; when it
		// returns true, the redo history is kept. apply still runs afterwards in both cases.
		if (topItem == null || !(action instanceof MergeableAction)
				|| !(topItem instanceof MergeableAction)
				|| !((MergeableAction) topItem).merge(action)) {
			synchronized (undoStack) {
				undoStack.add(action);
				redoStack.clear();
			}
		}
		synchronized (children) {
			return action.apply(this);
		}
	}

	public void appendNode(SVGElement e) {
		e.setGroup(this);
		children.add(e);
	}

	/**
	 * Records an action without applying it and without clearing redo; callers pair it with
	 * clearRedo when needed.
	 */
	public void pushUndo(UndoableAction a) {
		undoStack.add(a);
	}
	
	public void clearRedo() {
		redoStack.clear();
	}

	/**
	 * Moves this group's children into the page's layers, changing their transform matrices in
	 * place. The first LAYER child reuses the active layer; each later LAYER child gets a new
	 * layer named by its timestamp, which becomes active. Non-layer elements go to whichever layer
	 * was set most recently.
	 */
	public void addToLayers(Context context, PageContainer container,
			LayerStack page,Matrix additionalTransform) throws IOException {
		boolean useExistingLayer=true;
		Layer layer = page.getActiveLayer();
		for (Iterator iterator = getChildren().iterator(); iterator.hasNext();) {
			SVGElement element = (SVGElement) iterator.next();
			if (element instanceof SVGGroup
					&& ( ((SVGGroup) element).getGroupType() == GroupType.LAYER)) {
				// the first layer group reuses the page's active layer
				if (!useExistingLayer) {
					layer=container.addLayer(((SVGGroup)element).getTimestamp());
					page.setActiveLayer(layer);
				}
				for (Iterator childIterator = ((SVGGroup) element).getChildren().iterator(); childIterator.hasNext();) {
					SVGElement child = (SVGElement) childIterator.next();
					// postConcat applies the extra transform after the child's own, then the
					// layer's: with child translate(5,0), additional scale 2 and layer
					// translate(0,3), point (0,0) ends at (10,3).
					if (additionalTransform!=null) child.getTransform().postConcat(additionalTransform);
					Matrix layerTrans=((SVGGroup)element).getTransform();
					if (layerTrans!=null && !layerTrans.isIdentity()) child.getTransform().postConcat(layerTrans);
					layer.getDrawableObjects().addNode(child);
				}
				// Layer opacity and visibility are taken from the source layer group.
				layer.setAlpha(((SVGGroup) element).getOpacity());
				layer.setVisible(((SVGGroup)element).isVisible());
				useExistingLayer = false;
			} else if (element instanceof SVGGroup) {
				// Nested groups inside a non-layer group recurse with their own transform, which
				// already includes additionalTransform, as the next extra transform.
				for (Object o : (SVGGroup) element) {
					SVGElement child = (SVGElement) o;
					if (child instanceof SVGGroup) {
						SVGGroup svgGroup = (SVGGroup) child;
						if (additionalTransform!=null) svgGroup.getTransform().postConcat(additionalTransform);
						svgGroup.addToLayers(context, container, page,svgGroup.getTransform()); 
					}
					else
					{
						if (additionalTransform!=null) child.getTransform().postConcat(additionalTransform);
						layer.getDrawableObjects().addNode(child);
					}
				}
			} else {
				if (additionalTransform!=null) element.getTransform().postConcat(additionalTransform);
				layer.getDrawableObjects().addNode(element);
			}
		}
	}

	/**
	 * Rebuilds the container's pages from this group's children. The first PAGE child reuses the
	 * current page, and each later one creates a page. The page matrix is set from the group's
	 * transform before its layers are added.
	 */
	public void createPages(Context context, PageContainer container) throws IOException {
		container.initPages();
		boolean useExistingPage = true;
		LayerStack page = container.getCurrentPage();
		Log.i("SVGGroup", "createpages ");
		// Plain elements before the first non-page group are placed by addToLayers instead.
		boolean handedToLayers = false;
		for (Object o : getChildren()) {
			if (o instanceof SVGGroup && ((SVGGroup) o).getGroupType() != GroupType.PAGE) {
				// This turns true when any child at any position is a non-page group; in that case
				// the loop below adds no plain elements itself.
				handedToLayers = true;
			}
		}
		for (Iterator iterator = getChildren().iterator(); iterator.hasNext();) {
			SVGElement element = (SVGElement) iterator.next();
			if (element instanceof SVGGroup) {
				if ((((SVGGroup) element).getGroupType() == GroupType.PAGE)) {
					SVGGroup svgGroup = (SVGGroup) element;
					if (!useExistingPage) {
						page = container.createPage();
					}
					useExistingPage = false;
					page.setMatrix(svgGroup.getTransform());
					svgGroup.addToLayers(context, container, page,null);
				} else {
					// Hands this whole group, including children already handled, to addToLayers
					// with that child's transform as the extra transform, then stops the loop.
					addToLayers(context, container,page, element.getTransform());
					break;
				}
			} else if (!handedToLayers) {
				page.getActiveLayer().getDrawableObjects().addNode(element);
			}
		}
		if (container.getCurrentPage()!=null && container.getCurrentPage().getMatrix()!=null) {
			// After all pages are built, the current page is transformed by its own stored matrix.
			container.transformCurrentPage(container.getCurrentPage().getMatrix());
		}
	}

	/**
	 * Unlike clear(), this also empties both undo and redo history.
	 */
	public void clearAll() {
		children.clear();
		redoStack.clear();
		undoStack.clear();
	}

	public void drawScaled(Canvas canvas, float zoom) {
		 // Copying keeps the group's transform unchanged; the zoom is applied after it.
		 Matrix scaled=new Matrix(this.transform);
		 scaled.postScale(zoom, zoom);
		 draw(canvas, scaled);
	}

	/**
	 * Depth-first in child order: nested groups contribute their own gradients, and leaf elements
	 * contribute a gradient from their fill paint. Duplicates are not removed.
	 */
	@SuppressWarnings("unchecked")
	public List collectGradients() {
		ArrayList result = new ArrayList();
		for (Iterator iterator = children.iterator(); iterator.hasNext();) {
			SVGElement element = (SVGElement) iterator.next();
			if (element instanceof SVGGroup) {
				result.addAll(((SVGGroup) element).collectGradients());

			} else {
				SMPaint fillPaint = element.getFillPaint();
				if (fillPaint != null) {
					TransformState gradient = fillPaint.getGradient();
					if (gradient != null) {
						result.add(new SVGGradient(
								gradient.name,gradient));
					}
				}
			}
		}
		return result;
	}

	/**
	 * Only direct children count; a nested group adds only its own stroke paint, not its
	 * children's. An empty group gives 0.
	 */
	public float getMaxStrokeWidth() {
		float max = 0;
		for (Object o : children) {
			SMPaint p = ((SVGElement) o).getStrokePaint();
			if (p != null && p.getStrokeWidth() > max)
				max = p.getStrokeWidth();
		}
		return max;
	}

	public Integer getOpacity() {
		return opacity;
	}

	public Integer getFillColor() {
		return fillColor == null ? Integer.valueOf(0) : fillColor;
	}

	public LinkedList getChildren() {
		return children;
	}

	public GroupType getGroupType() {
		return groupType;
	}

	/**
	 * Live iterator: removals or additions through it change the children list.
	 */
	public ListIterator childIterator() {
		return children.listIterator();
	}

	public int indexOfChild(SVGElement element) {
		return children.indexOf(element);
	}

	/**
	 * Also run by the instance initializer; calling it later discards all children, history and
	 * the background paint.
	 */
	public void initLists() {
		children = new LinkedList();
		undoStack = new LinkedList();
		redoStack = new LinkedList();
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.TRANSPARENT);
	}

	public boolean isLayer() {
		return groupType == GroupType.LAYER;
	}

	/**
	 * Handles only direct children, iterating over a snapshot. Inline mode stores each bitmap as
	 * Base64, JPEG at quality 95 or PNG at quality 100. Otherwise, images without an href are
	 * written as PNG files in app-private storage and linked by absolute path.
	 */
	public void exportImages(Context context, String fileName, boolean inline)
			throws IOException {
		String basename = fileName;
		if (fileName.lastIndexOf(File.separator) != -1) {
			basename = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
		}
		int imageindex = 0;
		for (Iterator iterator = new CopyOnWriteArrayList(children)
				.iterator(); iterator.hasNext();) {
			SVGElement element = (SVGElement) iterator.next();
			if (element instanceof SVGImage) {
				SVGImage image = (SVGImage) element;
				if (inline) {
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					try {
						Bitmap bitmap = image.getBitmap();
						if (bitmap != null) {
							if (image.isJpeg()) {
								bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
							} else
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
							byte[] bytearray = os.toByteArray();
							image.setBase64Data(Base64.encodeToString(
									bytearray, Base64.DEFAULT));
						}
					} finally {
						os.close();
					}
				} else {
					if (image.getHref() == null || image.getHref().equals("")) {
						Bitmap bitmap = image.getBitmap();
						if (bitmap == null)
							continue;
						FileOutputStream fos = null;
						// For fileName "/x/drawing.svg" the first file is "0.drawing.svg.png"; the
						// index grows only when a file is written, since null bitmaps skip before
						// the increment.
						String imageFileName = imageindex++ + "." + basename
								+ ".png";
						fos = context.openFileOutput(imageFileName,
								Context.MODE_PRIVATE);
						try {
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						} finally {
							fos.close();
						}
						image.setHref(context.getFilesDir() + File.separator
								+ imageFileName);
					}
				}
			}
		}

	}

	/**
	 * Moves the newest redo entry back to the undo stack, reapplies it, lets a ReversibleAction
	 * finish, and returns the affected bounds, or null when there is nothing to redo.
	 */
	public RectF redo() {
		if (redoStack.size() < 1)
			return null;
		UndoableAction last = (UndoableAction) redoStack.get(redoStack.size() - 1);
		if (last == null)
			return null;
		redoStack.remove(last);
		undoStack.add(last);
		RectF bounds = last.apply(this);
		if (last instanceof ReversibleAction) {
			((ReversibleAction) last).finish();
		}
		return bounds;
	}

	public void draw(Canvas canvas, Matrix transform) {
		// Uses the canvas's current clip bounds as the clip, so the whole visible area is drawn.
		drawClipped(canvas, transform, new RectF(canvas.getClipBounds()));
	}

	public void drawWithMatrix(Canvas canvas, Matrix pageMat) {
		 scratchMatrix.set(pageMat);
		 // The combined matrix maps points through pageMat first, then through the group's
		 // transform.
		 scratchMatrix.postConcat(transform);
		 drawClipped(canvas, scratchMatrix, new RectF(canvas.getClipBounds()));
	}

	/**
	 * Saves the canvas, clips and applies the transform, then draws each child with raw=true and
	 * showMarked=false, so hidden child groups still draw.
	 */
	public void drawClipped(Canvas canvas, Matrix transform, RectF clip) {
		if (this.children == null || canvas == null)
			return;
		canvas.save();
		canvas.clipRect(clip);
		if (transform != null)
			canvas.concat(transform);
		try {
			synchronized (children) {
				for (Iterator iterator = children.listIterator(); iterator
						.hasNext();) {
					SVGElement child = (SVGElement) iterator.next();
					child.draw(canvas, true,false);
				}
			}
		} catch (Throwable e) {
			android.util.Log.e("SVGGroup", "Exception during repaint: ", e);
		}
		try {
			canvas.restore();
		} catch (IllegalStateException e) {
			android.util.Log.e("SVGGroup", "Restore uneven, maybe due to robolectric:", e);
		}
	}

	/**
	 * Same composition as drawWithMatrix, with the page's matrix and an explicit clip rectangle.
	 */
	public void drawOnPage(Canvas canvas, RectF clipRect, LayerStack page) {
		scratchMatrix.set(page.getMatrix());
		scratchMatrix.postConcat(transform);
		drawClipped(canvas, scratchMatrix, clipRect);
	}

	@Override
	public Matrix getTransform() {
		return transform;
	}

	public void setOpacity(Integer opacity) {
		this.opacity = opacity;
	}

	@Override
	public boolean add(Object e) {
		return addNode((SVGElement) e);
	}

	@Override
	public boolean addAll(Collection c) {
		return children.addAll(c);
	}

	public void setFillColor(Integer fillColor) {
		this.fillColor = fillColor;
	}

	public void setGroupType(GroupType groupType) {
		this.groupType = groupType;
	}

	@Override
	public void clear() {
		children.clear();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		SVGGroup result = new SVGGroup(timestamp);
		 result.groupType = groupType;
		 result.opacity = new Integer(opacity.intValue());
		 result.fillColor = fillColor;
		 if (transform != null) {
		 result.transform = new Matrix(transform);
		 }
		 if (bounds != null) {
		 result.bounds = new RectF(bounds);
		 }
		 result.visible = visible;
         for (Iterator iterator = children.iterator(); iterator.hasNext();) {
			SVGElement element = (SVGElement) iterator.next();
			SVGElement clone=(SVGElement)element.clone();
			clone.setGroup(result);
			result.addNode(clone);
		}
		return result;
	}

	@Override
	public boolean contains(Object o) {
		return children.contains(o);
	}

	@Override
	public boolean containsAll(Collection c) {
		return children.containsAll(c);
	}

	@Override
	public void draw(Canvas canvas,boolean raw,boolean showMarked) {
		// A hidden group is skipped unless raw drawing is requested; the canvas state is restored
		// after the children.
		if (!isVisible() && !raw)
			return;
		canvas.save();
		if (transform != null)
			canvas.concat(transform);
		for (Iterator iterator = getChildren().iterator(); iterator
				.hasNext();) {
			SVGElement element = (SVGElement) iterator.next();
			element.draw(canvas,raw,showMarked);
		}
		canvas.restore();
	}

	/**
	 * With no recorded history but some children, wraps the last child in an AddObjectCommand,
	 * pushes it on the redo stack and reverts it. Otherwise it moves the newest undo entry to
	 * redo, reverts it and lets a ReversibleAction finish.
	 */
	public RectF undo() {
		if (undoStack.size() < 1) {
			if (children.size() > 0) {
				AddObjectCommand cmd = new AddObjectCommand(
						(SVGElement) children.getLast());
				redoStack.add(cmd);
				return cmd.revert(this);
			}
			return null;
		}
		UndoableAction last = (UndoableAction) undoStack.getLast();
		if (last == null)
			return null;
		undoStack.remove(last);
		redoStack.add(last);
		RectF bounds = last.revert(this);
		if (last instanceof ReversibleAction) {
			((ReversibleAction) last).finish();
		}
		return bounds;
	}

	@Override
	public void drawHighlight(Canvas canvas, Matrix matrix, float width) {
		// Nothing
	}

	@Override
	public RectF getBounds() {
		RectF result=new RectF();
		for (Iterator iterator = children.iterator(); iterator.hasNext();) {
			SVGElement element = (SVGElement) iterator.next();
			result.union(element.getBounds());
		}
		return result;
	}

	@Override
	public Object interpolate(Object reference, float origin, float scaleX,
			float originY, float scaleY, float originZ) {
		return null;
	}

	@Override
	public Object pathPoint(float x,float y,float distance) {
		return null;
	}

	@Override
	public boolean isEmpty() {
		return children.isEmpty();
	}

	@Override
	public Iterator iterator() {
		return listIterator();
	}

	public ListIterator listIterator() {
		return children.listIterator();
	}
	
	@Override
	public RectF computeBounds() {
		bounds=new RectF();
		for (Iterator iterator = getChildren().iterator(); iterator.hasNext();) {
			SVGElement child=(SVGElement)iterator.next();
			bounds.union(child.computeBounds());
		}
		return bounds;
	}

	@Override
	public boolean remove(Object o) {
		return children.remove(o);
	}

	@Override
	public boolean removeAll(Collection c) {
		return children.removeAll(c);
	}

	@Override
	public boolean retainAll(Collection c) {
		return children.retainAll(c);
	}
	
	@Override
	public void saveTransform() {
		super.saveTransform();
		synchronized (children) {
			for (Iterator iterator = children.iterator(); iterator.hasNext();) {
				SVGElement elem=(SVGElement) iterator.next();
				elem.saveTransform();
			}
		}
	}

	@Override
	public int size() {
		return children.size();
	}

	@Override
	public void serialize(XmlSerializer serializer,boolean inkscape) throws IOException {
		serializer.startTag("", "g");
		if (timestamp!=null) serializer.attribute("", "id", timestamp);
		if (inkscape) {
			if (isLayer()) {
			 serializer.attribute("", "inkscape:groupmode","layer");
			}
		} else {
			switch (groupType) {
			case PAGE:
				 serializer.attribute("", "scribmaster:groupmode","page");
				break;
			case LAYER:
				 serializer.attribute("", "scribmaster:groupmode","layer");
				break;
			default:
				break;
			}
		}
		int fill = getFillColor();
		if (fill!=Color.WHITE && fill!=Color.TRANSPARENT) {
			serializer.attribute("", "fill", SVGConverter.colorToString(fill));
		}
		if (transform!=null) {
			serializer.attribute("", "transform",SVGConverter.matrixToString(getTransform()));
		} 
		float op=opacity.intValue()/255f;
		serializer.attribute("", "style", "opacity:"+op);
		if (isLayer()) {
			if (!isVisible()) { 
				serializer.attribute("", "scribmaster:visible", "false");
			}
		}
		for (Iterator iterator = new CopyOnWriteArrayList<SVGElement>(children).iterator(); iterator.hasNext();) {
			// Thread.interrupted clears the interrupt flag and aborts serialization with an
			// IOException; a child's own IOException is logged, and the remaining children are
			// still written.
			if (Thread.interrupted()) {
				throw new IOException("Thread interrupted.");
			}
			SVGElement element = (SVGElement) iterator.next();
			try {
				element.serialize(serializer,inkscape);
			} catch (IOException e) {
				Log.e("SVGGroup", "Node could not be serialized:", e);
			}
		}
		serializer.endTag("", "g");
		
	}

	@Override
	public Object[] toArray() {
		return children.toArray();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
    	for (Iterator iterator = children.iterator(); iterator.hasNext();) {
			SVGElement elem=(SVGElement) iterator.next();
			elem.setEnabled(enabled);
		}
	}

	@Override
	public Object[] toArray(Object[] a) {
		return children.toArray(a);
	}

}
