/*
 * Point constraint that pulls a touch point toward the page grid. Each call inverts the current
 * view matrix to map the screen coordinate into page space and measures how far the point lies
 * past the previous grid line. It then moves the point back or forward by that distance, converted
 * to screen units. The inverse matrix, its values, offset and scale are fields overwritten on
 * every call, so calls on one instance share that scratch state.
 */
package pen.stroke;

import android.graphics.Matrix;

import net.soldavia.scribmasterlib.DrawingConstants.FormMode;
import net.soldavia.scribmasterlib.page.PageParameter;
import net.soldavia.scribmasterlib.primitives.Point2;
import net.soldavia.scribmasterlib.primitives.SMPath;

public class GridPointSnapper implements PointConstraint {
	protected PageParameter pageParameter;
	protected float[] inverseMatrixValues = new float[9];
	protected Matrix inverseMatrix = new Matrix();
	protected float offsetX = 0.0f;
	protected float offsetY = 0.0f;
	protected float scale = 1.0f;
	protected float gridWidth;
	protected float gridHeight;
	private boolean centerGrid = false;
	
	public GridPointSnapper(PageParameter pageParameter) {
		super();
		this.pageParameter = pageParameter;
		// A grid size stays 0 for an axis whose spacing is Float.MAX_VALUE, and constrain skips
		// that axis as well.
		if (pageParameter.getLineSpacingX() != Float.MAX_VALUE) {
			this.gridWidth = pageParameter.getLineSpacingX() * pageParameter.getZoom();
		}
		if (pageParameter.getLineSpacingY() != Float.MAX_VALUE) {
			this.gridHeight = pageParameter.getLineSpacingY() * pageParameter.getZoom();
		}
	}
	
	public GridPointSnapper(PageParameter _pageParameter, boolean _setCenterGrid) {
		this(_pageParameter);
		this.centerGrid = _setCenterGrid;
	}

	@Override
	public Point2 constrain(float x, float y, SMPath path, Matrix currentMatrix, FormMode mode) {
		Point2 newPoint = new Point2(x,y);
		currentMatrix.invert(this.inverseMatrix);
		this.inverseMatrix.getValues(this.inverseMatrixValues);
		this.offsetX = this.inverseMatrixValues[Matrix.MTRANS_X];
		this.offsetY = this.inverseMatrixValues[Matrix.MTRANS_Y];
		// Only the x scale is read, so the same factor converts both axes.
		this.scale = this.inverseMatrixValues[Matrix.MSCALE_X];
		if (this.pageParameter.getLineSpacingX() != Float.MAX_VALUE) {
			float xMod2 = (offsetX + x*scale) % gridWidth; 
			if (xMod2 < 0f) { xMod2 += gridWidth; }
			// Centered mode always snaps to the nearer line. Otherwise only points within 30% of
			// the spacing from a line snap, and the middle 40% band stays put; e.g. grid 10 and
			// scale 1: offset 2 snaps down by 2, offset 5 stays.
			if (centerGrid) {
				if (xMod2 < gridWidth/2f) {
					newPoint.x = x - xMod2/scale;
				}
				else {
					newPoint.x = x + (gridWidth - xMod2)/scale;
				}
			} else {
				if (xMod2 < gridWidth/2f - 0.2f*gridWidth) {
					newPoint.x = x - xMod2/scale;
				}
				else{
					if (xMod2 > gridWidth/2f +0.2f*gridWidth) {
						newPoint.x = x + (gridWidth - xMod2)/scale;
					}
				}	
			}
			
		}
		if (this.pageParameter.getLineSpacingY() != Float.MAX_VALUE) {
			float yMod2 = (offsetY + y*scale) % gridHeight; 
			if (yMod2 < 0f) { yMod2 += gridHeight; }
			if (centerGrid) {
				if (yMod2 < gridHeight/2f) {
					newPoint.y = y - yMod2/scale;
				}
				else {
					newPoint.y = y + (gridHeight - yMod2)/scale;
				}
			} else {
				if (yMod2 < gridHeight/2f - 0.2f*gridHeight) {
					newPoint.y = y - yMod2/scale;
				}
				else{
					if (yMod2 > gridHeight/2f +0.2f*gridHeight) {
						newPoint.y = y + (gridHeight - yMod2)/scale;
					}
				}	
			}
			
		}
		return newPoint;
	}

}
