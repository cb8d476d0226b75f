/*
 * Moves the dragged end point so the shape drawn from the path's first point stays axis-aligned:
 * equal sides for rectangle and oval mode, horizontal or vertical for line mode, and other modes
 * unchanged.
 */
package pen.stroke;

import android.graphics.Matrix;

import net.soldavia.scribmasterlib.DrawingConstants.FormMode;
import net.soldavia.scribmasterlib.primitives.Point2;
import net.soldavia.scribmasterlib.primitives.SMPath;

/**
 * Translate the last point to prevent an off-axes geometry,
 * e.g. a line, rect or circle which is not vertical or horizontal. 
 *
 */
public class AxisLockPointConstraint implements PointConstraint {

	@Override
	public Point2 constrain(float x, float y, SMPath path, Matrix matrix, FormMode mode) {
		Point2 newPoint = new Point2(x,y);
		Point2 firstPoint = path.getFirstPoint(); 
		// With no first point, the touch point is returned as it is.
		if (firstPoint != null) {
			float deltaX = firstPoint.x - x;
			float deltaY = firstPoint.y - y;
	        switch (mode) {
	        case RECTANGLE:
	        case OVAL:
	            if (Math.abs(deltaX) > Math.abs(deltaY)) {
	            	// The larger offset wins, and the other offset gets the same length in its own
	            	// direction; e.g. first point (0,0) and touch (10,4) give (10,10).
	            	newPoint.y =  firstPoint.y + Math.abs(deltaX)*Math.signum(deltaY)*-1;
	            }
	            else {
	            	newPoint.x =  firstPoint.x + Math.abs(deltaY)*Math.signum(deltaX)*-1;
	            }
	        	break;
	        case LINE:
	            // The smaller offset is dropped, and a tie snaps x to the first point.
	            if (Math.abs(deltaX) > Math.abs(deltaY)) {
	            	newPoint.y =  firstPoint.y;
	            }
	            else {
	            	newPoint.x =  firstPoint.x;
	            }
	            break;
	        }			
		}
		return newPoint;
	}

}
