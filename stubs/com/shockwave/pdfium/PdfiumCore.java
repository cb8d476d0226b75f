// Stand-in for PdfiumAndroid's com.shockwave.pdfium.PdfiumCore (pdfium-android's native libraries
// cannot load on the JVM). It hands on to Apache PDFBox: the page count, each page's size in points,
// and rendering a page into the app's Bitmap (PDFBox draws into a java.awt image, whose pixels are
// then copied into the Bitmap).
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

public class PdfiumCore {
	public PdfiumCore(Context context) {
	}

	/** Reads the whole document from the descriptor, which is closed afterwards. */
	public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
		try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
			return new PdfDocument(PDDocument.load(in));
		}
	}

	public int getPageCount(PdfDocument doc) {
		return doc.document.getNumberOfPages();
	}

	/** Checks that the page exists; PDFBox needs no other preparation. */
	public long openPage(PdfDocument doc, int pageIndex) {
		doc.document.getPage(pageIndex);
		return pageIndex;
	}

	public int getPageWidthPoint(PdfDocument doc, int index) {
		return Math.round(pageSize(doc, index)[0]);
	}

	public int getPageHeightPoint(PdfDocument doc, int index) {
		return Math.round(pageSize(doc, index)[1]);
	}

	/** The visible (crop box) size in points, turned as the page's rotation says. */
	private static float[] pageSize(PdfDocument doc, int index) {
		PDPage page = doc.document.getPage(index);
		PDRectangle box = page.getCropBox();
		boolean turned = page.getRotation() % 180 != 0;
		return turned ? new float[] {box.getHeight(), box.getWidth()} : new float[] {box.getWidth(), box.getHeight()};
	}

	/**
	 * Draws the page, scaled to drawSizeX x drawSizeY pixels with its top left corner at (startX,
	 * startY), on a white ground into the bitmap; pixels outside the page stay as they were.
	 */
	public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
			int drawSizeX, int drawSizeY) {
		int left = Math.max(startX, 0), top = Math.max(startY, 0);
		int right = Math.min(startX + drawSizeX, bitmap.getWidth());
		int bottom = Math.min(startY + drawSizeY, bitmap.getHeight());
		if (right <= left || bottom <= top) {
			return;
		}
		int w = right - left, h = bottom - top;
		float[] size = pageSize(doc, pageIndex);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		try {
			// PDFBox clears the page area with the background colour first
			g.setBackground(Color.WHITE);
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, w, h);
			g.translate(startX - left, startY - top);
			doc.renderer.renderPageToGraphics(pageIndex, g, drawSizeX / size[0], drawSizeY / size[1]);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot render page " + pageIndex, e);
		} finally {
			g.dispose();
		}
		int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
		bitmap.setPixels(pixels, 0, w, left, top, w, h);
	}

	public void closeDocument(PdfDocument doc) {
		try {
			doc.document.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
