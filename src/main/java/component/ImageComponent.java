package component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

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
	 * Loads the picture and puts its top-left corner at the top-left of the view. With scaleToPage
	 * a picture larger than the view is shrunk to fit it; either way it shows at the view's scale.
	 */
	public void importImage(SVGImage image, Context context, boolean scaleToPage, Matrix zoom) {
		if (!loadImage(image)) {
			return;
		}
		Bitmap bitmap = image.getBitmap();
		Matrix matrix = new Matrix();
		if (scaleToPage) {
			float scale = Math.min(1f, Math.min((float) viewWidth / bitmap.getWidth(), (float) viewHeight / bitmap.getHeight()));
			matrix.setScale(scale, scale);
		}
		Matrix inverseZoom = new Matrix();
		zoom.invert(inverseZoom);
		matrix.postConcat(inverseZoom);
		image.setTransform(matrix);
	}
}
