/*
 * Keeps a page's view matrix within the draw view. When the scaled page plus its margins fits
 * inside the view, the matrix is replaced by one that centers the whole page. Otherwise the
 * translation is clamped so the page cannot be panned past its margins. The public static helpers
 * set margins at 8% of the zoomed page size and build fit-to-view and fit-to-width matrices.
 */
package pen.stroke;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.RectF;

import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.page.PageParameter;

public class ViewPageMatrixAdjuster implements PageMatrixAdjuster {

	protected DrawView drawView;
	protected Context context;
	/**
	 * Scratch buffer reused by adjust, so calls on one instance share it.
	 */
	protected float[] matrixValues = new float[9];

	public ViewPageMatrixAdjuster(DrawView drawView) {
		super();
		this.drawView = drawView;
		this.context = drawView.getContext();
	}
	      
	public static float marginWidth(PageParameter pageParameter) {
		return pageParameter.getOrientedWidth()*pageParameter.getZoom() * 0.08f;
	}

	public static float marginHeight(PageParameter pageParameter) {
		return pageParameter.getOrientedHeight()*pageParameter.getZoom() * 0.08f;
	}

	public static Matrix fitPageToView(float viewWidth, float viewHeight, PageParameter pageParameter) {
		Matrix m = new Matrix();
		RectF r1 = new RectF(0, 0, viewWidth,
				viewHeight);
		// The source rectangle is the zoomed page widened by half a margin, 4% of the page, on
		// each side.
		RectF r2 = new RectF(
				0 - marginWidth(pageParameter) / 2, 0 - marginHeight(pageParameter) / 2,
				pageParameter.getOrientedWidth()*pageParameter.getZoom() + marginWidth(pageParameter) / 2,
				pageParameter.getOrientedHeight()*pageParameter.getZoom() + marginHeight(pageParameter) / 2);
		m.setRectToRect(r2, r1, ScaleToFit.CENTER);
		return m;
	}

	public static Matrix fitPageToWidth(float viewWidth, PageParameter pageParameter) {
		Matrix m = new Matrix();
		RectF r2 = new RectF(
				0 - marginWidth(pageParameter) / 2, 0 - marginHeight(pageParameter) / 2,
				pageParameter.getOrientedWidth()*pageParameter.getZoom() + marginWidth(pageParameter) / 2,
				pageParameter.getOrientedHeight()*pageParameter.getZoom() + marginHeight(pageParameter) / 2);
		// The target height equals the source height, so the scale is the view width over the
		// padded width, capped at 1. MTRANS_Y is then overwritten with half the unscaled vertical
		// margin.
		RectF r1 = new RectF(0, 0, viewWidth,
				r2.height());

		m.setRectToRect(r2, r1, ScaleToFit.CENTER);
		float[] values = new float[9];
		m.getValues(values);
		values[Matrix.MTRANS_Y] = marginHeight(pageParameter) / 2;
		m.setValues(values);
		return m;
	}

	@Override
	public Matrix adjust(Matrix matrix, PageParameter pageParameter) {
		matrix.getValues(this.matrixValues);
		float scale = matrixValues[Matrix.MSCALE_X];
		float pageWidth = pageParameter.getOrientedWidth()*pageParameter.getZoom()*scale;
		float pageHeight = pageParameter.getOrientedHeight()*pageParameter.getZoom()*scale;
		float marginWidth = marginWidth(pageParameter);
		float marginHeight = marginHeight(pageParameter);
		Matrix newMatrix = new Matrix(matrix);
		newMatrix.getValues(matrixValues);
		// E.g. scale 1, zoomed page 1000x1400 and margins 80x112: a 1100x1600 view gives 1080<1100
		// and 1512<1600, so the page is refitted.
		if (pageWidth + marginWidth * scale < drawView.getWidth()
				&& pageHeight + marginHeight * scale < drawView.getHeight()) {
			newMatrix = fitPageToView(drawView.getWidth(),
					this.drawView.getHeight(), pageParameter);
		} else {
			// Each translation is clamped between minus page size plus margin and page size minus
			// margin, and values are written back only on change; e.g. width 1000 and margin 80
			// keep x within -920..920.
			if (matrixValues[Matrix.MTRANS_X] < -pageWidth+marginWidth) {
				matrixValues[Matrix.MTRANS_X] = -pageWidth+marginWidth;
				newMatrix.setValues(this.matrixValues);
			}
			if (matrixValues[Matrix.MTRANS_Y] < -pageHeight+marginHeight) {
				matrixValues[Matrix.MTRANS_Y] = -pageHeight+marginHeight;
				newMatrix.setValues(this.matrixValues);
			}
			if (matrixValues[Matrix.MTRANS_X] > pageWidth-marginWidth) {
				matrixValues[Matrix.MTRANS_X] = pageWidth-marginWidth;
				newMatrix.setValues(this.matrixValues);
			}
			if (matrixValues[Matrix.MTRANS_Y] > pageHeight-marginHeight) {
				matrixValues[Matrix.MTRANS_Y] = pageHeight-marginHeight;
				newMatrix.setValues(this.matrixValues);
			}
		}
		return newMatrix;
	}


}
