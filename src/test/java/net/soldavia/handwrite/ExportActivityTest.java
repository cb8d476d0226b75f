/*
 * Drives the editor's export buttons under Robolectric and checks each exported file by opening it
 * again: PNG and JPEG through ImageIO, PDF through PDFBox rendering and text extraction, SVG and
 * the pad file as raw bytes or text. Each test builds an editor through helpers of
 * PadLifecycleActivityTest and ImportActivityTest, starts an export and then uses shared() to wait
 * for the share chooser, which yields the written file through the editor's latestExportPath. PDF
 * pixels are matched to pad coordinates by dividing by the page's line spacing factor, with PDFBox
 * rendering one pixel per point. The FileProvider root cache is cleared before every test, since
 * each test gets its own data folder.
 */
package net.soldavia.handwrite;

import static net.soldavia.handwrite.PadLifecycleActivityTest.openNewPad;
import static net.soldavia.handwrite.PadLifecycleActivityTest.stroke;
import static net.soldavia.handwrite.PadLifecycleActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import net.soldavia.handwrite.storage.SaveComponent;
import net.soldavia.handwrite.util.PrefHandler;
import net.soldavia.scribmasterlib.page.PageParameter;
import net.soldavia.tools.widgets.ColorButton;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import shapes.SVGElement;

/**
 * The export buttons of the editor's drawer: each writes its file and offers it to share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportActivityTest {

	@org.junit.Before
	public void forgetFileProviderRoots() throws Exception {
		// FileProvider keeps the roots of the first data folder it saw; every test has its own
		java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		// The cache is a private static field, so it is made accessible and read with a null
		// instance before it is cleared.
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
	}

	/**
	 * Opens a fresh pad from a newly set up launcher and draws one stroke, so every export has ink
	 * to show.
	 */
	private DrawActivity editorWithStroke() {
		DrawActivity editor = openNewPad(Robolectric.buildActivity(ScribblingPadActivity.class).setup().get());
		stroke(editor.drawView, 200, 300);
		return editor;
	}

	/** Waits for the share chooser and returns the file it offers. */
	private static File shared(DrawActivity editor, String type) {
		// A one-element array lets the polling lambda keep the intent it finds.
		Intent[] chooser = new Intent[1];
		// The export finishes asynchronously, so this polls until the editor has started the
		// chooser.
		waitFor(() -> (chooser[0] = shadowOf(editor).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(type, send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The file comes from the path the editor recorded, and the assertion below ties it to the
		// shared URI through its last path segment.
		File file = new File(editor.latestExportPath);
		assertEquals(file.getName(), uri.getLastPathSegment());
		return file;
	}

	@Test
	public void imageIsWrittenInTheChosenSize() throws Exception {
		DrawActivity editor = editorWithStroke();
		editor.findViewById(R.id.exportImageButton).performClick();
		// Idling the main looper lets the size dialog appear before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File png = shared(editor, "image/png");
		java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(png);
		android.util.DisplayMetrics metrics = editor.getResources().getDisplayMetrics();
		assertEquals(metrics.widthPixels, image.getWidth());
		assertEquals(metrics.heightPixels, image.getHeight());
	}

	@Test
	public void pdfHasOnePagePerPadPage() throws Exception {
		DrawActivity editor = editorWithStroke();
		// Adding a page gives the pad two pages, so the PDF must have two as well.
		editor.findViewById(R.id.addButton).performClick();
		editor.findViewById(R.id.exportPdfButton).performClick();
		try (PDDocument pdf = PDDocument.load(shared(editor, "application/pdf"))) {
			assertEquals(2, pdf.getNumberOfPages());
		}
	}

	@Test
	public void svgHoldsTheStrokeAndWithDecorationsThePageLines() throws Exception {
		DrawActivity editor = editorWithStroke();
		editor.findViewById(R.id.exportSvgButton).performClick();
		String svg = new String(Files.readAllBytes(shared(editor, "image/svg+xml").toPath()), "UTF-8");
		// Splitting on "<path" gives one piece more than there are paths, so a single stroke
		// yields two pieces and a count of 1.
		assertEquals(1, svg.split("<path").length - 1);
		// ruled lines come with "export decorations"
		editor.pageSpinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Ticks "export decorations", so the next SVG also carries the page's lines.
		editor.exportDecoBox.performClick();
		editor.findViewById(R.id.exportSvgButton).performClick();
		svg = new String(Files.readAllBytes(shared(editor, "image/svg+xml").toPath()), "UTF-8");
		// More than two paths means lines were written besides the stroke.
		assertTrue(svg.split("<path").length - 1 > 2);
		// the save component's share intent offers the SVG through the app's provider
		Intent send = new SaveComponent(editor.drawView, editor.scribblingPad, 100, editor).prepareSVGForExportAndCreateActivityIntent();
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// A "content" scheme shows the stream is offered through a provider rather than as a file
		// URI.
		assertEquals("content", uri.getScheme());
		// Reading through the content resolver proves the provider really serves the SVG.
		try (java.io.InputStream in = editor.getContentResolver().openInputStream(uri)) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<path"));
		}
	}

	@Test
	public void padFileIsTheSavedPad() throws Exception {
		DrawActivity editor = editorWithStroke();
		editor.findViewById(R.id.exportHwsmButton).performClick();
		File exported = shared(editor, "application/octet-stream");
		// The stored pad file is found through the same name and storage path the app uses, and
		// the export must match it byte for byte.
		File pad = new File(SaveComponent.getCompleteFilename(editor.scribblingPad.getId().toString(), editor,
				PrefHandler.getStoragePath(editor)));
		assertArrayEquals(Files.readAllBytes(pad.toPath()), Files.readAllBytes(exported.toPath()));
	}

	@Test
	public void imageInAChosenSizeAsJpegIsStoredWhereTheUserPicks() throws Exception {
		DrawActivity editor = editorWithStroke();
		editor.findViewById(R.id.exportImageButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((android.widget.RadioGroup) dialog.findViewById(R.id.radiogroup)).getChildAt(0).performClick();
		dialog.findViewById(R.id.radioJpg).performClick();
		((android.widget.EditText) dialog.findViewById(R.id.editFilename)).setText("sketch");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File jpeg = shared(editor, "image/jpeg");
		assertEquals("sketch.jpg", jpeg.getName());
		java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(jpeg);
		android.util.DisplayMetrics metrics = editor.getResources().getDisplayMetrics();
		// Sides are half the screen, rounded: a screen width of 1233 pixels, say, gives
		// Math.round(616.5f) = 617.
		assertEquals(Math.round(metrics.widthPixels * 0.5f), image.getWidth());
		assertEquals(Math.round(metrics.heightPixels * 0.5f), image.getHeight());
		// A pixel near the corner, away from the stroke, must be white once alpha is masked off.
		assertEquals(0xffffff, image.getRGB(2, 2) & 0xffffff);

		// The snackbar action offers to store the exported file, which must start a
		// create-document request.
		editor.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult store = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, store.intent.getAction());
		File picked = new File(editor.getCacheDir(), "picked.jpg");
		// Answers the request with a file URI in the cache folder standing for the place the user
		// picked.
		shadowOf(editor).receiveResult(store.intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The copy runs asynchronously; once the lengths match, the bytes are compared in full.
		waitFor(() -> picked.length() == jpeg.length());
		assertArrayEquals(Files.readAllBytes(jpeg.toPath()), Files.readAllBytes(picked.toPath()));
	}

	@Test
	public void pdfPageHasThePageColourAndStrokeTextAndImageInPlace() throws Exception {
		DrawActivity editor = openNewPad(Robolectric.buildActivity(ScribblingPadActivity.class).setup().get());
		// Selects the second page size; the media box below is 595.3 by 841.9 points, which is 210
		// by 297 mm at 25.4/72 mm per point.
		editor.sizeSpinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		editor.findViewById(R.id.background_color_button).performClick();
		android.view.View picker = shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView();
		ColorButton swatch = (ColorButton) PadLifecycleActivityTest.descendants(picker.findViewById(R.id.colorsContainer)).stream()
				.filter(v -> v instanceof ColorButton && !dark(((ColorButton) v).getColor())
						&& (((ColorButton) v).getColor() & 0xffffff) != 0xffffff).findFirst().get();
		long t = android.os.SystemClock.uptimeMillis();
		// A down and an up event 50 ms apart at (2, 2), inside the swatch, choose the colour.
		swatch.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 2, 2, 0));
		swatch.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 2, 2, 0));
		shadowOf(Looper.getMainLooper()).idle();
		stroke(editor.drawView, 200, 300);
		editor.drawView.drawTextAt("Hello", 600, 300, 60);
		File photo = new File(editor.getCacheDir(), "photo.png");
		Files.write(photo.toPath(), ImportActivityTest.png(0xff00ff00));
		editor.loadImage(Uri.fromFile(photo));
		// Three children are expected on the active layer: the stroke, the text and the loaded
		// image.
		waitFor(() -> editor.drawView.getLayerContainer().getActiveLayer().getDrawableObjects().getChildren().size() == 3);
		// a pad file written with the grid flag on; "export decorations" stays unchecked
		editor.drawView.getPageParameter().setGridEnabled(true);
		editor.findViewById(R.id.exportPdfButton).performClick();
		try (PDDocument pdf = PDDocument.load(shared(editor, "application/pdf"))) {
			assertEquals(595.3f, pdf.getPage(0).getMediaBox().getWidth(), 1f);
			assertEquals(841.9f, pdf.getPage(0).getMediaBox().getHeight(), 1f);
			java.awt.image.BufferedImage page = new org.apache.pdfbox.rendering.PDFRenderer(pdf).renderImage(0);
			// The bottom-right pixel, three in from both edges, must carry the chosen page colour.
			assertEquals(swatch.getColor() & 0xffffff, page.getRGB(page.getWidth() - 3, page.getHeight() - 3) & 0xffffff);
			// The text must come out as real PDF text, so the text stripper finds exactly "Hello".
			assertEquals("Hello", new org.apache.pdfbox.text.PDFTextStripper().getText(pdf).trim());
			android.graphics.RectF image = ((shapes.SVGElement) editor.drawView.getLayerContainer().getActiveLayer().getDrawableObjects()
					.getChildren().stream().filter(e -> e instanceof shapes.SVGImage).findFirst().get()).getBounds();
			float unit = editor.drawView.getPageParameter().getLineSpacingFactor();
			// The image's centre, turned from pad units into PDF pixels, must show the green of
			// the picture.
			assertEquals(0x00ff00, page.getRGB(Math.round(image.centerX() / unit), Math.round(image.centerY() / unit)) & 0xffffff);
			// The stroke is the active layer's first child, as it was drawn first.
			assertTrue(inkAt(page, editor, (shapes.PathShape) editor.drawView.getLayerContainer().getActiveLayer().getDrawableObjects().getChildren().getFirst()));
		}
	}

	@Test
	public void pdfOfAPadMadeFromAPdfHasTheStrokesOverTheOriginalPages() throws Exception {
		// Registers the document provider of ImportActivityTest, whose @Before method does not run
		// for this class.
		Robolectric.buildContentProvider(ImportActivityTest.Docs.class).create(ImportActivityTest.AUTHORITY);
		ScribblingPadActivity launcher = Robolectric.buildActivity(ScribblingPadActivity.class).setup().get();
		Intent open = ImportActivityTest.pick(launcher, "application/pdf",
				ImportActivityTest.document("plan.pdf", ImportActivityTest.twoPagePdf()), R.id.float_plus, R.id.float_pdf);
		// exported when the pad is made and again after it is opened from the launcher
		for (int time = 0; time < 2; time++) {
			DrawActivity editor = Robolectric.buildActivity(DrawActivity_.class, open).setup().get();
			waitFor(() -> editor.drawView.getPageContainer() != null && editor.drawView.getPageContainer().size() == 2);
			// Each pass draws at a different x, 200 then 500, so the second pass adds a stroke
			// beside the first.
			stroke(editor.drawView, 200 + 300 * time, 300);
			editor.findViewById(R.id.exportPdfButton).performClick();
			try (PDDocument pdf = PDDocument.load(shared(editor, "application/pdf"))) {
				assertEquals(2, pdf.getNumberOfPages());
				// The page width matches the 300-point pages of the imported PDF rather than a pad
				// page size.
				assertEquals(300, pdf.getPage(0).getMediaBox().getWidth(), 1f);
				int strokes = 0;
				int i = 0;
				for (Object padPage : editor.drawView.getPageContainer()) {
					java.awt.image.BufferedImage page = new org.apache.pdfbox.rendering.PDFRenderer(pdf).renderImage(i);
					// The top-left pixel keeps the imported page: red on the first page, blue on
					// the second.
					assertEquals(i++ == 0 ? 0xff0000 : 0x0000ff, page.getRGB(3, 3) & 0xffffff);
					for (Object layer : ((net.soldavia.scribmasterlib.page.LayerStack) padPage).getLayers()) {
						for (Object shape : ((net.soldavia.scribmasterlib.page.Layer) layer).getDrawableObjects()) {
							// Every stroke on every layer of every page must show as ink on the
							// matching PDF page.
							assertTrue(inkAt(page, editor, (shapes.PathShape) shape));
							strokes++;
						}
					}
				}
				// The first pass finds one stroke; the second finds two, because the first was
				// saved and reloaded.
				assertEquals(time + 1, strokes);
			}
			// Going back saves the pad and finishes the editor before it is opened again.
			editor.getOnBackPressedDispatcher().onBackPressed();
			waitFor(editor::isFinishing);
			// Reloads the pad as stored in the database, and the intent the launcher starts feeds
			// the next pass.
			launcher.loadScribblingPad(ImportActivityTest.stored((net.soldavia.handwrite.db.ScribblingPad) open.getParcelableExtra("scribblingpad")));
			open = shadowOf(launcher).getNextStartedActivity();
		}
	}

	@Test
	public void photoFromTheGalleryLandsOnACentredPageAndInItsPdf() throws Exception {
		DrawActivity editor = editorWithStroke();
		// Selects A5 by its enum ordinal, so the image must fit a smaller page than the default.
		editor.sizeSpinner.setSelection(PageParameter.PageSize.A5.ordinal());
		shadowOf(Looper.getMainLooper()).idle();
		editor.findViewById(R.id.showPageButton).performClick();
		editor.findViewById(R.id.photoButton).performClick();
		shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.importgallery).performClick();
		File photo = new File(editor.getCacheDir(), "photo.png");
		Files.write(photo.toPath(), ImportActivityTest.png(0xff00ff00));
		// Answers the gallery request with a file URI to a 40 by 30 green PNG.
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitFor(() -> ImportActivityTest.images(editor.drawView) == 1);
		RectF image = ((SVGElement) editor.drawView.getLayerContainer().getActiveLayer().getDrawableObjects().getChildren().getLast()).getBounds();
		PageParameter page = editor.drawView.getPageParameter();
		// The image's bounds must lie inside the page, scaled by the zoom; on failure the message
		// shows the bounds.
		assertTrue(image.toShortString(), new RectF(0, 0, page.getOrientedWidth() * page.getZoom(), page.getOrientedHeight() * page.getZoom()).contains(image));
		editor.findViewById(R.id.exportPdfButton).performClick();
		try (PDDocument pdf = PDDocument.load(shared(editor, "application/pdf"))) {
			java.awt.image.BufferedImage shown = new org.apache.pdfbox.rendering.PDFRenderer(pdf).renderImage(0);
			float unit = page.getLineSpacingFactor();
			// The image's centre, turned into PDF pixels, must be green in the export.
			assertEquals(0x00ff00, shown.getRGB(Math.round(image.centerX() / unit), Math.round(image.centerY() / unit)) & 0xffffff);
		}
	}

	@Test
	public void shareButtonSendsThePageAsImage() throws Exception {
		DrawActivity editor = editorWithStroke();
		// The share button exports the page as a PNG and starts a chooser with it.
		editor.findViewById(R.id.exportEvernoteButton).performClick();
		Intent[] chooser = new Intent[1];
		waitFor(() -> (chooser[0] = shadowOf(editor).getNextStartedActivity()) != null);
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The file is looked up in the app's "export" folder by the URI's last path segment.
		File png = new File(new File(editor.getFilesDir(), "export"), uri.getLastPathSegment());
		assertEquals(editor.drawView.getWidth(), javax.imageio.ImageIO.read(png).getWidth());
	}

	/** Whether the PDF page shows ink where the stroke has its sixth point. */
	private static boolean inkAt(java.awt.image.BufferedImage page, DrawActivity editor, shapes.PathShape shape) {
		// Takes the stroke's sixth path action, so the stroke needs at least six actions.
		net.soldavia.scribmasterlib.primitives.PathAction a = (net.soldavia.scribmasterlib.primitives.PathAction) shape.getPath().getImmutableActions().get(5);
		float[] p = { a.getDestX(), a.getDestY() };
		// A moved or scaled shape keeps its transform apart from its path, so the point is mapped
		// through it first.
		if (shape.getTransform() != null) {
			shape.getTransform().mapPoints(p);
		}
		// Dividing by the line spacing factor turns pad coordinates into PDF pixels, one per
		// point.
		float unit = editor.drawView.getPageParameter().getLineSpacingFactor();
		return dark(page.getRGB(Math.round(p[0] / unit), Math.round(p[1] / unit)));
	}

	private static boolean dark(int rgb) {
		// Sums the red, green and blue bytes and ignores alpha: 0x2f2f2f sums to 141 and is dark,
		// while 0x303030 sums to 144 and is not.
		return (rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff) < 0x90;
	}
}
