package pen.stroke;

import android.graphics.Matrix;

import net.soldavia.scribmasterlib.DrawingConstants.FormMode;
import net.soldavia.scribmasterlib.primitives.Point2;
import net.soldavia.scribmasterlib.primitives.SMPath;

/**
 * Adjusts the point being drawn, for example to a grid or an axis, before it is used.
 */
public interface PointConstraint {
	/**
	 * 
	 * @param x current x of touch event
	 * @param y current y of touch event
	 * @param path path with last point inserted at x and y
	 * @param matrix current view matrix
	 * @param mode current draw mode
	 * @return new coordinate of last point
	 */
	public Point2 constrain(float x, float y, SMPath path, Matrix matrix, FormMode mode);
}
