package tasks;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import commands.AddObjectCommand;

import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.ImageCache;
import net.soldavia.scribmasterlib.ScanlineFiller;
import net.soldavia.scribmasterlib.SpecialEventListener;
import net.soldavia.scribmasterlib.primitives.Point2;
import net.soldavia.scribmasterlib.primitives.SMPaint;

import shapes.PathShape;
import shapes.SVGElement;
import shapes.SVGImage;

/**
 * The paint bucket: fills the area of the rendered drawing around a view point with a colour, off
 * the main thread, and adds the filled area to the active layer as an image (PIXEL) or a filled
 * path (VECTOR).
 */
public class FloodFillTask extends AsyncTask<Void, Void, SVGElement> {
	private static final String TAG = "FloodFillTask";

	private final DrawView drawView;
	private final Point2 viewPoint;
	private final int color;
	private final ScanlineFiller.FloodFillMode mode;
	private final Matrix inverseZoom = new Matrix();
	private Bitmap source;

	public FloodFillTask(DrawView drawView, Point2 viewPoint, int color, ScanlineFiller.FloodFillMode mode) {
		this.drawView = drawView;
		this.viewPoint = viewPoint;
		this.color = color;
		this.mode = mode;
		drawView.getZoomMatrix().invert(inverseZoom);
		// The drawing is rendered here, on the calling thread, so the fill sees the page as it is now.
		try {
			source = drawView.getDrawingAsNewBitmap();
		} catch (IOException e) {
			Log.e(TAG, "could not render the drawing", e);
		}
	}

	@Override
	protected SVGElement doInBackground(Void... params) {
		int x = (int) viewPoint.x, y = (int) viewPoint.y;
		if (source == null || x < 0 || y < 0 || x >= source.getWidth() || y >= source.getHeight()) {
			return null;
		}
		Bitmap target = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		ScanlineFiller filler = new ScanlineFiller(source, target, false, mode);
		filler.setCancelCheck(this::isCancelled);
		if (!filler.fill(x, y, source.getPixel(x, y), color)) {
			return null;
		}
		if (mode == ScanlineFiller.FloodFillMode.VECTOR) {
			PathShape shape = new PathShape();
			SMPaint fill = SMPaint.getDefaultFillPaint();
			fill.setColor(color);
			shape.setFillPaint(fill);
			shape.setPath(filler.buildPath());
			shape.applyTransform(inverseZoom, false);
			return shape;
		}
		// Spans are painted one pixel further left and two further right than the bounds say.
		Rect b = filler.getBounds();
		int left = Math.max(0, b.left - 1);
		int right = Math.min(target.getWidth(), b.right + 3);
		Bitmap area = Bitmap.createBitmap(target, left, b.top, right - left, b.bottom - b.top + 1);
		SVGImage image = new SVGImage();
		ImageCache.getInstance(drawView.getContext()).attachBitmap(image, area);
		Matrix transform = new Matrix();
		transform.setTranslate(left, b.top);
		transform.postConcat(inverseZoom);
		image.setTransform(transform);
		return image;
	}

	@Override
	protected void onPostExecute(SVGElement element) {
		if (element != null) {
			drawView.getLayerContainer().doCommand(new AddObjectCommand(element));
			drawView.getLoadSaveComponent().setModified(true);
		}
		done();
		drawView.render(false);
	}

	@Override
	protected void onCancelled(SVGElement element) {
		done();
	}

	private void done() {
		SpecialEventListener listener = drawView.getSpecialEventListener();
		if (listener != null) {
			listener.onCancelWaiting();
		}
	}
}
