// Stands in for uk.co.senab.bitmapcache.BitmapLruCache of Android-BitmapCache (Chris Banes), which the
// registry does not serve: a memory LRU of drawables with an optional PNG copy in a disk directory.
package uk.co.senab.bitmapcache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Holds a memory LRU weighed by each bitmap's byte count and, when built with an existing
 * directory, writes each put bitmap there as a PNG named by the hex of the URL's hash code.
 */
public class BitmapLruCache {
	private final Resources resources;
	private final LruCache<String, CacheableBitmapDrawable> memoryCache;
	private final File diskCacheLocation;

	BitmapLruCache(Resources resources, int memoryCacheSize, File diskCacheLocation) {
		this.resources = resources;
		this.diskCacheLocation = diskCacheLocation;
		this.memoryCache = memoryCacheSize <= 0 ? null : new LruCache<String, CacheableBitmapDrawable>(memoryCacheSize) {
			@Override
			protected int sizeOf(String key, CacheableBitmapDrawable value) {
				return value.hasValidBitmap() ? value.getBitmap().getByteCount() : 0;
			}
		};
	}

	public CacheableBitmapDrawable put(String url, Bitmap bitmap) {
		CacheableBitmapDrawable drawable = new CacheableBitmapDrawable(url, resources, bitmap);
		if (memoryCache != null) {
			memoryCache.put(url, drawable);
		}
		if (diskCacheLocation != null) {
			try (OutputStream out = new FileOutputStream(new File(diskCacheLocation, Integer.toHexString(url.hashCode())))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				Log.w("BitmapLruCache", "disk cache write failed", e);
			}
		}
		return drawable;
	}

	public static class Builder {
		private final Context context;
		private boolean memoryCacheEnabled;
		private int memoryCacheSize;
		private boolean diskCacheEnabled;
		private File diskCacheLocation;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMemoryCacheEnabled(boolean enabled) {
			memoryCacheEnabled = enabled;
			return this;
		}

		/**
		 * An eighth of the heap the runtime may use.
		 */
		public Builder setMemoryCacheMaxSizeUsingHeapSize() {
			memoryCacheSize = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
			return this;
		}

		public Builder setDiskCacheEnabled(boolean enabled) {
			diskCacheEnabled = enabled;
			return this;
		}

		public Builder setDiskCacheLocation(File location) {
			diskCacheLocation = location;
			return this;
		}

		public BitmapLruCache build() {
			boolean disk = diskCacheEnabled && diskCacheLocation != null && diskCacheLocation.isDirectory();
			return new BitmapLruCache(context.getResources(), memoryCacheEnabled ? memoryCacheSize : 0,
					disk ? diskCacheLocation : null);
		}
	}
}
