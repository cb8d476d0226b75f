/*
 * Records drawing commands as a list of PathAction objects and, for the DRAW, BLUR, EMBOSS and
 * ERASE pen styles, also mirrors them into an android Path that draw() fills. Other pen styles
 * keep useNativePath false, and their strokes are drawn by the PathPreview renderer that
 * BrushFactory builds for the pen style. Marker paths are child SMPaths that take part in bounds,
 * transforms, copying and rebuilding. After deserialization, recreateNativePath rebuilds the
 * transient renderer and matrix buffer, replays the actions into the native path and applies any
 * pending transform matrices. reduce, filter and simpleConvertToBezier rewrite the action list in
 * place, while the intersects and pointsMatch methods query it.
 */
package net.soldavia.scribmasterlib.primitives;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Path.FillType;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import app.brush.BrushFactory;
import app.brush.PathPreview;
import app.graphics.GeometryUtils;
import net.soldavia.scribmasterlib.primitives.PathAction.PathActionType;

public final class SMPath implements Serializable{
	/**
	 * Derived from the pen style by setUseNativePath(); when true, most add methods write to both
	 * the action list and path, which must then be non-null.
	 */
	private boolean useNativePath = false;
	private boolean filledFormExportPath = false;
	private static final long serialVersionUID = -5974912367682897467L;

	public boolean isUseNativePath() {
		return useNativePath;
	}

	public static final int QUAD_STEPS = 8;

	/**
	 * 1 / 8 = 0.125.
	 */
	public static final float STEP = 1f / QUAD_STEPS;

	/**
	 * Transient, so it is null after deserialization until recreateNativePath reallocates it;
	 * transform() writes into it and would fail before that.
	 */
	private transient float[] matrixValues = new float[9];

	public static final float EPSILON = 3f;
	public static final float MAXSTROKEWIDTH_ADD = 2f;
	public static final float STROKEWIDTH_FACTOR = 2f;
	/**
	 * Primary geometry; reduce() replaces this list object, so references taken earlier from
	 * getActions() can go stale.
	 */
	List<PathAction> actions = new ArrayList<PathAction>();

	/**
	 * Reusable buffer filled by getAllActions() when markers exist.
	 */
	List<PathAction> allActions = new ArrayList<PathAction>();
	List<SMPath> markers = new ArrayList<SMPath>();

	private Path path;
	
	Path.FillType fillType;
	
	/**
	 * Scans from startPoint up to, but not including, endPoint and returns the action that
	 * deviates most, or null when no deviation reaches tolerance. Deviation is the largest of a
	 * pressure difference, how far the point lies beyond either end of the span, and, for spans
	 * longer than tolerance, its distance from the line. Example: start (0,0), end (10,0), point
	 * (5,4), tolerance 3 gives line distance 4, so that point is returned.
	 */
	private PathAction findFarthestPoint(PathAction startPoint,
			PathAction endPoint, float tolerance) {
		float x1 = startPoint.getDestX(), y1 = startPoint.getDestY();
		float p1 = startPoint.pressure;
		float x2 = endPoint.getDestX(), y2 = endPoint.getDestY();
		final float p2 = endPoint.pressure;
		// a*x + b*y + c = 0 is the line through both endpoints; substituting (x1,y1) or (x2,y2)
		// yields zero.
		final float a = y2 - y1;
		final float b = x1 - x2;
		final float c = x2 * y1 - x1 * y2;
		final float hypot = (float) Math.sqrt(a * a + b * b);
		float maxDist = 0;
		PathAction result = null;
		// Length of the span, since a equals y2 - y1; hypot holds the same value.
		final float edist = (float) Math.sqrt((x2 - x1) * (x2 - x1) + a * a);
		final float pt = (p1 + p2) / 2;
		for (int i = actions.lastIndexOf(startPoint); i < actions
				.lastIndexOf(endPoint); i++) {
			PathAction pActionX = actions.get(i);
			float xp = pActionX.getDestX();
			float yp = pActionX.getDestY();
			final float pd = pActionX.pressure;
			float p = pt - (p1 + pd) / 2;
			float d = Math.max(0, Math.max(Math.abs(p), Math.abs((pd + p2) / 2 - pt)));
			// A point farther from an endpoint than the span is long lies outside it, such as a
			// stroke that doubles back, even if its line distance is 0.
			d = Math.max(d, (float) Math.sqrt((xp - x1) * (xp - x1) + (yp - y1)* (yp - y1)) - edist);
			d = Math.max(d, (float) Math.sqrt((xp - x2) * (xp - x2) + (yp - y2) * (yp - y2)) - edist);
			// Short spans use only the endpoint and pressure terms; this also keeps the divisor
			// hypot away from zero.
			if (edist > tolerance) {
				// Line distance
				d = Math.max((float) Math.abs(a * xp + b * yp + c) / hypot, d);
			}
			if (d > maxDist) {
				maxDist = d;
				result = pActionX;
			}
		}
		if (maxDist < tolerance || result == null)
			return null;

		return result;
	}

	/**
	 * The native Path and renderer are not serialized, so they are rebuilt from the action list
	 * right after the fields are read.
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
		recreateNativePath();
	}

	public void addArc(float x, float y, float rx, float ry, float theta,
			int largeArc, int sweep, float dx, float dy) {
		PathAction pa = new PathAction(x, y, rx, ry, theta, largeArc, sweep,
				dx, dy, PathActionType.ARC);
		actions.add(pa);
		if (useNativePath)
			PathArcs.addArc(path, x, y, dx, dy, rx, ry, theta, largeArc, sweep);
	}

	/**
	 * Only the action list changes here; the circle reaches the native path when
	 * recreateNativePath replays it clockwise.
	 */
	public void addCircle(float x, float y, float width, Path.Direction dir) {
		PathAction pa = new PathAction(x, y, width);
		actions.add(pa);
	}

	public void addMarker(SMPath marker) {
		markers.add(marker);
	}

	public void addOval(RectF rect, Path.Direction dir) {
		PathAction pa = new PathAction(rect.left, rect.top, rect.right, rect.bottom,
				PathActionType.OVAL);
		actions.add(pa);
		if (useNativePath)
			path.addOval(rect, dir);
	}

	/**
	 * Works on a copy so that transforming it leaves the argument unchanged; only the copy's
	 * actions are appended, not its markers, and the native path is then rebuilt from the whole
	 * list.
	 */
	public void addPath(SMPath path, Matrix matrix) {
		SMPath clonedPath = new SMPath(path);
		clonedPath.transform(matrix);
		for (PathAction action : clonedPath.actions) {
			actions.add(action);
		}
		recreateNativePath();
	}

	/**
	 * The last two coordinates go to Path.addRect as its right and bottom edges, and replay passes
	 * x2,y2 in the same way.
	 */
	public void addRect(float left, float top, float width, float height,
			Path.Direction dir) {
		PathAction pa = new PathAction(left, top, width, height,
				PathActionType.RECT);
		actions.add(pa);
		if (useNativePath)
			path.addRect(left, top, width, height, dir);
	}

	public void close() {
		PathAction pa = new PathAction(PathActionType.CLOSE);
		actions.add(pa);
		if (useNativePath)
			path.close();
	}

	/**
	 * Native paths give exact bounds. Otherwise only destination points are used and CLOSE entries
	 * are skipped. A zero extent is widened by 1, so a lone point (5,5) gives (5,5,6,6). Marker
	 * bounds are then unioned in.
	 */
	public void computeBounds(RectF bounds) {
		if (useNativePath)
			this.path.computeBounds(bounds, true);
		else {
			if (actions.size() == 0) {
				bounds.bottom = bounds.top = bounds.left = bounds.right = 0;
				return;
			} else {
				float left, right, top, bottom;
				left = right = actions.get(0).getDestX();
				top = bottom = actions.get(0).getDestY();

				for (PathAction action : actions) {
					if (action.getType() == PathActionType.CLOSE)
						continue;
					final float destX = action.getDestX();
					final float destY = action.getDestY();
					left = Math.min(left, destX);
					right = Math.max(right, destX);
					top = Math.min(top, destY);
					bottom = Math.max(bottom, destY);
				}

				if (left == right)
					right++;
				if (top == bottom)
					bottom++;

				bounds.set(left, top, right, bottom);
			}
		}
		if (markers != null && markers.size() > 0) {
			RectF bounds2 = new RectF();
			for (SMPath smPath : markers) {
				smPath.computeBounds(bounds2);
				bounds.union(bounds2);
			}

		}
	}

	public void cubicTo(float x1, float y1, float x2, float y2, float x3,
			float y3) {
		PathAction pa = new PathAction(x1, y1, x2, y2, x3, y3,
				PathActionType.CUBIC_TO);
		actions.add(pa);
		if (useNativePath)
			path.cubicTo(x1, y1, x2, y2, x3, y3);
	}

	/**
	 * Fill comes from the native path and the stroke from the renderer, so a non-native style
	 * fills only what path holds.
	 */
	public void draw(Canvas canvas, SMPaint paint, SMPaint fillpaint, int pathId) {
		if (fillpaint != null)
			canvas.drawPath(path, fillpaint);
		if (paint != null)
			renderer.drawPreview(canvas, paint, pathId);
	}

	/**
	 * averages the points via gaussian filter
	 */
	public void filter(final int amountOfPoints) {
		// Short paths of up to four actions are left as they are.
		if (amountOfPoints <= 0 || actions.size() <= 4)
			return;
		// A window of amountOfPoints neighbours on each side; e.g. 2 gives 5 weights.
		final int size = 2 * amountOfPoints + 1;
		float[] gaussValues = new float[size];
		float stdDeviation = 2;
		float sum = 0f;

		float minX, minY, maxX, maxY;
		// Extreme coordinates found here mark points that are never moved, so smoothing keeps the
		// bounding box.
		minX = minY = 9999;
		maxX = maxY = -9999;

		for (PathAction action : actions) {
			if (action.getType() == PathActionType.CLOSE)
				continue;
			if (action.getDestX() < minX)
				minX = action.getDestX();
			if (action.getDestX() > maxX)
				maxX = action.getDestX();
			if (action.getDestY() < minY)
				minY = action.getDestY();
			if (action.getDestY() > maxY)
				maxY = action.getDestY();
		}

		// compute gauss values
		for (int k = 0; k < size; ++k) {
			// Example with amountOfPoints 2: params -1.6, -0.8, 0, 0.8, 1.6 give weights 0.077,
			// 0.527, 1, 0.527, 0.077, which sum to 2.208 and normalize to about 0.035, 0.239,
			// 0.453, 0.239, 0.035.
			float param = (k - amountOfPoints) * stdDeviation * 2 / size;
			float k0 = (float) Math.exp(-param * param);
			gaussValues[k] = k0;
			sum += k0;
		}
		// normalize
		for (int k = 0; k < size; ++k) {
			gaussValues[k] = gaussValues[k] / sum;
		}
		// The first and last actions are never moved. Points are updated in place, so each window
		// reads neighbours to its left that are already smoothed.
		int iActions = 1;
		while (iActions < actions.size() - 1) {
			int zeroIdx, size2;
			boolean normalizeBothSides;
			// Near the start the window shrinks symmetrically: iActions 1 uses actions 0..2 with
			// the middle three weights.
			if (iActions < amountOfPoints) {
				zeroIdx = iActions;
				size2 = zeroIdx * 2 + 1;
				normalizeBothSides = true;
			} else {
				if (iActions < actions.size() - amountOfPoints) {
					zeroIdx = amountOfPoints;
					size2 = size;
					normalizeBothSides = false;
				} else {
					// Mirror case at the end, with as many neighbours as remain after iActions.
					zeroIdx = actions.size() - iActions - 1;
					size2 = zeroIdx * 2 + 1;
					normalizeBothSides = true;
				}
			}
			// Index of the first action in the window.
			int offset = iActions - zeroIdx;

			// relevant gauss values
			int idxGaussStart = amountOfPoints - zeroIdx;
			float[] gaussPart2 = gaussValues;

			// add relevant points to calculated new position
			float x = 0;
			float y = 0;
			float p = 0;

			for (int i = 0; i < size2; i++) {
				if (actions.get(i + offset).getType() == PathActionType.CLOSE)
					continue;
				x += actions.get(i + offset).getDestX() * gaussPart2[i + idxGaussStart];
				y += actions.get(i + offset).getDestY() * gaussPart2[i + idxGaussStart];
				p += actions.get(i + offset).pressure * gaussPart2[i + idxGaussStart];

			}
			// Full windows already sum to 1; partial windows are divided by the sum of the weights
			// actually used.
			if (normalizeBothSides) {
				float sum2 = 0;
				for (int k = idxGaussStart; k < amountOfPoints + zeroIdx + 1; k++)
					sum2 += gaussValues[k];
				x /= sum2;
				y /= sum2;
				p /= sum2;
			}

			PathAction action = actions.get(iActions);
			// CLOSE entries and points on the extremes stay put.
			if (action.getType() == PathActionType.CLOSE
					|| action.getDestX() == minX || action.getDestX() == maxX
					|| action.getDestY() == minY || action.getDestY() == maxY) {
				iActions++;
				continue;
			}
			action.setDestX(x);
			action.setDestY(y);
			action.pressure = p;
			iActions++;
		}
	}

	public List<PathAction> getActions() {
		return actions;
	}

	/**
	 * Without markers the live actions list is returned; with markers the shared buffer is
	 * rebuilt, so a previous result changes on the next call.
	 */
	public List<PathAction> getAllActions() {
		if (markers.size() > 0) {
			allActions.clear();
			allActions.addAll(actions);
			for (SMPath marker : markers) {
				allActions.addAll(marker.getActions());
			}
			return allActions;
		} else
			return actions;
	}

	public FillType getFillType() {
		return fillType;
	}

	/**
	 * Get the first point of the user written form. returns null if no point
	 * recorded yet.
	 * 
	 * @return Point2 with x, y values
	 */
	public Point2 getFirstPoint() {
		if (actions.size() == 0)
			return null;
		PathAction pa = actions.get(0);
		return new Point2(pa.x, pa.y);
	}

	/**
	 * A snapshot that later edits to actions do not affect.
	 */
	public List<PathAction> getImmutableActions() {
		return ImmutableList.copyOf(actions);
	}

	public ListIterator<PathAction> getIterator() {
		return actions.listIterator();
	}

	public List<SMPath> getMarkers() {
		return this.markers;
	}

	/**
	 * Lazily creates an empty Path so callers always get an instance.
	 */
	public final Path getPath() {
		if (path == null)
			path = new Path();
		return path;
	}
	
	
	

	/**
	 * @return the penStyle
	 */
	public PenStyle getPenStyle() {
		return penStyle;
	}

	public SMPath getSaveReadyPath(final SMPaint paint,final float userWidth, final boolean forFilledForm) {
		return renderer.createPath(paint, userWidth, forFilledForm);
	}

	public int getSize() {
		return actions.size();
	}

	/**
	 * Pending matrices from serialized state; recreateNativePath applies and then clears them, and
	 * the copy constructor carries them over.
	 */
	float[] transformValues = null;
	List<float[]> transformValueList = null;
	PenStyle penStyle = PenStyle.DRAW;
	/**
	 * Transient; rebuilt through recreateNativePath during deserialization.
	 */
	private transient PathPreview renderer;

	/**
	 * Treats consecutive destination points as segments and collects the end action of each
	 * segment crossing point1-point2. After a crossing it keeps adding following actions while
	 * they stay within tolerance of that crossing's end point, and stops at the first one farther
	 * away. The first action is never returned.
	 */
	public List<PathAction> intersects(PointF point1, PointF point2,
			float tolerance) {
		List<PathAction> result = new ArrayList<PathAction>();
		boolean intersect = false;
		PointF lastPoint = null;
		PointF thisPoint = null;
		PointF intersectPoint = null;
		for (int i = 0; i < actions.size(); i++) {
			PathAction pa = actions.get(i);
			if (lastPoint == null) {
				thisPoint = lastPoint = new PointF(pa.getDestX(), pa.getDestY());
				continue;
			} else
				thisPoint = new PointF(pa.getDestX(), pa.getDestY());

			if (GeometryUtils.segmentsIntersect(point1, point2, lastPoint,
					thisPoint)) {
				result.add(pa);
				intersect = true;
				intersectPoint = thisPoint;
			} else if (intersect) {
				float dist = GeometryUtils.distance(intersectPoint.x, intersectPoint.y,
						thisPoint.x, thisPoint.y);
				if (dist < tolerance) {
					result.add(pa);
				} else {
					intersect = false;
				}
			}
			lastPoint = thisPoint;
		}
		return result;
	}

	public boolean isBufferable() {
		if (renderer != null)
			return renderer.isReady();
		return false;
	}

	/**
	 * @return the filledFormExportPath
	 */
	public boolean isFilledFormExportPath() {
		return filledFormExportPath;
	}

	public void lineTo(float x, float y) {

		PathAction pa = new PathAction(x, y, PathActionType.LINE_TO);
		actions.add(pa);
		if (useNativePath)
			path.lineTo(x, y);
	}

	public void moveTo(float x, float y) {
		PathAction pa = new PathAction(x, y, PathActionType.MOVE_TO);
		actions.add(pa);
		if (useNativePath)
			path.moveTo(x, y);
	}

	/**
	 * Square match: both axis differences must be strictly below tolerance.
	 */
	public List<PathAction> pointsMatch(Point2 firstUserWritePoint,
			float tolerance) {
		List<PathAction> result = new ArrayList<PathAction>();
		for (PathAction pathAction : actions) {
			if (Math.abs(pathAction.getDestX() - firstUserWritePoint.x) < tolerance)
				if (Math.abs(pathAction.getDestY() - firstUserWritePoint.y) < tolerance)
					result.add(pathAction);
		}
		return result;
	}

	public boolean postProcess() {
		return renderer.isActive();
	}

	/**
	 * Replay reads the QUAD_TO control point from x,y and the end point from x2,y2.
	 */
	public void quadTo(float x1, float y1, float x2, float y2) {
		PathAction pa = new PathAction(x1, y1, x2, y2);
		actions.add(pa);
		if (useNativePath)
			path.quadTo(x1, y1, x2, y2);
	}

	/**
	 * recreate native path after deserialization.
	 */
	public void recreateNativePath() {
		// Order matters: renderer and useNativePath are rebuilt from the pen style before replay,
		// and the buffer is reallocated before transform() uses it.
		if (path == null)
			path = new Path();
		else
			path.reset();
		if (penStyle == null)
			penStyle = PenStyle.DRAW;
		renderer = BrushFactory.create(this, penStyle);
		this.setUseNativePath();
		this.matrixValues = new float[9];
		// Reapplies the stored fill type, which a reset or new Path would otherwise lose.
		path.setFillType(fillType);
		if (useNativePath) {
			for (PathAction pa : actions) {
				if (pa.getType().equals(PathActionType.MOVE_TO)) {
					path.moveTo(pa.x, pa.y);
				} else if (pa.type.equals(PathActionType.LINE_TO)) {
					path.lineTo(pa.x, pa.y);
				} else if (pa.type.equals(PathActionType.QUAD_TO)) {
					path.quadTo(pa.x, pa.y, pa.x2, pa.y2);
				} else if (pa.type.equals(PathActionType.CIRCLE)) {
					path.addCircle(pa.x, pa.y, pa.radius, Direction.CW);
				} else if (pa.type.equals(PathActionType.CUBIC_TO)) {
					path.cubicTo(pa.x, pa.y, pa.x2, pa.y2, pa.x3, pa.y3);
				} else if (pa.type.equals(PathActionType.CLOSE)) {
					path.close();
				} else if (pa.type.equals(PathActionType.RECT)) {
					path.addRect(pa.x, pa.y, pa.x2, pa.y2, Direction.CW);
				} else if (pa.type.equals(PathActionType.OVAL)) {
					RectF rect = new RectF(pa.x, pa.y, pa.x2, pa.y2);
					path.addOval(rect, Direction.CW);
				} else if (pa.type.equals(PathActionType.ARC)) {
					PathArcs.addArc(path, pa.x, pa.y, pa.destx, pa.desty,
							pa.rx, pa.ry, pa.theta, pa.largeArc, pa.sweepArc);
				}
			}
		}
		// Markers rebuild their own native paths and renderers.
		for (SMPath marker : this.markers) {
			marker.recreateNativePath();
		}
		// Pending transforms run after replay so that they move both the native path and the
		// actions; clearing them stops a later call from applying them twice.
		Matrix matrix = new Matrix();
		if (this.transformValues != null) {
			matrix.setValues(transformValues);
			transform(matrix);
			transformValues = null;
		}

		if (this.transformValueList != null) {
			for (float[] values : transformValueList) {
				matrix.setValues(values);
				transform(matrix);
			}
			transformValueList = null;
		}
	}

	/**
	 * Splits spans at the farthest point from findFarthestPoint until each span fits within
	 * tolerance. Example: A,B,C,D with C off the line A-D: C is pushed, A..C fits, then C..D fits,
	 * so the result is A,C,D.
	 */
	public void reduce(float tolerance) {
		if (actions.size() < 4)
			return;
		List<PathAction> result = new ArrayList<PathAction>(
				actions.size() / 2);
		result.add(actions.get(0));
		List<PathAction> stack = new ArrayList<PathAction>();
		// The stack starts at the last action. Points are split at the farthest point until every
		// span fits within tolerance.
		stack.add(actions.get(actions.size() - 1));
		// Start of the span being tested: the last accepted action.
		PathAction lastPoint = actions.get(0);

		while (!stack.isEmpty()) {
			final PathAction startPoint = lastPoint;
			final PathAction endPoint = stack.get(stack.size() - 1);
			final PathAction testPoint = findFarthestPoint(startPoint, endPoint,
					tolerance);
			// The span fits, so its end is accepted and becomes the next start.
			if (testPoint == null) {
				result.add(endPoint);
				lastPoint = endPoint;
				stack.remove(endPoint);
			} else {
				stack.add(testPoint);
			}

			// If the stack outgrows the action count, the original list is kept unchanged.
			if (stack.size() > actions.size()) {
				Log.e("SMPath",
						"possible endless loop detected. Stopping smoothing...");
				result = actions;
				break;
			}
		}

		actions = result;
	}

	/**
	 * Clears geometry and markers, returns to the DRAW style and rebuilds the renderer; the fill
	 * type is kept.
	 */
	public void reset() {
		if (this.path != null)
			this.path.reset();
		actions.clear();
		markers.clear();
		transformValues = null;
		transformValueList = null;
		this.penStyle = PenStyle.DRAW;
		renderer = BrushFactory.create(this, penStyle);
		this.setUseNativePath();
	}

	/**
	 * Set fill type of internal path.
	 * 
	 * @param fillType
	 *            the fill type
	 */
	public void setFillType(final FillType fillType) {
		// Stored as well so that recreateNativePath can reapply it.
		this.fillType = fillType;
		if (path != null)
			path.setFillType(fillType);
	}

	/**
	 * @param filledForm
	 *            the filledFormExportPath to set
	 */
	public void setFilledFormExportPath(boolean filledForm) {
		this.filledFormExportPath = filledForm;
	}

	/**
	 * Sets the internal path
	 * 
	 * @param path
	 *            the path to set
	 */
	public void setPath(Path path) {
		// Replaces the native path only; actions are not touched.
		this.path = path;
	}

	/**
	 * @param penStyle
	 *            the penStyle to set
	 */
	public void setPenStyle(final PenStyle penStyle) {
		// Rebuilds the renderer and recomputes useNativePath; content already in path is not
		// replayed.
		this.penStyle = penStyle;
		this.renderer = BrushFactory.create(this, penStyle);
		setUseNativePath();
	}

	/**
	 * 
	 * @param useNativePath
	 *            use native android path
	 */
	public void setUseNativePath(boolean useNativePath) {
		this.useNativePath = useNativePath;
	}

	/**
	 * simple conversion of path into a bezier curve: start points of off curve
	 * points are on the way, end points of off curve points are calculated as
	 * middle points of way
	 */
	public void simpleConvertToBezier() {
		// add off path points:
		for (int i = 0; i < actions.size(); i++) {
			// First pass: every non-CLOSE destination is copied into x2,y2, which then holds the
			// original point.
			final PathAction actActiom = actions.get(i);
			if (actActiom.getType() != PathActionType.CLOSE) {
				actActiom.setX2(actActiom.getDestX());
				actActiom.setY2(actActiom.getDestY());
			}
		}
		// add missing off path points assuming it is in the middle:
		for (int i = 1; i < actions.size() - 1; i++) {
			// Interior actions become cubics: x,y is the midpoint with the previous point and the
			// destination is the midpoint with the next. The second pass never calls setX2 or
			// setY2, so the midpoints use original points. Example: (0,0),(10,0),(10,10) turns the
			// middle one into a cubic from (5,0) via (10,0) to (10,5).
			final PathAction actActiom = actions.get(i);
			if (actActiom.getType() != PathActionType.CLOSE) {
				final PathAction prevAction = actions.get(i - 1);
				final PathAction nextAction = actions.get(i + 1);
				actActiom.setType(PathActionType.CUBIC_TO);
				actActiom.setDestX((nextAction.getX2() + actActiom.getX2()) / 2);
				actActiom.setDestY((nextAction.getY2() + actActiom.getY2()) / 2);
				actActiom.x = (prevAction.getX2() + actActiom.getX2()) / 2;
				actActiom.y = (prevAction.getY2() + actActiom.getY2()) / 2;
			}
		}
	}

	/**
	 * Transform the path by the given matrix
	 * 
	 * @param matrix
	 *            Matrix
	 */
	public void transform(Matrix matrix) {
		// The native path is transformed only for fixed-width pens; actions and markers always
		// take the same matrix.
		if (!penStyle.hasVariableWidth() && useNativePath)
			path.transform(matrix);
		for (PathAction pathAction : actions) {
			pathAction.transform(matrix);
		}
		matrix.getValues(matrixValues);
		for (SMPath marker : this.markers) {
			marker.transform(matrix);
		}
	}

	/**
	 * Action list only; the native path picks it up on replay.
	 */
	public void addCircle(float x, float y, float radius, Direction direction,
			float pressure) {
		PathAction pa = new PathAction(x, y, radius);
		pa.pressure = pressure;
		actions.add(pa);
	}

	/**
	 * DRAW, BLUR, EMBOSS and ERASE enable the native path and make sure it exists; any other
	 * value, including null, disables it.
	 */
	public void setUseNativePath() {
		if (this.penStyle != PenStyle.DRAW && this.penStyle != PenStyle.BLUR && this.penStyle != PenStyle.EMBOSS && this.penStyle != PenStyle.ERASE )
				useNativePath = false;
		else {
			this.useNativePath = true;
			if (this.path == null)
				this.path = new Path();
		}
	}

	/**
	 * @param x
	 * @param y
	 * @param pressure pressure
	 */
	public void lineTo(float x, float y, float pressure) {
		PathAction pa = new PathAction(x, y, PathActionType.LINE_TO);
		pa.pressure = pressure;
		actions.add(pa);
	}

	public void quadTo(float x1, float y1, float x2, float y2, float pressure) {
		PathAction pa = new PathAction(x1, y1, x2, y2);
		pa.pressure = pressure;
		actions.add(pa);
	}

	/**
	 * Unlike the other pressure variants, this also writes to the native path.
	 */
	public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3, float pressure){
		PathAction pa = new PathAction(x1, y1, x2, y2, x3, y3, PathActionType.CUBIC_TO);
		pa.pressure = pressure;
		actions.add(pa);
		if (useNativePath)
			path.cubicTo(x1, y1, x2, y2, x3, y3);

	}

	/**
	 * Deep copy: actions are cloned and markers copied recursively. The native path is copied only
	 * when the source uses it, and otherwise stays null. The list of transform arrays is new, but
	 * the arrays in it are shared.
	 */
	public SMPath(SMPath path) {
		if (path.useNativePath)
			this.path = new Path(path.path);
		this.useNativePath = path.useNativePath;
		this.filledFormExportPath = path.filledFormExportPath;
		for (PathAction action : path.actions) {
			actions.add((PathAction) action.clone());
		}

		for (SMPath smPath : path.markers) {
			SMPath clonedSMPath = new SMPath(smPath);
			markers.add(clonedSMPath);
		}

		if (path.transformValues != null)
			this.transformValues = path.transformValues.clone();

		if (path.transformValueList != null) {
			transformValueList = new ArrayList<float[]>();
			transformValueList.addAll(path.transformValueList);
		}
		this.penStyle = path.penStyle;
		// Built after penStyle is set, because the factory receives this instance.
		this.renderer = BrushFactory.create(this, penStyle);
		this.fillType = path.fillType;

	}

	public SMPath(PenStyle penStyle) {
		path = new Path();
		fillType = path.getFillType();
		this.penStyle = penStyle;
		this.renderer = BrushFactory.create(this, penStyle);
		this.setUseNativePath();
	}
	
	/**
	 * Wraps an existing Path with an empty action list; the penStyle default DRAW makes it native,
	 * so bounds and fill come from the given path.
	 */
	public SMPath(Path path) {
		this.path = path;
		fillType = path.getFillType();
		this.renderer = BrushFactory.create(this, penStyle);
		this.setUseNativePath();
	}

	public SMPath() {
		path = new Path();
		fillType = path.getFillType();
		this.renderer = BrushFactory.create(this, penStyle);
		this.setUseNativePath();
	}

	/**
	 * Returns the end action of each segment between consecutive destination points that touches
	 * rect.
	 */
	public List<PathAction> intersects(RectF rect) {
		List<PathAction> result = new ArrayList<PathAction>();
		PathAction lastPoint = null;
		PointF lp = new PointF();
		PointF p2 = new PointF();
		for (PathAction pathAction : actions) {
			if (lastPoint == null) {
				lastPoint = pathAction;
				continue;
			} else {
				lp.set(lastPoint.getDestX(), lastPoint.getDestY());
				p2.set(pathAction.getDestX(), pathAction.getDestY());
				lastPoint = pathAction;
				if (GeometryUtils.lineIntersectsRect(lp, p2, rect)) {
					result.add(pathAction);					
				}
			}
		}
		
		return result;

	}

	/**
	 * Appends the same PathAction objects, not copies, so later edits to either path affect both;
	 * the native path is then rebuilt.
	 */
	public void addPath(SMPath path2) {
		for (PathAction action : path2.actions) {
			actions.add(action);
		}
		recreateNativePath();
	}
	
	
	


}
