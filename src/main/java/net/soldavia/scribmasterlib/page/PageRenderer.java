/*
 * Contract for drawing a page index into a bitmap, plus context binding and pause and resume
 * callbacks.
 */
package net.soldavia.scribmasterlib.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public interface PageRenderer {
	  public void render(Bitmap bitmap,  Matrix inverted,
				int pageIndex);

	void setContext(Context ctx);

	void onPause();

	void onResume();
}
