/*
 * Draws a page of a PDF as the background of a handwriting page, using Pdfium to render into a
 * supplied bitmap. render scales the page size by the zoom, maps it through the view matrix, and
 * rasterises the page into that rectangle, opening each page at most once per document. onPause
 * closes the document and clears the open-page record. onResume reopens the file by name with a
 * fresh PdfiumCore, but only after such a close. Between the two calls render logs an error and
 * draws nothing.
 */
package net.soldavia.handwrite.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.IOException;
import java.util.HashSet;

import net.soldavia.handwrite.storage.LoadPDFiumTask;
import net.soldavia.scribmasterlib.page.PageParameter;
import net.soldavia.scribmasterlib.page.PageRenderer;

public class PDFPageBackgroundRenderer implements PageRenderer {

    private final RectF renderBounds = new RectF();
    private final Rect roundedRenderBounds = new Rect();

    private PdfDocument pdfDocument;
    private PdfiumCore core;
    private PageParameter pageParameter;
    /**
     * Page numbers already opened in the current document; cleared on close because those pages
     * belong to the closed document.
     */
    private final HashSet<Integer> openPages = new HashSet<Integer>();
    /**
     * Set only by onPause; onResume reopens only when it is set, so a document passed to the
     * constructor is not reopened on the first resume.
     */
    private boolean documentClosed = false;
    public final String TAG = getClass().getName();
    private Context context;

    /**
     * Kept only so onResume can reopen the file after onPause has closed it.
     */
    private final String pdfFileName;

    public PDFPageBackgroundRenderer(Context context, PdfDocument pdfDocument,
                                     PdfiumCore core, PageParameter pageParameter, String pdfFileName) {
        super();
        this.context = context;
        this.pdfDocument = pdfDocument;
        this.core = core;
        this.pageParameter = pageParameter;
        this.pdfFileName = pdfFileName;
    }

    public Context getContext() {
        return context;
    }

    public PdfiumCore getCore() {
        return core;
    }

    public PageParameter getPageParameter() {
        return pageParameter;
    }


    public PdfDocument getPdfDocument() {
        return pdfDocument;
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        // After closing, pdfDocument is null, so render skips drawing until onResume succeeds.
        if (pdfDocument != null && core!=null) {
            core.closeDocument(pdfDocument);
            openPages.clear();
            pdfDocument = null;
            documentClosed = true;
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        Log.i(TAG, "Trying to open "+pdfFileName);
        if (documentClosed) {
            try {
                // Replaces any core set earlier through the constructor or setCore.
                core = new PdfiumCore(context);
                pdfDocument = core.newDocument(LoadPDFiumTask.getSeekableFileDescriptor(context, pdfFileName));
            } catch (IOException ex) {
                Log.e(TAG, "error while opening pdf: ", ex);
            }
            // On an IOException pdfDocument stays null, and later render calls log and return.
            if (pdfDocument == null) {
                Log.e(TAG, "Could not load PDF document!");
            }
        }

    }

    @Override
    public void render(Bitmap backBuffer, Matrix matrix, int pageNo) {
        // Example: an oriented width of 595 at zoom 2 gives 1190 units before the matrix maps them
        // to bitmap coordinates; rounding then gives the integer rectangle that Pdfium needs.
        renderBounds.set(0, 0, pageParameter.getOrientedWidth() * pageParameter.getZoom(),
                pageParameter.getOrientedHeight() * pageParameter.getZoom());
        matrix.mapRect(renderBounds);
        renderBounds.round(roundedRenderBounds);
        if(pdfDocument == null) {
            Log.e(TAG, "pdfDocument is null, can not render!");
            return;
        }
        // Pages are opened lazily the first time they are drawn and then reused.
        if(!openPages.contains(pageNo) ) {
            core.openPage(pdfDocument, pageNo);
            openPages.add(pageNo);
        }
        core.renderPageBitmap(pdfDocument, backBuffer, pageNo, roundedRenderBounds.left,
                roundedRenderBounds.top, roundedRenderBounds.width(),
                roundedRenderBounds.height());
    }

    /**
     * @param context the context to set
     */
    @Override
    public void setContext(Context context) {
        // The context set here is used on the next onResume to create the core and open the file.
        this.context = context;
    }

    /**
     * @param core the core to set
     */
    public void setCore(PdfiumCore core) {
        this.core = core;
    }

    /**
     * @param pageParameter the pageParameter to set
     */
    public void setPageParameter(PageParameter pageParameter) {
        this.pageParameter = pageParameter;
    }


    /**
     * @param pdfDocument the pdfDocument to set
     */
    public void setPdfDocument(PdfDocument pdfDocument) {
        this.pdfDocument = pdfDocument;
    }

}
