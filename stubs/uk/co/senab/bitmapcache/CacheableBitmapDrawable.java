// Stands in for uk.co.senab.bitmapcache.CacheableBitmapDrawable of Android-BitmapCache (Chris Banes),
// which the registry does not serve: a BitmapDrawable that knows its cache key and how often it is shown.
package uk.co.senab.bitmapcache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class CacheableBitmapDrawable extends BitmapDrawable {
	private final String url;
	private int usedCount = 0;

	CacheableBitmapDrawable(String url, Resources resources, Bitmap bitmap) {
		super(resources, bitmap);
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public boolean hasValidBitmap() {
		Bitmap bitmap = getBitmap();
		return bitmap != null && !bitmap.isRecycled();
	}

	/**
	 * Counts the users showing this drawable.
	 */
	public synchronized void setBeingUsed(boolean beingUsed) {
		usedCount = Math.max(0, usedCount + (beingUsed ? 1 : -1));
	}
}
