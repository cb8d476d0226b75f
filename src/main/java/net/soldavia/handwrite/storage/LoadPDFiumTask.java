/*
 * Imports a PDF as a page background for a DrawView. On a background thread it copies the PDF to a
 * location derived from uuid, opens the copy with Pdfium, counts the pages and reads the first
 * page's size in points. Back on the UI thread, onPostExecute installs a PDFPageBackgroundRenderer
 * that holds the open document, sets a custom page size in millimetres and creates any missing
 * pages. It then reports success and out-of-memory status to the listener. cleanup closes the
 * document once it is no longer needed.
 */
package net.soldavia.handwrite.storage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.soldavia.handwrite.billing.PurchasedItemsChecker;
import net.soldavia.handwrite.pdf.PDFPageBackgroundRenderer;
import net.soldavia.handwrite.pdf.PDFUnitCalculator;
import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.page.PageContainer;
import net.soldavia.scribmasterlib.page.PageParameter;
import net.soldavia.scribmasterlib.svglib.tree.SVGGroup;

import fileutil.FileCopier;

public class LoadPDFiumTask extends AsyncTask<Void, Void, Void> {

	public final static String TAG = LoadPDFiumTask.class.getName();
	public static final String PDF_EXTENSION = ".pdf";

	/**
	 * One empty SVGGroup is added per PDF page.
	 */
	protected List<SVGGroup> groups;
	protected PurchasedItemsChecker pic = null;
	protected DrawView drawView;
	protected String pdfFilename;
	protected Context context;
	protected List<Matrix> pageMatrices;
	/**
	 * This starts true and is set false only when onPostExecute finds no size or hits an
	 * exception.
	 */
	protected boolean success = true;
	protected boolean outOfMemory = false;

	protected LoadTask.OnFinishedListener listener;
	protected int height;
	protected int width;
	private int openPage;
	private final PdfiumCore pdfiumCore;
	private PdfDocument pdfDocument;
	protected File pdfCopy;
	/**
	 * This stays 0 if loading fails, so no pages are created in that case.
	 */
	private int pageCount = 0;
	protected String uuid;

	public LoadPDFiumTask(String pdfFilename, DrawView drawView,
			Context context, LoadTask.OnFinishedListener listener, int width,
			int height, int openPage, String uuid) {
		this.pdfFilename = pdfFilename;
		this.drawView = drawView;
		this.context = context;
		this.listener = listener;
		this.height = height;
		this.width = width;
		this.openPage = openPage;
		this.uuid = uuid;
		pdfiumCore = new PdfiumCore(context);
	}
    /**
     * Get a seekable ParcelFileDescriptor [RAW file or Android Uri].
     *
     * @param absolutePathOrUri Absolute path or android uri.
     * @return seekable ParcelFileDescriptor.
     * @throws IOException
     */
    public static ParcelFileDescriptor getSeekableFileDescriptor(Context context, String absolutePathOrUri) throws IOException {
        // Test if input is file path or android uri.
        File f = new File(absolutePathOrUri);
        if (f.exists()) {
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
        } else {
            if (!absolutePathOrUri.contains("://")) {
                absolutePathOrUri = String.format("file://%s", absolutePathOrUri);
            }
            Uri uri = Uri.parse(absolutePathOrUri);
            ParcelFileDescriptor desc = context.getContentResolver().openFileDescriptor(uri, "r");
            if (desc == null) {
                throw new IOException("Cannot get FileDescriptor for " + absolutePathOrUri);
            }
            return desc;
        }
    }

	/**
	 * This closes the same document the renderer was given, and nulls it so a second call does
	 * nothing. Errors are logged, not thrown.
	 */
	public void cleanup() {
		Log.i(TAG, "Cleaning up pdfDocument.");
		try {
			if (pdfDocument != null) {
				pdfiumCore.closeDocument(pdfDocument);
				pdfDocument = null;
			}
		} catch (Throwable e) {
			Log.e(TAG, "error while cleaning up pdf: ", e);
		}
	}

	/**
	 * An existing copy is reused even if pdfFilename now differs. pdfCopy is set either way, which
	 * doInBackground and onPostExecute rely on.
	 */
	public void copyPdfIfNecessary() throws IOException {
		pdfCopy = new File(SaveComponent.getPdfFilename(uuid, context));
		if (pdfCopy.exists()) {
			return;
		}
		FileCopier.copy(pdfFilename, pdfCopy.getAbsolutePath());
	}

	public File getPdfCopy() {
		return pdfCopy;
	}

	protected void openFile(String target) throws IOException {
		Log.i(TAG, "Trying to open " + target);

		String[] libraries = {
				"c++_shared", "modpng", "modft2", "modpdfium", "jniPdfium"
		};

		// The native libraries are loaded on every open. A library that fails to load is only
		// logged, so the later newDocument call is where the failure surfaces.
		for (String lib : libraries) {
			try {
				System.loadLibrary(lib);
				Log.i("PDFIUM_DIAG", "loaded " + lib);
			} catch (Throwable t) {
				Log.e("PDFIUM_DIAG", "FAILED " + lib, t);
			}
		}
		// Any previously opened document is closed first so only one stays open per task.
		if (pdfDocument != null && pdfiumCore != null) {
			try {
				pdfiumCore.closeDocument(pdfDocument);
			} catch (Throwable e) {
				Log.e(TAG, "error while closing pdf: ", e);
			}
		}
		pdfDocument = pdfiumCore.newDocument(getSeekableFileDescriptor(context, target));

		if (pdfDocument == null) {
			Log.e(TAG, "Could not load PDF document!");
		}
	}

	/**
	 * Steps run in a fixed order: copy, open the copy, count pages. Any Throwable is caught, which
	 * leaves pdfSize null, and onPostExecute treats that as failure.
	 */
	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			copyPdfIfNecessary();
			Log.i(TAG, "Starting background import of pdf file "
					+ pdfFilename);
			openFile(pdfCopy.getAbsolutePath());
			groups = new ArrayList<SVGGroup>();
			pageMatrices = new ArrayList<Matrix>();
			pageCount = pdfiumCore.getPageCount(pdfDocument);
			for (int i = 0; i < pageCount; i++) {
				SVGGroup group = new SVGGroup();
				groups.add(group);
				// Only page 0 is opened. Its width and height in points serve as the size for the
				// whole document.
				if (i == 0) {
					pdfiumCore.openPage(pdfDocument, i);
					pdfSize = new Point(pdfiumCore.getPageWidthPoint(pdfDocument, i),
							pdfiumCore.getPageHeightPoint(pdfDocument, i));
				}
			}
		} catch (Throwable e) {
			Log.e(TAG, "error while loading: ", e);
			if (e instanceof OutOfMemoryError) {
				outOfMemory = true;
			}
		}
		Log.i(TAG, "Finished background import of pdf.");
		return null;
	}

	/**
	 * This is written on the background thread and read in onPostExecute. Null means the load did
	 * not get as far as measuring page 0.
	 */
	Point pdfSize;

	/**
	 * bind the page displayed to a proper background.
	 */
	@Override
	protected void onPostExecute(Void result) {
		try {
			// With no size the task reports failure and returns before the page container is
			// touched.
			if (pdfSize == null) {
				Log.e(TAG, "PDF size is null - PDF may not have loaded correctly");
				success = false;
				if (listener != null) {
					listener.finished(false, outOfMemory);
				}
				return;
			}
			PageContainer pageContainer = drawView.getPageContainer();
			pageContainer.setRenderer(new PDFPageBackgroundRenderer(context, pdfDocument, pdfiumCore, drawView
					.getPageParameter(), pdfFilename));
			// Pdfium gives page sizes in PDF points, which PDFUnitCalculator converts to
			// millimetres for the custom page size.
			drawView.getPageParameter().setSize(net.soldavia.scribmasterlib.page.PageParameter.PageSize.CUSTOM);
			drawView.getPageParameter().setDimensions(
							PDFUnitCalculator.PDFUnitToMM(pdfSize.x),
							PDFUnitCalculator.PDFUnitToMM(pdfSize.y));
			boolean modified = false;
			// Each index without a page causes one createPage call. For example, a 3-page PDF with
			// one existing page gets two new pages.
			for (int i = 0; i< pageCount; i++){
				if (!pageContainer.hasPageAt(i)) {
					pageContainer.createPage();
					modified = true;
				}
			}
			drawView.getPageParameter().setLabel(pdfCopy.getName());
			// The page is reselected only when pages were added or a nonzero page was requested.
			if (modified || openPage != 0) {
				pageContainer.selectPage(openPage);
			}
			drawView.updatePageState();
			// the pages are drawn again with their PDF background
			drawView.refresh();
		} catch (Throwable e) {
			Log.e(TAG, "error while creating pages", e);
			success = false;
			if (e instanceof OutOfMemoryError) {
				outOfMemory = true;
			}
		}
		// This reports true unless an exception occurred after the size check.
		listener.finished(success, outOfMemory);
	}
}
