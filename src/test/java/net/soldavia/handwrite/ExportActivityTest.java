package net.soldavia.handwrite;

import static net.soldavia.handwrite.PadLifecycleActivityTest.openNewPad;
import static net.soldavia.handwrite.PadLifecycleActivityTest.stroke;
import static net.soldavia.handwrite.PadLifecycleActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import net.soldavia.handwrite.storage.SaveComponent;
import net.soldavia.handwrite.util.PrefHandler;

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
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
	}

	private DrawActivity editorWithStroke() {
		DrawActivity editor = openNewPad(Robolectric.buildActivity(ScribblingPadActivity.class).setup().get());
		stroke(editor.drawView, 200, 300);
		return editor;
	}

	/** Waits for the share chooser and returns the file it offers. */
	private static File shared(DrawActivity editor, String type) {
		Intent[] chooser = new Intent[1];
		waitFor(() -> (chooser[0] = shadowOf(editor).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(type, send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		File file = new File(editor.latestExportPath);
		assertEquals(file.getName(), uri.getLastPathSegment());
		return file;
	}

	@Test
	public void imageIsWrittenInTheChosenSize() throws Exception {
		DrawActivity editor = editorWithStroke();
		editor.findViewById(R.id.exportImageButton).performClick();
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
		editor.findViewById(R.id.addButton).performClick();
		editor.findViewById(R.id.exportPdfButton).performClick();
		try (PDDocument pdf = PDDocument.load(shared(editor, "application/pdf"))) {
			assertEquals(2, pdf.getNumberOfPages());
		}
	}

	@Test
	public void svgHoldsTheStroke() throws Exception {
		DrawActivity editor = editorWithStroke();
		editor.findViewById(R.id.exportSvgButton).performClick();
		String svg = new String(Files.readAllBytes(shared(editor, "image/svg+xml").toPath()), "UTF-8");
		assertTrue(svg.contains("<path"));
	}

	@Test
	public void padFileIsTheSavedPad() throws Exception {
		DrawActivity editor = editorWithStroke();
		editor.findViewById(R.id.exportHwsmButton).performClick();
		File exported = shared(editor, "application/octet-stream");
		File pad = new File(SaveComponent.getCompleteFilename(editor.scribblingPad.getId().toString(), editor,
				PrefHandler.getStoragePath(editor)));
		assertArrayEquals(Files.readAllBytes(pad.toPath()), Files.readAllBytes(exported.toPath()));
	}
}
