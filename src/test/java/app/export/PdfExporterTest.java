/*
 * Draws a blue stroke on each of two pad pages in a test DrawView, writes every page through
 * PdfExporter and reads the file back with PDFBox. Page count, media box and text are checked on
 * the document. Strokes are checked by rendering each page and sampling the pixel at the stroke's
 * middle point, which middle converts from view units to PDF points.
 */
package app.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.util.TypedValue;

import java.awt.image.BufferedImage;
import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

import net.soldavia.scribmasterlib.DrawViewTestBase;
import net.soldavia.scribmasterlib.page.LayerStack;
import net.soldavia.scribmasterlib.page.PageParameter;
import net.soldavia.scribmasterlib.primitives.PathAction;

import shapes.PathShape;

/** PDF export of a two-page pad drawn in a DrawView, as the editor's export button joins it. */
public class PdfExporterTest extends DrawViewTestBase {

	@Test
	public void everyPadPageBecomesAnA4PageWithItsStrokesOnThePageColour() throws Exception {
		view.setCanvasBackgroundColor(0xffffee88, false);
		float[][] strokes = drawTwoPages();
		try (PDDocument pdf = PDDocument.load(export(null))) {
			// The second page's media box must be A4 in points, about 595.3 by 841.9. The pixel at
			// (3, 3) must carry the page colour 0xffee88 once alpha is masked off.
			assertEquals(2, pdf.getNumberOfPages());
			PDRectangle box = pdf.getPage(1).getMediaBox();
			assertEquals(595.3f, box.getWidth(), 1f);
			assertEquals(841.9f, box.getHeight(), 1f);
			for (int i = 0; i < 2; i++) {
				BufferedImage image = new PDFRenderer(pdf).renderImage(i);
				assertBlue(image, strokes[i]);
				assertEquals(0xffee88, image.getRGB(3, 3) & 0xffffff);
			}
		}
	}

	@Test
	public void aPadMadeFromAPdfGetsItsStrokesOverTheOriginalPages() throws Exception {
		// A one-page A4 template holding one line of text. The exported first page must still
		// yield exactly that text, with the stroke rendered over it.
		File template = new File(activity.getCacheDir(), "template.pdf");
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(PDRectangle.A4);
			doc.addPage(page);
			try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
				text.beginText();
				text.setFont(PDType1Font.HELVETICA, 24);
				text.newLineAtOffset(72, 700);
				text.showText("Original page");
				text.endText();
			}
			doc.save(template);
		}
		float[][] strokes = drawTwoPages();
		try (PDDocument pdf = PDDocument.load(export(template.getPath()))) {
			assertEquals(2, pdf.getNumberOfPages());
			PDFTextStripper stripper = new PDFTextStripper();
			stripper.setEndPage(1);
			assertEquals("Original page", stripper.getText(pdf).trim());
			for (int i = 0; i < 2; i++) {
				assertBlue(new PDFRenderer(pdf).renderImage(i), strokes[i]);
			}
		}
	}

	@Test(expected = java.io.IOException.class)
	public void aPdfThatCannotBeWrittenOutIsReportedAsAFailure() throws Exception {
		// Only the current page is drawn before the stream is closed, and close must then throw
		// IOException.
		drawTwoPages();
		PdfExporter exporter = exporter(new File(activity.getCacheDir(), "pad.pdf"), null);
		exporter.drawPage((LayerStack) view.getPageContainer().getCurrentPage());
		// the file can take no more bytes, as on a full disk
		exporter.outputStream.close();
		exporter.close();
	}

	/** A blue stroke on the first page, another on a new second page; their middle points in PDF points. */
	private float[][] drawTwoPages() throws Exception {
		// Sets an A4 page before drawing, in blue at width 8. Each middle is taken right after its
		// stroke, before the next page is created.
		view.getPageParameter().setSize(PageParameter.PageSize.A4);
		view.updatePageState();
		view.getPaint().setColor(0xff0000ff);
		view.getPaint().setStrokeWidth(8);
		stroke(40, 60, 120, 80, 200, 100);
		float[] first = middle();
		view.getPageContainer().createPage();
		stroke(60, 300, 160, 320, 260, 340);
		return new float[][] { first, middle() };
	}

	private float[] middle() {
		// Takes action 1, the middle of the three-point stroke, and maps it through the shape's
		// transform when there is one. Dividing by the line spacing factor gives PDF points, which
		// equal pixels in PDFBox's default 72 dpi rendering.
		PathShape shape = (PathShape) elements().get(0);
		PathAction a = (PathAction) shape.getPath().getImmutableActions().get(1);
		float[] p = { a.getDestX(), a.getDestY() };
		if (shape.getTransform() != null) {
			shape.getTransform().mapPoints(p);
		}
		float unit = view.getPageParameter().getLineSpacingFactor();
		return new float[] { p[0] / unit, p[1] / unit };
	}

	private static void assertBlue(BufferedImage image, float[] at) {
		// Passes when blue is above 180 and red below 120, and shows the hex value on failure.
		int rgb = image.getRGB(Math.round(at[0]), Math.round(at[1]));
		assertTrue(Integer.toHexString(rgb), (rgb & 0xff) > 180 && (rgb >> 16 & 0xff) < 120);
	}

	private File export(String template) throws Exception {
		File out = new File(activity.getCacheDir(), "pad.pdf");
		PdfExporter exporter = exporter(out, template);
		for (Object page : view.getPageContainer()) {
			exporter.drawPage((LayerStack) page);
		}
		exporter.close();
		return out;
	}

	private PdfExporter exporter(File out, String template) throws Exception {
		// mm is pixels per millimetre on the test display, so the rectangle is the oriented page
		// size in pixels.
		float mm = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, activity.getResources().getDisplayMetrics());
		PageParameter p = view.getPageParameter();
		return new PdfExporter(out.getPath(), template,
				new RectF(0, 0, p.getOrientedWidth() * mm, p.getOrientedHeight() * mm), p, activity, view.getPageDecorationColor());
	}
}
