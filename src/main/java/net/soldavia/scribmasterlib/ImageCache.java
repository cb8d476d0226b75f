/*
 * Wraps a BitmapLruCache that is shared through a lazily created single instance. Its memory cache
 * is sized from the heap, and its disk cache lives in a bmpcache folder on external storage when
 * that is mounted, otherwise in the app's files directory. Each bitmap is stored under a fresh
 * random UUID key, and the returned drawable is attached to an SVGImage.
 */
package net.soldavia.scribmasterlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.UUID;

import shapes.SVGImage;

import uk.co.senab.bitmapcache.BitmapLruCache;
import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

public class ImageCache {

	BitmapLruCache cache;
	static ImageCache instance;
	protected ImageCache(Context context) {
		 boolean hasSdCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		 File dir = null;
		 // External storage is used only when its state is exactly MEDIA_MOUNTED.
		 if(hasSdCard) {
			 dir = new File(Environment.getExternalStorageDirectory()+"/bmpcache");
		 } else {
			 dir = new File(context.getFilesDir()+"/bmpcache");
		 }
		 dir.mkdirs();
		 BitmapLruCache.Builder builder = new BitmapLruCache.Builder(context);
		 builder.setMemoryCacheEnabled(true).setMemoryCacheMaxSizeUsingHeapSize();
		 builder.setDiskCacheEnabled(true).setDiskCacheLocation(dir);
		 cache = builder.build();
	}
	
	public static ImageCache getInstance(Context context) {
		if(instance == null) {
			instance = new ImageCache(context);
		}
		return instance;
	}
	
	public CacheableBitmapDrawable cacheBitmap(Bitmap bitmap) {
		try {
			// A random key means caching the same bitmap twice creates two separate entries.
			String id = UUID.randomUUID().toString();
			return cache.put(id, bitmap);
		} catch(Throwable t) {
			// Any Throwable from put ends in a null return, and attachBitmap then sets that null
			// on the image.
			Log.e("xxx", "error: ", t);
		}
		return null;
	}
	
	public void attachBitmap(SVGImage image, Bitmap bitmap) {
		 image.setBitmapRef(cacheBitmap(bitmap));
	}
		
}
