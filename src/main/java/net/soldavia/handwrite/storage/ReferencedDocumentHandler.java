/*
 * Opens a pad's referenced PDF as its page background when the page system calls init. A path not
 * starting with the separator is resolved through SaveComponent; an absolute path is used as is.
 * Loading is handed to a new LoadPDFiumTask that opens page 0, uses the pad id as the copy's uuid,
 * and reports to the stored listener. cleanup forwards to the most recently started task.
 */
package net.soldavia.handwrite.storage;

import android.content.Context;

import app.drawing.PageInitializer;

import java.io.File;
import java.io.IOException;

import net.soldavia.handwrite.db.ScribblingPad;
import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.ImageCache;
import net.soldavia.scribmasterlib.page.PageContainer;

public class ReferencedDocumentHandler implements PageInitializer {

    protected int width;
	protected int height;
	protected DrawView drawView;
	protected String path;
	protected ImageCache imageCache;
	protected Context c;
	protected LoadTask.OnFinishedListener listener;
	protected LoadPDFiumTask loadPDFiumTask;
    protected ScribblingPad pad;

    public ReferencedDocumentHandler(
			Context context,
			DrawView drawView, 
			String path, 
			ImageCache imageCache, 
			LoadTask.OnFinishedListener listener,
				    int width, int height, ScribblingPad pad){
		this.drawView = drawView;
		this.path = path;
		this.imageCache = imageCache;
		this.c = context;
		this.listener = listener;
		this.width = width;
		this.height = height;
		this.pad =pad;
	}

	/**
	 * This does nothing if init has not run yet.
	 */
	public void cleanup(){
		if (loadPDFiumTask != null) {
			loadPDFiumTask.cleanup();
		}
	}

	@Override
	public void init(String referencedDocument, PageContainer pageContainer) {
		File source;
		if (!referencedDocument.startsWith(File.separator)){
			//relative path
				source = new File(SaveComponent.getReferencedFilename(referencedDocument, c));
				}else{
				//absolute path
				source = new File(referencedDocument);
				}
		// The pad id makes the PDF copy's location specific to this pad. The task runs
		// asynchronously, so init returns before loading completes.
		loadPDFiumTask = new LoadPDFiumTask(source.getAbsolutePath(), drawView, c, listener, width, height, 0, pad.getId().toString());
		loadPDFiumTask.execute();
	}
}
