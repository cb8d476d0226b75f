/*
 * Path modifier that runs the path's reduce, filter and Bezier conversion in that order with set
 * levels (reduce 2, filter 1 by default), then rebuilds the native path.
 */
package pen.stroke;

import android.graphics.Matrix;

import net.soldavia.scribmasterlib.primitives.SMPath;

public class PathSimplifier implements PathModifier {
	protected int filterLevel = 1;
	protected int reduceLevel = 2;


	public PathSimplifier() {
		super();
	}


	public PathSimplifier(int filterLevel, int reduceLevel) {
		super();
		this.filterLevel = filterLevel;
		this.reduceLevel = reduceLevel;
	}


	@Override
	public void apply(SMPath path, Matrix matrix) {
		path.reduce(reduceLevel);
		path.filter(filterLevel);
		path.simpleConvertToBezier();
		path.recreateNativePath();

	}

}
