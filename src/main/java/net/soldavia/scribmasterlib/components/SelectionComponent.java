/*
 * Draws a highlighted box with eight scale handles around the active objects of a page's layer,
 * and hit-tests touches against them. drawSelection rebuilds the union bounds and the handle map
 * on each draw, so selectDecoAt only sees the handles placed by the most recent draw. The dragging
 * flag is set by callers; it makes drawSelection draw element highlights and stops selectDecoAt
 * from choosing MOVE. Other methods recolor or fade every object in the layer, and
 * simplifyItemsAsync records undo clones and then simplifies paths on a background thread.
 */
package net.soldavia.scribmasterlib.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import net.soldavia.handwrite.R;
import app.graphics.BitmapHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import commands.ItemReplaceCommand;

import net.soldavia.scribmasterlib.SpecialEventListener;
import net.soldavia.scribmasterlib.ToolSettings;
import net.soldavia.scribmasterlib.page.LayerContainer;
import net.soldavia.scribmasterlib.page.PageContainer;
import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.primitives.SMPath;

import shapes.SVGElement;

public class SelectionComponent {
	private static final String TAG = "SelectionComponent";

	/**
	 * The four corners, the four edge midpoints (TM, BM, LM, RM), MOVE for the box body, and NONE;
	 * isScale is true for the eight handle values only.
	 */
	public enum SelectedDecoType {
		NONE, SCALE_TL, SCALE_TR, SCALE_BL, SCALE_BR, SCALE_TM, SCALE_BM, SCALE_LM, SCALE_RM, MOVE;

		public boolean isScale() {
			return this == SCALE_TL || this == SCALE_TR || this == SCALE_BL || this == SCALE_BR || this == SCALE_RM
					|| this == SCALE_LM || this == SCALE_TM || this == SCALE_BM;
		}
	};

	protected float minTouchSize = 3f;
	/**
	 * Scratch rects shared by drawSelection, drawDecoHandle and selectDecoAt, each of which
	 * overwrites them, so they hold no state between calls.
	 */
	protected Rect handleBounds = new Rect();
	protected RectF handleRect = new RectF();
	protected float[] matrixValues = new float[9];
	protected Matrix matrix = new Matrix();

	protected boolean dragging = false;
	protected SelectedDecoType selectedDeco = SelectedDecoType.NONE;

	protected RectF selectionBounds = null;
	/**
	 * Maps each handle type to its square in pre-matrix coordinates; it is cleared and refilled by
	 * drawSelection.
	 */
	protected Map handleRects = new HashMap();

	protected float handleSize = 6f;
	protected Context context;
	protected PageContainer pageContainer;
	protected LayerContainer layerContainer;

	protected float boxPadding = 7f;

	protected SMPaint fillPaint;
	protected SMPaint strokePaint;
	protected SMPaint dashPaint;
	protected float scale;
	protected float strokeWidth;
	protected Drawable cornerIconDiagonal;
	protected Drawable cornerIconOther;
	protected Drawable edgeIconVertical;
	protected Drawable edgeIconHorizontal;

	public SelectionComponent(Context context, final PageContainer pageContainer, ToolSettings toolSettings) {
		this.context = context;
		this.pageContainer = pageContainer;
		this.layerContainer = pageContainer.getLayerContainer();

		fillPaint = new SMPaint(SMPaint.getDefaultPaint(context));
		fillPaint.setColor(toolSettings.getHighlightColor());
		strokePaint = new SMPaint(SMPaint.getDefaultPaint(context));
		strokePaint.setColor(toolSettings.getStrokeColor());
		strokePaint.setStrokeCap(Paint.Cap.BUTT);
		strokePaint.setStyle(SMPaint.Style.STROKE);
		// Dashes of 10 on and 10 off at phase 0.
		strokePaint.setPathEffect(new DashPathEffect(new float[] { 10f, 10f }, 0));

		dashPaint = new SMPaint(strokePaint);
		dashPaint.setColor(toolSettings.getFillColor());
		dashPaint.setStyle(SMPaint.Style.STROKE);
		dashPaint.setStrokeCap(Paint.Cap.BUTT);
		// Phase 10 shifts these dashes into strokePaint's gaps, so drawing both gives an outline
		// that alternates between the two colors.
		dashPaint.setPathEffect(new DashPathEffect(new float[] { 10f, 10f }, 10f));

		// Both sizes are read as dp and converted to pixels; boxPadding is used as a screen-pixel
		// padding in drawSelection.
		handleSize = BitmapHelper.dpToPx(context, toolSettings.getEraserSize());
		boxPadding = BitmapHelper.dpToPx(context, toolSettings.getFontSize());

		scale = toolSettings.getScaleFactor();
		strokeWidth = scale * toolSettings.getPadding();
		// For example, a scale factor of 2 gives a minimum touch size of 16.
		minTouchSize = scale * 8f;

		Resources res = context.getResources();
		cornerIconDiagonal = res.getDrawable(R.drawable.corner_diagonal);
		cornerIconOther = res.getDrawable(R.drawable.corner_other);
		edgeIconVertical = res.getDrawable(R.drawable.edge_vertical);
		edgeIconHorizontal = res.getDrawable(R.drawable.edge_horizontal);
	}

	/**
	 * Changes every object in the layer, not only the active ones, and skips paints that are null.
	 */
	public void setItemsAlpha(int alpha) {
		for (Object o : layerContainer.getObjects()) {
			SVGElement e = (SVGElement) o;
			SMPaint strokePaint = e.getStrokePaint();
			if (strokePaint != null) {
				strokePaint.setAlpha(alpha);
			}
			SMPaint fillPaint = e.getFillPaint();
			if (fillPaint != null) {
				fillPaint.setAlpha(alpha);
			}
		}
	}

	/**
	 * Points must be in the same pre-matrix space as the stored handle squares, and the squares
	 * come from the last drawSelection call.
	 */
	public SelectedDecoType selectDecoAt(float x, float y) {
		Set set = handleRects.entrySet();
		Iterator it = set.iterator();
		// Handle squares are tested first, so a handle lying inside the box still wins over MOVE.
		selectedDeco = SelectedDecoType.NONE;
		while (it.hasNext()) {
			Map.Entry<SelectedDecoType, RectF> entry = (Map.Entry<SelectedDecoType, RectF>) it.next();
			RectF r = entry.getValue();
			if (r != null) {
				if (r.contains(x, y)) {
					selectedDeco = entry.getKey();
					return selectedDeco;
				}
			}
		}
		if (selectedDeco == SelectedDecoType.NONE && selectionBounds != null) {
			handleRect.set(selectionBounds);
			// Widens only one axis of a thin selection. With minTouchSize 16 and bounds 4 wide,
			// the hit area becomes 36 wide; the height is widened only when the width is not thin.
			if (selectionBounds.width() < minTouchSize) {
				handleRect.inset(-minTouchSize, 0);
			} else if (selectionBounds.height() < minTouchSize) {
				handleRect.inset(0, -minTouchSize);
			}
			// A press inside the box yields MOVE only while no drag is in progress.
			if (handleRect.contains(x, y) && !isDragging()) {
				selectedDeco = SelectedDecoType.MOVE;
			}
		}
		return selectedDeco;
	}

	public void setItemsColor(int color) {
		for (Object o : layerContainer.getObjects()) {
			SVGElement e = (SVGElement) o;
			SMPaint strokePaint = e.getStrokePaint();
			if (strokePaint != null) {
				strokePaint.setColor(color);
			}
			SMPaint fillPaint = e.getFillPaint();
			if (fillPaint != null) {
				fillPaint.setColor(color);
			}
		}
	}

	/**
	 * Draws the path twice with the two offset dash paints to get the two-color dashed line.
	 */
	public void drawPath(Canvas canvas, SMPath smPath) {
		smPath.draw(canvas, strokePaint, null, 0);
		smPath.draw(canvas, dashPaint, null, 0);
	}

	/**
	 * Rebuilds selectionBounds and the handle map on every draw from the active objects still in
	 * the layer; the bounds stay null when none are, and then no box or handles are drawn.
	 */
	public void drawSelection(Canvas canvas, Matrix canvasMatrix) {
		if (layerContainer != null) {
			selectionBounds = null;
			handleRects.clear();
			for (SVGElement element : (Iterable<SVGElement>) layerContainer.getActiveObjects()) {
				if (layerContainer.containsObject(element)) {
					// While dragging, the canvas matrix is also kept in the matrix field.
					if (dragging) {
						this.matrix = canvasMatrix;
						element.drawHighlight(canvas, canvasMatrix, strokeWidth);
					}
					// Created lazily so that null still means no active object remains in the
					// layer.
					if (selectionBounds == null) {
						selectionBounds = new RectF();
					}
					RectF bounds = new RectF(element.getBounds());
					selectionBounds.union(bounds);
				}

			}
			if (selectionBounds != null) {
				handleRect.set(selectionBounds);
				// The fill box is mapped to screen space first, so its padding is in screen pixels
				// whatever the zoom.
				canvasMatrix.mapRect(handleRect);
				handleRect.inset(-boxPadding, -boxPadding);
				canvas.drawRect(handleRect, fillPaint);
				float scaledBoxPaddingPostM = boxPadding;
				canvasMatrix.getValues(matrixValues);
				// Converts the pixel padding to pre-matrix units using the matrix's x-scale entry.
				// At zoom 2, 14 px becomes 7 units, which maps back to 14 px around each handle.
				float scaledBoxPaddingPreM = scaledBoxPaddingPostM / matrixValues[0];

				drawDecoHandle(canvas, SelectedDecoType.SCALE_BL, scaledBoxPaddingPreM, canvasMatrix);
				drawDecoHandle(canvas, SelectedDecoType.SCALE_BR, scaledBoxPaddingPreM, canvasMatrix);
				drawDecoHandle(canvas, SelectedDecoType.SCALE_TL, scaledBoxPaddingPreM, canvasMatrix);
				drawDecoHandle(canvas, SelectedDecoType.SCALE_TR, scaledBoxPaddingPreM, canvasMatrix);
				drawDecoHandle(canvas, SelectedDecoType.SCALE_TM, scaledBoxPaddingPreM, canvasMatrix);
				drawDecoHandle(canvas, SelectedDecoType.SCALE_BM, scaledBoxPaddingPreM, canvasMatrix);
				drawDecoHandle(canvas, SelectedDecoType.SCALE_LM, scaledBoxPaddingPreM, canvasMatrix);
				drawDecoHandle(canvas, SelectedDecoType.SCALE_RM, scaledBoxPaddingPreM, canvasMatrix);

			}
		}
	}

	/**
	 * Requires a non-null selectionBounds, because it starts from a copy of them. Top handles are
	 * centered one padding above the box and bottom handles one padding below, with left and right
	 * handles placed the same way; edge handles sit at the middle of their side. With bounds
	 * (10,20,110,70) and padding 7, SCALE_TL is centered at (3,13) and spans (-4,6)-(10,20).
	 */
	public void drawDecoHandle(Canvas canvas, SelectedDecoType type, float scaledPadding, Matrix m) {
		handleRect.set(selectionBounds);
		float cy;
		if (type == SelectedDecoType.SCALE_TL || type == SelectedDecoType.SCALE_TR || type == SelectedDecoType.SCALE_TM) {
			cy = handleRect.top - scaledPadding;
		} else if (type == SelectedDecoType.SCALE_BL || type == SelectedDecoType.SCALE_BR || type == SelectedDecoType.SCALE_BM) {
			cy = handleRect.bottom + scaledPadding;
		} else {
			cy = handleRect.top + handleRect.height() / 2;
		}
		float cx;
		if (type == SelectedDecoType.SCALE_TL || type == SelectedDecoType.SCALE_BL || type == SelectedDecoType.SCALE_LM) {
			cx = handleRect.left - scaledPadding;
		} else if (type == SelectedDecoType.SCALE_TR || type == SelectedDecoType.SCALE_BR || type == SelectedDecoType.SCALE_RM) {
			cx = handleRect.right + scaledPadding;
		} else {
			cx = handleRect.left + handleRect.width() / 2;
		}
		RectF r = new RectF();
		r.left = cx - scaledPadding;
		r.right = cx + scaledPadding;
		r.top = cy - scaledPadding;
		r.bottom = cy + scaledPadding;
		handleRect.set(r);
		// Only the icon bounds are mapped to the screen and rounded to whole pixels.
		m.mapRect(handleRect);
		handleBounds.set(Math.round(handleRect.left), Math.round(handleRect.top), Math.round(handleRect.right),
				Math.round(handleRect.bottom));

		// the unmapped rect is kept for hit testing in selectDecoAt
		handleRects.put(type, r);
		// TL and BR share the diagonal corner icon, and TR and BL share the other one. Side
		// handles use the horizontal edge icon and top and bottom handles use the vertical one.
		switch (type) {
		case SCALE_BL:
			cornerIconOther.setBounds(handleBounds);
			cornerIconOther.draw(canvas);
			break;
		case SCALE_BR:
			cornerIconDiagonal.setBounds(handleBounds);
			cornerIconDiagonal.draw(canvas);
			break;
		case SCALE_TR:
			cornerIconOther.setBounds(handleBounds);
			cornerIconOther.draw(canvas);
			break;
		case SCALE_TL:
			cornerIconDiagonal.setBounds(handleBounds);
			cornerIconDiagonal.draw(canvas);
			break;
		case SCALE_LM:
			edgeIconHorizontal.setBounds(handleBounds);
			edgeIconHorizontal.draw(canvas);
			break;
		case SCALE_RM:
			edgeIconHorizontal.setBounds(handleBounds);
			edgeIconHorizontal.draw(canvas);
			break;
		case SCALE_TM:
			edgeIconVertical.setBounds(handleBounds);
			edgeIconVertical.draw(canvas);
			break;
		case SCALE_BM:
			edgeIconVertical.setBounds(handleBounds);
			edgeIconVertical.draw(canvas);
			break;
		default:

		}
	}

	public SelectedDecoType getSelectedDeco() {
		return selectedDeco;
	}

	public RectF getSelectionBounds() {
		return selectionBounds;
	}

	public boolean isDragging() {
		return dragging;
	}

	public void clearSelectedDeco() {
		selectedDeco = SelectedDecoType.NONE;
	}

	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	/**
	 * Clones every object in the layer container on a new thread, records each clone through an
	 * ItemReplaceCommand, then simplifies their paths with matrix. The listener is told to show
	 * waiting before the thread starts, and done is posted after the simplify.
	 */
	public void simplifyItemsAsync(final Matrix matrix, final SpecialEventListener listener, final Runnable done) {
		Runnable simplifyTask = new Runnable() {
			// Built when the Runnable is created, on the calling thread, so done runs on that
			// thread's looper. The caller therefore needs a Looper.
			final Handler handler = new Handler();

			@Override
			public void run() {

				// Each object in the layer is cloned before simplifying, so the undo command holds
				// its earlier state. A clone failure is only logged, and that object gets no undo
				// entry.
				for (Object o : layerContainer.getObjects()) {
					SVGElement e = (SVGElement) o;
					try {
						SVGElement clone = (SVGElement) e.clone();
						ItemReplaceCommand command = new ItemReplaceCommand(clone, e);
						layerContainer.pushUndo(command);
					} catch (CloneNotSupportedException e1) {
						Log.e(TAG, "??", e1);
					}
				}
				layerContainer.simplifySelectedPaths(matrix);
				handler.post(done);
			}
		};
		// The listener is optional; done is posted either way.
		if (listener != null) {
			listener.onShowWaiting();
		}
		new Thread(simplifyTask).start();

	}

}
