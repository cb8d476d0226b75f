/*
 * Builds an axis-aligned rectangle as a closed polyline and turns off PathShape's point editing.
 * drawHighlight draws nothing, and interpolate and pathPoint always return null.
 */
package shapes;

import android.graphics.Canvas;
import android.graphics.Matrix;

import net.soldavia.scribmasterlib.primitives.SMPath;

public class RectanglePath extends PathShape implements Transformable
{

	public RectanglePath(String name)
	{
		super(name);
	}
	
	/**
	 * Traces corners (x1,y1), (x2,y1), (x2,y2), (x1,y2) and returns to the start with a line, not
	 * CLOSE. Example: (0,0,4,3) visits (4,0), (4,3), (0,3).
	 */
	public void setRectangle(float x1, float y1, float x2, float y2)
	{
		this.path = new SMPath();
		this.path.moveTo(x1, y1);
		this.path.lineTo(x2, y1);
		this.path.lineTo(x2, y2);
		this.path.lineTo(x1, y2);
		this.path.lineTo(x1, y1);
	}
	
	/**
	 * Example: x=1, y=1, width 4, height 3 visits (5,1), (5,4), (1,4).
	 */
	public void setRectangleSize(float x, float y, float width, float height)
	{
		this.path = new SMPath();
		this.path.moveTo(x, y);
		this.path.lineTo(x + width, y);
		this.path.lineTo(x + width, y+height);
		this.path.lineTo(x, y+height);
		this.path.lineTo(x, y);
	}

	@SuppressWarnings("unused")
	@Override
	public void drawHighlight(Canvas canvas, Matrix worldTransform, float handleSize)
	{
		
	}

	@Override
	public void reset()
	{
		this.transform = new Matrix();
	}

	@Override
	public Object clone()
	{
		
		// Yields the plain PathShape that the parent builds, carrying this rectangle's path.
		return super.clone();
	}


	@Override
	public Object interpolate(@SuppressWarnings("unused") Object handle, @SuppressWarnings("unused") float screenx, @SuppressWarnings("unused") float screeny, @SuppressWarnings("unused") float pointx, @SuppressWarnings("unused") float pointy, @SuppressWarnings("unused") float handleRadius)
	{
		return null;
	}
	
	@SuppressWarnings("unused")
	@Override
	public Object pathPoint(float pointx, float pointy, float thresholdDistance)
	{
		return null;
	}

	
}
