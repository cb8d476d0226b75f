/*
 * Tests imports of PDF, SVG, pad files and photos from the launcher's picker buttons, from the
 * editor's photo menu and from a shared stream. The nested Docs provider, registered before each
 * test under AUTHORITY, serves files that document() writes to the cache folder "docs", so a
 * picked content URI resolves to real bytes. pick() clicks the launcher buttons, checks the
 * open-document request, answers it and returns the intent that starts the editor; each test then
 * builds DrawActivity_ with that intent and checks the pages, pixels, saved files or database
 * rows. Static helpers such as twoPagePdf(), png(), images() and stored() are also used by
 * ExportActivityTest.
 */
package net.soldavia.handwrite;

import static net.soldavia.handwrite.PadLifecycleActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import net.soldavia.handwrite.db.DatabaseHelper;
import net.soldavia.handwrite.db.Folder;
import net.soldavia.handwrite.db.ScribblingPad;
import net.soldavia.handwrite.db.Tag;
import net.soldavia.handwrite.pdf.PDFPageBackgroundRenderer;
import net.soldavia.handwrite.storage.SaveComponent;
import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.DrawingConstants.FormMode;
import net.soldavia.scribmasterlib.page.Layer;
import net.soldavia.scribmasterlib.page.LayerStack;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import shapes.SVGImage;

/**
 * Import jobs from the launcher's picker buttons and from a shared stream, into the editor.
 * Picked documents are served by a small document provider over files the tests write.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportActivityTest {
	/**
	 * document() builds its URIs with this authority and the provider is registered under it, so
	 * both must match.
	 */
	static final String AUTHORITY = "net.soldavia.handwrite.test.docs";
	private final Context context = RuntimeEnvironment.getApplication();

	/** Serves the files in the app's cache folder "docs" as openable documents. */
	public static class Docs extends ContentProvider {
		/**
		 * Uses only the URI's last path segment, so every document lives directly in the "docs"
		 * folder.
		 */
		static File file(Uri uri) {
			return new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "docs"), uri.getLastPathSegment());
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// The type follows the file name's suffix: "plan.pdf" gives "application/pdf", and an
			// unknown suffix such as ".hwsm" gives "application/octet-stream".
			String name = uri.getLastPathSegment();
			return name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".svg") ? "image/svg+xml"
					: name.endsWith(".png") ? "image/png" : "application/octet-stream";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// A missing file yields an empty cursor with the requested columns, which is how an
			// unreadable document reaches the app.
			MatrixCursor cursor = new MatrixCursor(projection);
			File file = file(uri);
			if (file.exists()) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < row.length; i++) {
					String column = projection[i];
					// The MIME type column gets the type by suffix, the media DATA column the
					// absolute path, and every other requested column the file name.
					row[i] = column.equals(DocumentsContract.Document.COLUMN_MIME_TYPE) ? getType(uri)
							: column.equals(MediaStore.Images.Media.DATA) ? file.getAbsolutePath() : file.getName();
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opens read-only whatever mode is asked for.
			return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void registerDocs() {
		// Registers a fresh provider before each test, since each test runs in its own
		// application.
		Robolectric.buildContentProvider(Docs.class).create(AUTHORITY);
	}

	/**
	 * Writes the bytes under the given name, replacing a file of the same name, and returns the
	 * content URI the provider serves it under.
	 */
	static Uri document(String name, byte[] content) throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "docs");
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), content);
		return Uri.parse("content://" + AUTHORITY + "/" + name);
	}

	/** A PDF of two 300 x 400 pt pages, the first filled red, the second blue. */
	static byte[] twoPagePdf() throws Exception {
		try (PDDocument doc = new PDDocument()) {
			for (java.awt.Color colour : new java.awt.Color[] {java.awt.Color.RED, java.awt.Color.BLUE}) {
				PDPage page = new PDPage(new PDRectangle(300, 400));
				doc.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
					content.setNonStrokingColor(colour);
					content.addRect(0, 0, 300, 400);
					content.fill();
				}
			}
			// The document is saved to bytes before the try block closes it.
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
	}

	/** Clicks the given buttons on the launcher and answers its picker with the document. */
	static Intent pick(ScribblingPadActivity launcher, String type, Uri document, int... buttons) {
		// Clicks the buttons in the given order, such as opening the menu and then choosing the
		// type.
		for (int button : buttons) {
			launcher.findViewById(button).performClick();
		}
		ShadowActivity.IntentForResult picker = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
		assertEquals(type, picker.intent.getType());
		// The launcher must ask with request code 42, the code the result is answered with.
		assertEquals(42, picker.requestCode);
		// Takes one more started activity off the queue so that editorIntent() later finds the
		// editor's intent.
		shadowOf(launcher).getNextStartedActivity();
		// Answers the picker as the user would, with the document's URI as data.
		shadowOf(launcher).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
		return editorIntent(launcher);
	}

	static Intent editorIntent(Activity launcher) {
		// The import runs asynchronously, so this waits until the launcher has started something.
		waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		// The launcher must start DrawActivity_ and flag the pad as newly imported.
		assertEquals(DrawActivity_.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("newly_imported", false));
		return intent;
	}

	/**
	 * Reads the pad back from the database by id, so values the app saved are seen; the helper is
	 * released in finally to keep its reference count balanced even when the query fails.
	 */
	static ScribblingPad stored(ScribblingPad pad) throws Exception {
		DatabaseHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
		try {
			return db.getDao().queryForId(pad.getId());
		} finally {
			OpenHelperManager.releaseHelper();
		}
	}

	/** The colour in the middle of the page as the editor shows it. */
	static int pageCentre(DrawView view) {
		// Draws the view into a bitmap, maps the page rectangle, scaled by the zoom, through the
		// zoom matrix into screen pixels, and reads the pixel at its centre.
		Bitmap frame = EditorToolsTest.frame(view);
		android.graphics.RectF page = new android.graphics.RectF(0, 0, view.getPageParameter().getOrientedWidth()
				* view.getPageParameter().getZoom(), view.getPageParameter().getOrientedHeight() * view.getPageParameter().getZoom());
		view.getZoomMatrix().mapRect(page);
		return frame.getPixel((int) page.centerX(), (int) page.centerY());
	}

	static byte[] png(int colour) {
		// A 40 by 30 bitmap in one colour, compressed to PNG.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static byte[] svg(String title, long created) {
		// A minimal SVG with the app's namespace attributes for page size, title and creation
		// time, and one path, which import should restore.
		return ("<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:scribmaster=\"" + converter.SVGConverter.NS_SCRIBMASTER
				+ "\" scribmaster:pagesize=\"A5\" scribmaster:title=\"" + title + "\" scribmaster:created=\"" + created
				+ "\"><g><path d=\"M 10 10 L 60 80\" stroke=\"#000000\"/></g></svg>").getBytes();
	}

	/** The images placed on the pad's pages, each with its picture loaded. */
	static int images(DrawView view) {
		int count = 0;
		for (Object page : view.getPageContainer()) {
			for (Object layer : ((LayerStack) page).getLayers()) {
				for (Object element : ((Layer) layer).getDrawableObjects()) {
					count += element instanceof SVGImage && ((SVGImage) element).getBitmap() != null ? 1 : 0;
				}
			}
		}
		return count;
	}

	@Test
	public void pdfBecomesAPadWithItsPagesAsBackground() throws Exception {
		byte[] pdf = twoPagePdf();
		ScribblingPadActivity launcher = Robolectric.buildActivity(ScribblingPadActivity.class).setup().get();
		Intent open = pick(launcher, "application/pdf", document("plan.pdf", pdf), R.id.float_plus, R.id.float_pdf);

		// The launcher keeps a copy of the PDF under the pad's id, passes its path as the "pdf"
		// extra, and the copy must equal the original bytes.
		ScribblingPad pad = (ScribblingPad) open.getParcelableExtra("scribblingpad");
		String copy = SaveComponent.getPdfFilename(pad.getId().toString(), context);
		assertEquals(copy, open.getStringExtra("pdf"));
		assertArrayEquals(pdf, Files.readAllBytes(new File(copy).toPath()));
		DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		// An imported PDF gets exactly one tag, the PDF tag.
		List<Tag> tags = db.getDao().findTagsForPad(pad.getId(), db.getPadTagDao());
		OpenHelperManager.releaseHelper();
		assertEquals(1, tags.size());
		assertEquals(context.getString(R.string.scribblingpad_pdf_tag), tags.get(0).getTag());

		ActivityController<DrawActivity_> controller = Robolectric.buildActivity(DrawActivity_.class, open).setup();
		DrawView view = controller.get().drawView;
		// Waits until the pages are drawn from the PDF and both pages exist.
		waitFor(() -> view.getPageContainer().getRenderer() instanceof PDFPageBackgroundRenderer
				&& view.getPageContainer().size() == 2);
		waitFor(() -> pageCentre(view) == Color.RED);
		controller.get().findViewById(R.id.rightButton).performClick();
		waitFor(() -> pageCentre(view) == Color.BLUE);
		// Pausing, stopping, restarting and resuming must keep the editor on the second page.
		controller.pause().stop().restart().resume();
		waitFor(() -> pageCentre(view) == Color.BLUE);
		controller.get().findViewById(R.id.leftButton).performClick();
		waitFor(() -> pageCentre(view) == Color.RED);
		controller.get().findViewById(R.id.rightButton).performClick();
		// Page sizes come from the PDF in millimetres: 300 pt × 25.4 / 72 ≈ 105.8 mm wide and 400
		// pt ≈ 141.1 mm high.
		assertEquals(300 * 25.4f / 72, view.getPageParameter().getOrientedWidth(), 0.5f);
		assertEquals(400 * 25.4f / 72, view.getPageParameter().getOrientedHeight(), 0.5f);

		controller.get().getOnBackPressedDispatcher().onBackPressed();
		waitFor(controller.get()::isFinishing);
		// Reopens the pad from its stored record, as the launcher would after the editor has
		// closed.
		launcher.loadScribblingPad(stored(pad));
		DrawView reopened = Robolectric.buildActivity(DrawActivity_.class, shadowOf(launcher).getNextStartedActivity()).setup().get().drawView;
		waitFor(() -> reopened.getPageContainer() != null && reopened.getPageContainer().size() == 2);
		// it opens on the page it was left on
		waitFor(() -> pageCentre(reopened) == Color.BLUE);
	}

	@Test
	public void svgAndPadFileKeepTheirTitleAndDatesInTheCurrentFolder() throws Exception {
		Folder trips = new Folder("Trips");
		// The folder must exist in the database before the launcher can select it.
		OpenHelperManager.getHelper(context, DatabaseHelper.class).getFolderDao().create(trips);
		OpenHelperManager.releaseHelper();
		ScribblingPadActivity launcher = Robolectric.buildActivity(ScribblingPadActivity.class).setup().get();
		// Selecting the folder makes it the current one, which the imported pad must join.
		launcher.selectFolder(trips);
		Intent open = pick(launcher, "image/svg+xml", document("trip.svg", svg("Trip", 1500000000000L)),
				R.id.float_plus, R.id.float_svg);
		// Title, folder and creation time, given in milliseconds, must come from the SVG's
		// attributes.
		ScribblingPad pad = stored((ScribblingPad) open.getParcelableExtra("scribblingpad"));
		assertEquals("Trip", pad.getName());
		assertEquals(trips.getId(), pad.getFolder().getId());
		assertEquals(1500000000000L, pad.getCreationDate().getTime());
		DrawActivity editor = Robolectric.buildActivity(DrawActivity_.class, open).setup().get();
		waitFor(() -> PadLifecycleActivityTest.pathCount(editor.drawView) == 1);

		// A pad file is imported through its own button, with a picker asking for any type; its
		// content has the same SVG form.
		open = pick(launcher, "*/*", document("list.hwsm", svg("List", 1600000000000L)), R.id.importHwsmButton);
		pad = stored((ScribblingPad) open.getParcelableExtra("scribblingpad"));
		assertEquals("List", pad.getName());
		assertEquals(1600000000000L, pad.getCreationDate().getTime());
	}

	@Test
	public void plainSvgLeftAtOnceIsDrawnAndSavedWithItsThumbnailAndOnlyAnUnreadableOneShowsTheLoadError() throws Exception {
		ScribblingPadActivity launcher = Robolectric.buildActivity(ScribblingPadActivity.class).setup().get();
		// colours and widths given as presentation attributes, as other programs write them
		byte[] plain = ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"800\" height=\"600\">"
				+ "<path d=\"M 100 100 L 700 500\" stroke=\"#ff0000\" stroke-width=\"14\" fill=\"none\"/>"
				+ "<path d=\"M 100 500 L 700 100\" stroke=\"black\" stroke-width=\"10\"/></svg>").getBytes();
		DrawActivity editor = Robolectric.buildActivity(DrawActivity_.class,
				pick(launcher, "image/svg+xml", document("plain.svg", plain), R.id.float_plus, R.id.float_svg)).setup().get();
		// Waits until the imported drawing has loaded and marked the pad as modified.
		waitFor(() -> editor.drawView.getLoadSaveComponent().isModified());
		assertFalse(showsLoadError(editor));
		// The red and black strokes must both appear in the editor's frame.
		assertTrue(showsRedAndBlack(EditorToolsTest.frame(editor.drawView)));
		// Leaving at once must still save both the drawing and its thumbnail.
		editor.getOnBackPressedDispatcher().onBackPressed();
		waitFor(editor::isFinishing);
		assertTrue(new String(Files.readAllBytes(new File(editor.getPadFilename()).toPath())).contains("<path"));
		assertTrue(showsRedAndBlack(BitmapFactory.decodeFile(SaveComponent.getCompleteThumbFilename(editor.scribblingPad.getId().toString(),
				context, net.soldavia.handwrite.util.PrefHandler.getStoragePath(context)))));

		// A truncated document, "<svg", cannot be read and must show the generic load error.
		DrawActivity broken = Robolectric.buildActivity(DrawActivity_.class,
				pick(launcher, "image/svg+xml", document("broken.svg", "<svg".getBytes()), R.id.float_plus, R.id.float_svg)).setup().get();
		waitFor(() -> showsLoadError(broken));
	}

	private static boolean showsRedAndBlack(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Red means alpha above 200, red above 200 and green below 60; black means red and green
		// both below 60; blue is not checked.
		return Arrays.stream(pixels).anyMatch(p -> Color.alpha(p) > 200 && Color.red(p) > 200 && Color.green(p) < 60)
				&& Arrays.stream(pixels).anyMatch(p -> Color.alpha(p) > 200 && Color.red(p) < 60 && Color.green(p) < 60);
	}

	private boolean showsLoadError(Activity activity) {
		// Idles first, so the error view exists before the view tree is searched for its text.
		PadLifecycleActivityTest.idle();
		String error = context.getString(R.string.err_load_generic);
		return PadLifecycleActivityTest.descendants(activity.getWindow().getDecorView()).stream()
				.anyMatch(v -> v instanceof TextView && error.equals(((TextView) v).getText().toString()));
	}

	@Test
	public void unreadableDocumentShowsTheLoadErrorAndTheLauncherStaysUsable() throws Exception {
		ScribblingPadActivity launcher = Robolectric.buildActivity(ScribblingPadActivity.class).setup().get();
		launcher.findViewById(R.id.float_plus).performClick();
		launcher.findViewById(R.id.float_pdf).performClick();
		// A document that was never written makes the provider return an empty cursor and fail to
		// open it.
		ShadowActivity.IntentForResult picker = shadowOf(launcher).getNextStartedActivityForResult();
		shadowOf(launcher).getNextStartedActivity();
		shadowOf(launcher).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://" + AUTHORITY + "/gone.pdf")));
		waitFor(() -> showsLoadError(launcher));
		// No editor may be started after the failure.
		assertEquals(null, shadowOf(launcher).getNextStartedActivity());
		// Opening a new pad afterwards shows the launcher is still usable.
		PadLifecycleActivityTest.openNewPad(launcher);
	}

	@Test
	public void photosFromGalleryAndCameraArePlacedAndSavedWithThePad() throws Exception {
		ScribblingPadActivity launcher = Robolectric.buildActivity(ScribblingPadActivity.class).setup().get();
		DrawActivity editor = PadLifecycleActivityTest.openNewPad(launcher);
		editor.findViewById(R.id.photoButton).performClick();
		shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.importgallery).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
		// The gallery and the camera are asked with request codes 1001 and 1002.
		assertEquals(1001, gallery.requestCode);
		shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(document("beach.png", png(Color.GREEN))));
		waitFor(() -> images(editor.drawView) == 1);

		editor.findViewById(R.id.photoButton).performClick();
		shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.importcamera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(1002, camera.requestCode);
		// the camera writes its photo where it was told to
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (java.io.OutputStream out = context.getContentResolver().openOutputStream(output)) {
			out.write(png(Color.YELLOW));
		}
		// The camera answers without data, so the photo must be read from the output URI.
		shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitFor(() -> images(editor.drawView) == 2);

		editor.getOnBackPressedDispatcher().onBackPressed();
		waitFor(editor::isFinishing);
		// Both photos must still be there after saving and reopening the pad.
		launcher.loadScribblingPad(stored(editor.scribblingPad));
		DrawActivity reopened = Robolectric.buildActivity(DrawActivity_.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		waitFor(() -> reopened.drawView.getPageContainer() != null && images(reopened.drawView) == 2);
	}

	@Test
	public void sharedStreamIsImportedAndOpened() throws Exception {
		// A share intent carrying a stream, sent straight to the launcher, must import it and open
		// the editor.
		Intent share = new Intent(context, ScribblingPadActivity.class).putExtra(Intent.EXTRA_STREAM, document("shared.png", png(Color.GREEN)));
		Intent open = editorIntent(Robolectric.buildActivity(ScribblingPadActivity.class, share).setup().get());
		// The image URI passed to the editor must point to an existing local file.
		assertTrue(new File(((Uri) open.getParcelableExtra("image_uri")).getPath()).exists());
		DrawActivity editor = Robolectric.buildActivity(DrawActivity_.class, open).setup().get();
		// placed and selected
		waitFor(() -> editor.drawView.getPageContainer() != null && images(editor.drawView) == 1
				&& editor.drawView.getFormMode() == FormMode.SELECTION);
		editor.getOnBackPressedDispatcher().onBackPressed();
		waitFor(editor::isFinishing);
		// Leaving the editor must write the image into the saved pad file.
		assertTrue(new String(Files.readAllBytes(new File(editor.getPadFilename()).toPath())).contains("<image"));

		// The same intent is reused with a PDF stream, which must be copied like a picked PDF.
		share.putExtra(Intent.EXTRA_STREAM, document("shared.pdf", twoPagePdf()));
		open = editorIntent(Robolectric.buildActivity(ScribblingPadActivity.class, share).setup().get());
		ScribblingPad pad = (ScribblingPad) open.getParcelableExtra("scribblingpad");
		assertEquals(SaveComponent.getPdfFilename(pad.getId().toString(), context), open.getStringExtra("pdf"));
		assertTrue(new File(open.getStringExtra("pdf")).exists());

		// A pad file shared as a stream must open with its single path.
		share.putExtra(Intent.EXTRA_STREAM, document("shared.hwsm", svg("Shared", 1500000000000L)));
		open = editorIntent(Robolectric.buildActivity(ScribblingPadActivity.class, share).setup().get());
		DrawActivity padEditor = Robolectric.buildActivity(DrawActivity_.class, open).setup().get();
		waitFor(() -> PadLifecycleActivityTest.pathCount(padEditor.drawView) == 1);
	}
}
