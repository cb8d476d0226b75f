/*
 * Contract for changing a path in place, given the current view matrix.
 */
package pen.stroke;

import android.graphics.Matrix;

import net.soldavia.scribmasterlib.primitives.SMPath;

public interface PathModifier {
	public void apply(SMPath path, Matrix matrix);

}
