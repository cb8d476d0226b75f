/*
 * Produces ruled or graph lines for a page from its PageParameter, where a spacing of
 * Float.MAX_VALUE means no lines in that direction. buildGridGroup turns the lines into path
 * shapes inside an SVG group. drawGrid paints them straight onto a canvas in screen space, reading
 * the translation and x scale from the view matrix.
 */
package net.soldavia.scribmasterlib.page;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.primitives.SMPath;
import net.soldavia.scribmasterlib.svglib.tree.SVGGroup;

import shapes.PathShape;

public class PageGrid {

	protected PageParameter parameters;
	/**
	 * Reusable 9-element buffer for Matrix.getValues, so drawGrid allocates nothing per frame.
	 */
	protected float[] matrixValues;

	public PageGrid(PageParameter parameters) {
		matrixValues = new float[9];
		this.parameters = parameters;
	}

	public SVGGroup buildGridGroup(SMPaint paint, RectF rect) {
		SVGGroup gridGroup = new SVGGroup();

		// endless pages use the given bounds
		if (parameters.getSize() != PageParameter.PageSize.ENDLESS) {
			// draw entire page
			rect = new RectF(0, 0, parameters.getOrientedWidth(),
					parameters.getOrientedHeight());
		}

		if (parameters.getLineSpacingY() != Float.MAX_VALUE) {
			for (float y = rect.top; y < rect.bottom * parameters.getZoom(); y = y
					+ parameters.getLineSpacingY() * parameters.getZoom()) {
				PathShape pathShape = new PathShape();

				pathShape.setStrokePaint(paint);

				SMPath path = new SMPath();
				path.moveTo(rect.left, y);
				path.lineTo(rect.right * parameters.getZoom(), y);

				pathShape.setPath(path);

				gridGroup.addNode(pathShape);

			}
		}
		if (parameters.getLineSpacingX() != Float.MAX_VALUE) {
			for (float x = rect.left; x < rect.right * parameters.getZoom(); x = x
					+ parameters.getLineSpacingX() * parameters.getZoom()) {
				PathShape pathShape = new PathShape();

				pathShape.setStrokePaint(paint);

				SMPath path = new SMPath();
				path.moveTo(x, rect.top);
				path.lineTo(x, rect.bottom * parameters.getZoom());

				pathShape.setPath(path);

				gridGroup.addNode(pathShape);
			}
		}

		return gridGroup;
	}

	public void drawGrid(Canvas canvas, Matrix transform,
			Paint gridPaint, boolean gridenabled) {
		// Lines appear when the caller passes gridenabled false, or when the page's own grid flag
		// is set. Vertical lines are drawn only inside this branch, so they also need a horizontal
		// spacing.
		if (parameters.getLineSpacingY() != Float.MAX_VALUE && (!gridenabled || parameters.isGridEnabled())) {
			transform.getValues(matrixValues);

			float tr_x = matrixValues[Matrix.MTRANS_X];
			float tr_y = matrixValues[Matrix.MTRANS_Y];

			float scale = matrixValues[Matrix.MSCALE_X];

			float currtrX = Math.round(tr_x);
			float currtrY = Math.round(tr_y);

			float stepY = parameters.getLineSpacingY()
						* parameters.getZoom() * scale;

			// The first line sits at the rounded translation modulo the on-screen step. Example:
			// spacing 8, zoom 1, scale 2 and translation 37 give a step of 16 and a start of 5, so
			// lines fall at 5, 21, 37 and so on. A negative translation keeps its sign under
			// Java's %, so the first line may lie just above the canvas.
			float startY = currtrY % stepY;

			for (float y = startY; y < canvas.getHeight(); y += stepY) {
				canvas.drawLine(0, y, canvas.getWidth(), y, gridPaint);
			}

			if (parameters.getLineSpacingX() != Float.MAX_VALUE) {
				float stepX = parameters.getLineSpacingX()
						* parameters.getZoom() * scale;
				float startX = currtrX % stepX;

				for (float x = startX; x < canvas.getWidth(); x += stepX) {
					canvas.drawLine(x, 0, x, canvas.getHeight(), gridPaint);
				}
			}
		}
	}
}
