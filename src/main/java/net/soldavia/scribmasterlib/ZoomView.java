/*
 * Shows a thumbnail bitmap of the drawing with a thin border and a translucent blue rectangle
 * marking the currently visible area. onDraw maps the screen rectangle through the inverse zoom
 * matrix into document coordinates, then through displayDrawingMatrix into thumbnail coordinates.
 * setZoomViewSize creates the bitmap, and only its first call has any effect. Nothing is drawn
 * until the bitmap exists, and the highlight also needs a zoom matrix. The thumbnail's contents
 * come from whoever draws into the bitmap returned by getZoomBitmap.
 */
package net.soldavia.scribmasterlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.drawing.PaintCache;

public class ZoomView extends View {
    private Bitmap zoomBitmap = null;
    private Matrix zoomMatrix = null;
    private Paint bitmapPaint = null;
    private Paint highlightPaint = null;
    private int zoomViewSize = 0;
    private Rect screenSize = null;
    Matrix displayDrawingMatrix = new Matrix();

	
	public ZoomView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initPaints();
	}
	
	public void initPaints() {
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		
		highlightPaint = new Paint();
		highlightPaint.setStyle(Paint.Style.FILL);
		highlightPaint.setColor(Color.BLUE);
		// The alpha of 150 out of 255 keeps the thumbnail visible under the marker.
		highlightPaint.setAlpha(150);
	}
	
	public Bitmap getZoomBitmap() {
		return zoomBitmap;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		if(zoomBitmap != null) {
			canvas.drawBitmap(zoomBitmap, 0, 0, bitmapPaint);
			// The border is inset by one pixel so its right and bottom edges fall inside the view.
			canvas.drawRect(0, 0, this.getWidth()-1, this.getHeight()-1, PaintCache.createStrokePaint());
			if(zoomMatrix != null && displayDrawingMatrix != null && highlightPaint != null) {
			// Example: a 1000 by 800 screen at a pure 2x zoom maps to document rectangle 0,0 to
			// 500,400. A display matrix scaling by 0.1 then marks 0,0 to 50,40.
			RectF bounds = new RectF(0,0,screenSize.width(),screenSize.height());
			Matrix invert = new Matrix();
			zoomMatrix.invert(invert);
			invert.mapRect(bounds);
			displayDrawingMatrix.mapRect(bounds);
			canvas.drawRect(bounds, highlightPaint);
			}
		}
		
	}

	public void setDisplayDrawingMatrix(Matrix displayDrawingMatrix) {
		this.displayDrawingMatrix = displayDrawingMatrix;
	}

	public void setScreenSize(Rect screenSize) {
		this.screenSize = screenSize;
	}
	public void setZoomMatrix(Matrix zoomMatrix) {
		this.zoomMatrix = zoomMatrix;
	}	
	public void setZoomViewSize(int i) {
    	 // Later calls, even with a different size, leave the existing bitmap and size unchanged.
    	 if(zoomBitmap == null) {
			zoomBitmap = Bitmap.createBitmap(i, i, Bitmap.Config.ARGB_8888);
			this.zoomViewSize = i;
		 }	
	}
}
