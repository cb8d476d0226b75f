/*
 * Holds an SMPath and draws, edits, hit-tests, bounds and serializes it as an SVG path element.
 * Edits made through setPath or interpolate set pathDirty, and draw rebuilds the native path once
 * before painting, so that flag links editing to rendering. The element transform is applied on
 * top of local path coordinates at draw, bounds and export time, while applyTransform bakes a
 * matrix into the coordinates themselves. interpolate and pathPoint map incoming points through
 * the inverse transform, so hit tests run in path space. serialize writes a save-ready copy of the
 * path as path data plus pressure, pen style, fill rule, optional blur filter and inline style.
 */
package shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import java.io.IOException;
import java.util.List;

import net.soldavia.scribmasterlib.primitives.PathAction;
import net.soldavia.scribmasterlib.primitives.PenStyle;
import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.primitives.SMPath;

import org.xmlpull.v1.XmlSerializer;

import converter.SVGConverter;

public class PathShape extends SVGElement implements Transformable
{
	/**
	 * Set by setPath and by successful interpolate edits; draw rebuilds the native path and clears
	 * it.
	 */
	protected boolean pathDirty = false;
	/**
	 * Geometry in local coordinates; the element transform is not baked in here unless
	 * applyTransform is called.
	 */
	protected SMPath path = new SMPath();

	public PathShape(String name)
	{
		super(name);
	}

	public PathShape()
	{
	}

	/**
	 * Returns whether the action accepted the edit; interpolate treats false as no edit and
	 * returns null.
	 */
	private boolean applyManipulation(float pointx, float pointy, float[] destPoint, float handleRadius, PathAction action)
	{
		return action.manipulatePathAction(pointx, pointy, destPoint, handleRadius, action);
	}

	/**
	 * Linear scan with a strict less-than, so ties keep the earlier action; distances of 9999 or
	 * more are never picked, and an empty list gives null. Example: distances 5, 3, 3 pick the
	 * second action.
	 */
	public PathAction findNearestAction(float pointx, float pointy, List<PathAction> actionList)
	{
		float nearestDist = 9999;
		PathAction nearestAction = null;
		for (PathAction action : actionList)
		{
			float dist = action.findNearestDistance(pointx, pointy);
			if (dist < nearestDist)
			{
				nearestAction = action;
				nearestDist = dist;
			}
		}
		return nearestAction;
	}

	public SMPath getPath()
	{
		return path;
	}

	/**
	 * Keeps the caller's object itself, not a copy, and marks it dirty so the next draw rebuilds
	 * the native path.
	 */
	public void setPath(SMPath path)
	{
		this.path = path;
		pathDirty = true;
	}

	/**
	 * Created by clone for the copied path.
	 */
	protected PathMeasure pathMeasure;

	/**
	 * Shapes without a stroke paint ignore this call.
	 */
	public void setStrokeWidth(float width)
	{
		if (this.strokePaint != null)
			this.strokePaint.setStrokeWidth(width);
	}

	@Override
	public void reset()
	{
		// Only the transform returns to identity; coordinates baked in by applyTransform stay as
		// they are.
		this.transform = new Matrix();
	}

	/**
	 * Bakes the matrix into the path coordinates and leaves this.transform untouched. The stroke
	 * is scaled by the matrix's mapped radius, so a factor of 2 turns width 3 into 6.
	 */
	@Override
	public void applyTransform(Matrix transform, boolean transformStroke)
	{
		// Moves the stored coordinates in place.
		path.transform(transform);
		if (transformStroke && this.strokePaint != null)
		{
			this.strokePaint.setStrokeWidth(transform.mapRadius(this.strokePaint.getStrokeWidth()));
		}
		// The old bounds no longer match the moved coordinates, so they are dropped.
		bounds = null;
	}

	@Override
	public Object clone()
	{
		// Always builds a plain PathShape, so cloning a subclass yields a PathShape. The clone
		// gets its own SMPath built from this one rather than sharing the reference.
		PathShape clone = new PathShape();
		super.copyInto(clone);
		clone.path = new SMPath(path);
		clone.pathMeasure = new PathMeasure(path.getPath(), false);
		return clone;
	}

	@Override
	public void draw(Canvas canvas, boolean forceVisible, boolean screen)
	{
		// forceVisible lets a hidden shape be drawn anyway.
		if (!isVisible() && !forceVisible)
			return;
		// save and restore bracket the concat so this element's transform does not leak into later
		// drawing.
		canvas.save();
		// The native path is rebuilt once after edits, and clearing the flag lets later draws skip
		// the rebuild.
		if (this.pathDirty)
		{
			path.recreateNativePath();
			pathDirty = false;
		}
		if (this.transform != null)
			canvas.concat(this.transform);
		path.draw(canvas, strokePaint, fillPaint, 0);
		canvas.restore();
	}

	/**
	 * Static and shared by every PathShape, created on the first drawHighlight call, so their
	 * stroke width, handleSize / 3, is fixed by that first call's handle size. Later calls with
	 * another size keep the old width.
	 */
	protected static SMPaint handlePaint = null;
	protected static SMPaint anchorPaint = null;

	@Override
	public void drawHighlight(Canvas canvas, Matrix worldTransform, float handleSize)
	{
		if (handlePaint == null)
		{
			handlePaint = new SMPaint(SVGElement.defaultPaint);
			anchorPaint = new SMPaint(SVGElement.altPaint);
			float strokeWidth = handleSize / 3;
			handlePaint.setStrokeWidth(strokeWidth);
			anchorPaint.setStrokeWidth(strokeWidth);
		}

		PathAction lastTransformedAction = null;
		for (PathAction action : path.getAllActions())
		{
			// Each action is cloned so the display transforms do not move the stored path. The
			// element transform is applied before the world transform, taking points from local
			// space to screen space.
			PathAction transformedAction = (PathAction) action.clone();
			if (this.transform != null)
				transformedAction.transform(this.transform);
			if (worldTransform != null)
				transformedAction.transform(worldTransform);
			canvas.drawCircle(transformedAction.getDestX(), transformedAction.getDestY(), handleSize, anchorPaint);
			// Curves also show their first control point, linked back to the previous anchor.
			// Cubics add the second control point (x2, y2), linked to the action's own
			// destination.
			if (transformedAction.type == PathAction.PathActionType.CUBIC_TO || transformedAction.type == PathAction.PathActionType.QUAD_TO)
			{
				canvas.drawCircle(transformedAction.x, transformedAction.y, handleSize, handlePaint);
				if (lastTransformedAction != null)
					canvas.drawLine(lastTransformedAction.getDestX(), lastTransformedAction.getDestY(), transformedAction.x, transformedAction.y, handlePaint);
				if (transformedAction.type == PathAction.PathActionType.CUBIC_TO)
				{
					canvas.drawCircle(transformedAction.x2, transformedAction.y2, handleSize, handlePaint);
					canvas.drawLine(transformedAction.getDestX(), transformedAction.getDestY(), transformedAction.x2, transformedAction.y2, handlePaint);
				}
			}
			// Remembered so the next curve's first handle connects to this anchor in screen space.
			lastTransformedAction = transformedAction;
		}
	}

	@Override
	public Object interpolate(Object handle, float screenx, float screeny, float pointx, float pointy, float handleRadius)
	{
		PathAction nearestAction = null;
		// Both the target and the grab point go into local space. Example: with a translate of
		// (10, 0), screen point (15, 5) becomes (5, 5).
		float[] destPoint = new float[] { pointx, pointy };
		float[] source = new float[] { screenx, screeny };
		if (transform != null)
		{
			Matrix inverse = new Matrix();
			transform.invert(inverse);
			inverse.mapPoints(destPoint);
			inverse.mapPoints(source);
		}
		// A handle from an earlier call is reused only while it still belongs to this path.
		// Otherwise the edit is refused.
		if (handle != null)
		{
			nearestAction = (PathAction) handle;
			if (path.getAllActions().contains(nearestAction))
			{
				if (!applyManipulation(source[0], source[1], destPoint, handleRadius, nearestAction))
					return null;
			}
			else
				return null;
		}
		else
		{
			nearestAction = findNearestAction(source[0], source[1], path.getAllActions());
			if (nearestAction != null && !applyManipulation(source[0], source[1], destPoint, handleRadius, nearestAction))
				nearestAction = null;
		}
		// A non-null result marks the path dirty and is returned so the caller can pass it back as
		// the handle on the next move.
		if (nearestAction != null)
			pathDirty = true;
		return nearestAction;
	}

	@Override
	public Object pathPoint(float pointx, float pointy, float thresholdDistance)
	{
		PathAction nearestAction = null;
		float minDistance = 9999;
		float[] point = new float[] { pointx, pointy };
		// The threshold is compared in local units, so under a scale of 2 a screen distance of 10
		// counts as 5.
		if (transform != null)
		{
			Matrix inverse = new Matrix();
			transform.invert(inverse);
			inverse.mapPoints(point);
		}
		for (PathAction action : path.getAllActions())
		{
			float dist = action.findNearestDistance(point[0], point[1]);
			// An action must be both the closest so far and under the threshold; if none
			// qualifies, the result is null.
			if (dist < minDistance && dist < thresholdDistance)
			{
				nearestAction = action;
				minDistance = dist;
			}
		}
		return nearestAction;
	}

	@Override
	public RectF computeBounds()
	{
		// Local path bounds are grown by the stroke margin on every side and then mapped through
		// the transform. Example: path box (0,0,10,10) with margin 2 becomes (-2,-2,12,12) before
		// mapping.
		bounds = new RectF();
		path.computeBounds(bounds);
		bounds.inset(-getStrokeMargin(), -getStrokeMargin());
		if (transform != null)
			transform.mapRect(bounds);
		return bounds;
	}

	@Override
	public void serialize(XmlSerializer out, boolean canvasPathExport) throws IOException
	{
		StringBuilder pathString = new StringBuilder();
		StringBuilder pressureString = new StringBuilder();
		SMPaint exportPaint = null;
		// Works on a copy so recolouring an eraser stroke leaves the live paint unchanged.
		if (strokePaint != null)
			exportPaint = new SMPaint(strokePaint);

		// eraser strokes are exported in white
		if (exportPaint != null && path.getPenStyle() == PenStyle.ERASE)
		{
			exportPaint.setColor(Color.WHITE);
		}

		SMPath saveReadyPath = path.getSaveReadyPath(exportPaint, 1.0f, canvasPathExport);
		List<PathAction> actionList = saveReadyPath.getImmutableActions();

		// Commands are joined by single spaces with no trailing space. Pressure values are
		// collected in the same order, but only for pen styles with variable width.
		for (PathAction action : actionList)
		{
			switch (action.getType())
			{
				case CLOSE:
				{
					pathString.append("Z");
					break;
				}
				case QUAD_TO:
				{
					pathString.append("Q ");
					pathString.append(action.x);
					pathString.append(" ");
					pathString.append(action.y);
					pathString.append(" ");
					pathString.append(action.x2);
					pathString.append(" ");
					pathString.append(action.y2);
					break;
				}
				case LINE_TO:
				{
					pathString.append("L ");
					pathString.append(action.x);
					pathString.append(" ");
					pathString.append(action.y);
					break;
				}
				case CUBIC_TO:
				{
					pathString.append("C ");
					pathString.append(action.x);
					pathString.append(" ");
					pathString.append(action.y);
					pathString.append(" ");
					pathString.append(action.x2);
					pathString.append(" ");
					pathString.append(action.y2);
					pathString.append(" ");
					pathString.append(action.x3);
					pathString.append(" ");
					pathString.append(action.y3);
					break;
				}
				case ARC:
				{
					pathString.append("A ");
					pathString.append(action.rx);
					pathString.append(" ");
					pathString.append(action.ry);
					pathString.append(" ");
					pathString.append(action.theta);
					pathString.append(" ");
					pathString.append(action.largeArc);
					pathString.append(" ");
					pathString.append(action.sweepArc);
					pathString.append(" ");
					pathString.append(action.destx);
					pathString.append(" ");
					pathString.append(action.desty);
					break;
				}
				case MOVE_TO:
				{
					pathString.append("M ");
					pathString.append(action.x);
					pathString.append(" ");
					pathString.append(action.y);
					break;
				}
			}
			boolean lastActionInList = (action == actionList.get(actionList.size() - 1));
			if (saveReadyPath.getPenStyle().hasVariableWidth())
			{
				pressureString.append(action.getPressure());
				if (!lastActionInList)
					pressureString.append(" ");
			}
			if (!lastActionInList)
				pathString.append(" ");
		}
		// Paths whose data is empty or a lone single-character command write nothing.
		if (pathString.toString().length() > 1)
		{
			// The blur filter is written before the path that references it through url(#blur +
			// hashCode). Its stdDeviation is the stroke width.
			if (exportPaint != null && saveReadyPath.getPenStyle() == PenStyle.BLUR)
			{
				out.startTag("", "filter");
				out.attribute("", "id", "blur" + hashCode());
				out.startTag("", "feGaussianBlur");
				out.attribute("", "stdDeviation", String.valueOf(exportPaint.getStrokeWidth()));
				out.endTag("", "feGaussianBlur");
				out.endTag("", "filter");
			}
			out.startTag("", "path");
			try
			{
				if (transform != null)
					out.attribute("", "transform", SVGConverter.matrixToString(this.getTransform()));
				out.attribute("", "d", pathString.toString());
				Path.FillType fillType = path.getFillType();
				// WINDING is left implicit. EVEN_ODD becomes evenodd, and other fill types use
				// their lowercased enum name.
				if (fillType != null && fillType != Path.FillType.WINDING)
					out.attribute("", "fill-rule", fillType == Path.FillType.EVEN_ODD ? "evenodd" : fillType.name().toLowerCase());
				if (pressureString.toString().length() > 1)
				{
					out.attribute("", "scribmaster:pressure", pressureString.toString());
				}
				out.attribute("", "scribmaster:penstyle", saveReadyPath.getPenStyle().toString());
				if (saveReadyPath.getPenStyle() == PenStyle.BLUR)
				{
					out.attribute("", "filter", "url(#blur" + hashCode() + ")");
				}
				StringBuilder inlineStyle = new StringBuilder();
				// Stroke styling is skipped for filled-form export paths. Fill comes from
				// fillPaint if present; otherwise it is fill:none, or the stroke paint's fill
				// style for filled-form export paths.
				if (exportPaint != null && !saveReadyPath.isFilledFormExportPath())
					inlineStyle.append(exportPaint.getSVGStrikeStyle());
				if (fillPaint != null)
					inlineStyle.append(fillPaint.getSVGFillStyle());
				else
				{
					if (!saveReadyPath.isFilledFormExportPath())
						inlineStyle.append("fill:none");
					else if (saveReadyPath.isFilledFormExportPath())
					{
						inlineStyle.append(strokePaint.getSVGFillStyle());
					}
				}
				if (inlineStyle.length() > 1)
				{
					out.attribute("", "style", inlineStyle.toString());
				}
			}
			finally
			{
				// The path end tag is written even if an attribute write throws, so the start tag
				// is always closed.
				out.endTag("", "path");
			}
		}
	}
}
