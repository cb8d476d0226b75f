package graphics;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Preview bitmaps and dp/px conversion for the pen and page previews.
 */
public class ThumbnailGenerator {

	/**
	 * Scales the bitmap so that its longer side is maxWidthOrHeight, keeping the aspect ratio.
	 */
	public static Bitmap createThumbnail(Bitmap bitmap, int maxWidthOrHeight, Context context) {
		float scale = (float) maxWidthOrHeight / Math.max(bitmap.getWidth(), bitmap.getHeight());
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static float dpToPx(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static float pxToDp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}
}
