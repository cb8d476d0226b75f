package component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.FileNotFoundException;

import app.graphics.BitmapHelper;

import net.soldavia.scribmasterlib.ImageCache;
import net.soldavia.scribmasterlib.SpecialEventListener;
import net.soldavia.scribmasterlib.page.LayerContainer;

import shapes.SVGImage;

/**
 * Reads the picture an image element names by its href, sampled to the view size, and places
 * imported pictures in the visible part of the page.
 */
public class ImageComponent {
	protected final int viewWidth;
	protected final int viewHeight;
	protected final SpecialEventListener listener;
	protected final ImageCache imageCache;

	public ImageComponent(int viewWidth, int viewHeight, LayerContainer layerContainer, SpecialEventListener listener,
			ImageCache imageCache) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.listener = listener;
		this.imageCache = imageCache;
	}

	/**
	 * Gives the image the bitmap of the file its href names. Returns false, after telling the
	 * listener, when the file cannot be decoded.
	 */
	public boolean loadImage(SVGImage image) {
		Bitmap bitmap = BitmapHelper.decodeSampledFile(image.getHref(), viewWidth, viewHeight, null);
		if (bitmap == null) {
			if (listener != null) {
				listener.onGenericError(new FileNotFoundException(image.getHref()));
			}
			return false;
		}
		imageCache.attachBitmap(image, bitmap);
		return true;
	}

	/**
	 * Loads the picture, unless it has one, and puts its top-left corner at the top-left of the
	 * visible part of the page (page in drawing coordinates, null for an endless page), or of the
	 * whole page when none of it is in view. With scaleToPage a picture larger than that part is
	 * shrunk to fit it; either way it shows at the view's scale.
	 */
	public void importImage(SVGImage image, Context context, boolean scaleToPage, Matrix zoom, RectF page) {
		if (image.getBitmap() == null && !loadImage(image)) {
			return;
		}
		Bitmap bitmap = image.getBitmap();
		RectF area = new RectF(0, 0, viewWidth, viewHeight);
		if (page != null) {
			zoom.mapRect(page);
			if (!area.intersect(page)) {
				area.set(page);
			}
		}
		Matrix matrix = new Matrix();
		if (scaleToPage) {
			float scale = Math.min(1f, Math.min(area.width() / bitmap.getWidth(), area.height() / bitmap.getHeight()));
			matrix.setScale(scale, scale);
		}
		matrix.postTranslate(area.left, area.top);
		Matrix inverseZoom = new Matrix();
		zoom.invert(inverseZoom);
		matrix.postConcat(inverseZoom);
		image.setTransform(matrix);
	}
}
