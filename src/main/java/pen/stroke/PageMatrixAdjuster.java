/*
 * Contract for producing a view matrix fitted to a page's parameters.
 */
package pen.stroke;

import android.graphics.Matrix;

import net.soldavia.scribmasterlib.page.PageParameter;

public interface PageMatrixAdjuster {
	public Matrix adjust(Matrix m,  PageParameter parameter);

}
