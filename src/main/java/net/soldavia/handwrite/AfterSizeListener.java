/*
 * Runs document loading once the DrawView reports its size. sizeReady starts at most one load each
 * of the saved pad file, the PDF and a shared image, then refreshes the UI. A flag or a cleared
 * field guards each load, so later size callbacks do not repeat it. sizeAndLoadingReady restores
 * pen settings and rescales every element when the page size differs between save and load. reset
 * re-arms the PDF load and records the current page, so the next PDF load opens at that page.
 */
package net.soldavia.handwrite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import net.soldavia.handwrite.db.ScribblingPad;
import net.soldavia.handwrite.storage.LoadPDFiumTask;
import net.soldavia.handwrite.storage.LoadTask;
import net.soldavia.handwrite.storage.SaveComponent;
import net.soldavia.handwrite.util.PagePenSettingsHandler;
import net.soldavia.handwrite.util.PrefHandler;
import net.soldavia.handwrite.widgets.AfterSizeUiControl;
import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.DrawingConstants.FormMode;
import net.soldavia.scribmasterlib.page.Layer;
import net.soldavia.scribmasterlib.page.LayerStack;

import shapes.SVGElement;

public class AfterSizeListener implements DrawView.ViewStateListener {

	Context context;

	AfterSizeUiControl afterSizeUiControl;

	ScribblingPad scribblingPad;

	/**
	 * Page index passed to LoadPDFiumTask and updated by reset.
	 */
	int openPage = 0;

	DrawView drawView;

	int width;

	int height;

	LoadTask.OnFinishedListener listener;

	String pdfFileName;

	Uri imageUri;

	boolean pdfAlreadyLoaded = false;

	boolean loadFile;

	PagePenSettingsHandler pagePenSettingsHandler;

	public AfterSizeListener(ScribblingPad scribblingPad, Context context,
							 DrawView drawView, LoadTask.OnFinishedListener listener,
							 boolean loadFile, String pdfFileName, Uri imageUri, AfterSizeUiControl afterSizeUiControl, PagePenSettingsHandler pagePenSettingsHandler, int width, int height) {
		this.context = context;
		this.scribblingPad = scribblingPad;
		this.drawView = drawView;
		this.listener = listener;
		this.loadFile = loadFile;
		this.pdfFileName = pdfFileName;
		this.imageUri = imageUri;
		this.afterSizeUiControl = afterSizeUiControl;
		this.pagePenSettingsHandler = pagePenSettingsHandler;
		this.width = width;
		this.height = height;
	}

	@Override
	public void reset() {
		pdfAlreadyLoaded = false;
		openPage = drawView.getPageContainer().getCurrentPageIndex();
	}

	@Override
	public void sizeAndLoadingReady() {
		pagePenSettingsHandler.restorePenSettings();
		Matrix m = new Matrix();
		float oldSize = drawView.getPageParameter().getOldSize();
		float newSize = drawView.getPageParameter().getNewSize();
		// An oldSize of 0 skips scaling and avoids a division by zero. Example: oldSize 1000 and
		// newSize 1500 give a scale of 1.5 on both axes, appended after each element's existing
		// transform.
		if (oldSize != 0 && oldSize != newSize) {
			float scale = newSize / oldSize;
			m.postScale(scale, scale);
			for (LayerStack s : (Iterable<LayerStack>) drawView.getPageContainer()) {
				for (Layer layer : (Iterable<Layer>) s.getLayers()) {
					for (SVGElement e : (Iterable<SVGElement>) layer.getDrawableObjects()) {
						e.getTransform().postConcat(m);
					}
				}
			}
		}
	}

	@Override
	public void sizeReady() {
		if (context == null) {
			Log.e("AfterSizeListener", "Context is null, skipping sizeReady");
			return;
		}
		if (loadFile) {
			String name = scribblingPad.getFilename();
			if (name == null || !name.startsWith("content://")) {
				name = SaveComponent.getCompleteFilename(scribblingPad.getId()
						.toString(), context, PrefHandler.getStoragePath(context));
			}
			AsyncTask<Void, Void, Void> loadTask = new LoadTask(name,
							drawView, context,
							listener);
			afterSizeUiControl.startThrobbler(false);
			// Cleared before execute, so a later sizeReady does not start a second load.
			loadFile = false;
			loadTask.execute();

		}
		if (pdfFileName != null) {
			if (!pdfAlreadyLoaded) {
				AsyncTask<Void, Void, Void> task = new LoadPDFiumTask(pdfFileName, drawView, context,
								listener, width, height, openPage, scribblingPad.getId().toString());

				afterSizeUiControl.startThrobbler(false);
				drawView.getLoadSaveComponent().setLoading(true);
				pdfAlreadyLoaded = true;
				task.execute();

			}
		}

		if(imageUri!=null) {
			drawView.getLoadSaveComponent().setLoading(true);
			Uri finalImageUri = imageUri;
			// Clearing the field makes the image load happen once; the worker uses its own final
			// copy.
			imageUri = null;
			Thread loadImageThread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						drawView.loadImage(finalImageUri, context, true);
						// The switch to SELECTION mode is posted only when the context is an
						// Activity. Only RuntimeException is caught, so other errors end the
						// thread.
						if(context instanceof Activity) {
							((Activity)context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									drawView.setFormMode(FormMode.SELECTION);
								}
							});
						}
					} catch (RuntimeException e) {
						Log.e("AfterSizeListener", "Error loading image", e);
					}
				}
			});
			loadImageThread.start();
		}

		// Runs whether or not any load was started.
		afterSizeUiControl.refreshUiElements();
	}

}
