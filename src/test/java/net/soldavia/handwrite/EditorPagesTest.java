/*
 * Opens a new pad from the launcher and works the editor's page buttons, zoom buttons, spinners
 * and tag fields. It then checks the view's zoom matrix, a rendered frame, the saved pad file, its
 * snapshot and the launcher's tag filter. Clicks go through click, which runs posted main-looper
 * work before returning, and saved files are polled with waitFor. page gives the page rectangle in
 * view pixels, and chips and names read the texts shown in the tag views and the pad grid.
 */
package net.soldavia.handwrite;

import static net.soldavia.handwrite.PadLifecycleActivityTest.values;
import static net.soldavia.handwrite.PadLifecycleActivityTest.descendants;
import static net.soldavia.handwrite.PadLifecycleActivityTest.openNewPad;
import static net.soldavia.handwrite.PadLifecycleActivityTest.stroke;
import static net.soldavia.handwrite.PadLifecycleActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import net.soldavia.handwrite.storage.SaveComponent;
import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.page.PageParameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import parser.PageParameterReader;

/**
 * The editor's drawer jobs for pages, title and tags, kept in the pad file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorPagesTest {

	@Test
	public void pagesAreBrowsedAndTheirOrientationAndGridAreKept() throws Exception {
		DrawActivity editor = openNewPad(Robolectric.buildActivity(ScribblingPadActivity.class).setup().get());
		TextView pageInfo = editor.findViewById(R.id.pageInfoText);
		// Add goes to page 2, then left and right come back to it.
		click(editor, R.id.addButton);
		click(editor, R.id.leftButton);
		click(editor, R.id.rightButton);
		assertEquals("2/2", pageInfo.getText().toString());
		// the new pad's page is endless: there is no page to fit, so the view stays as it is
		click(editor, R.id.showPageButton);
		assertEquals(1f, values(editor.drawView)[Matrix.MSCALE_X], 0.001f);
		// Orientation position 1 and page type position 2 are stored as HORIZONTAL and GRAPH
		// below. Pixels of the decoration colour in the column 7 right of centre show the grid is
		// drawn.
		editor.orientationSpinner.setSelection(1);
		editor.pageSpinner.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap frame = EditorToolsTest.frame(editor.drawView);
		int gridPixels = 0;
		for (int y = 0; y < frame.getHeight(); y++) {
			gridPixels += frame.getPixel(frame.getWidth() / 2 + 7, y) == editor.drawView.getPageDecorationColor().getColor() ? 1 : 0;
		}
		assertTrue(gridPixels > 20);
		click(editor, R.id.saveButton);
		File pad = padFile(editor);
		waitFor(pad::exists);
		try (InputStream in = new FileInputStream(pad)) {
			PageParameter stored = PageParameterReader.readPageParameter(in);
			assertEquals(PageParameter.Orientation.HORIZONTAL, stored.getOrientation());
			assertEquals(PageParameter.PageType.GRAPH, stored.getType());
		}
		// Each page is a group with groupmode="page", so two pages give three split parts.
		assertEquals(2, new String(Files.readAllBytes(pad.toPath()), "UTF-8").split("groupmode=\"page\"").length - 1);
	}

	@Test
	public void zoomButtonsScaleAndShowTheContentThePageAndItsWidth() {
		DrawActivity editor = openNewPad(Robolectric.buildActivity(ScribblingPadActivity.class).setup().get());
		DrawView view = editor.drawView;
		stroke(view, 300, 400);
		// Scale 1 is clicked last, so the view is at scale 1 before show all.
		for (float scale : new float[] {0.5f, 1.5f, 1f}) {
			click(editor, scale == 1f ? R.id.show100Button : scale < 1 ? R.id.show50Button : R.id.show150Button);
			assertEquals(scale, values(view)[Matrix.MSCALE_X], 0.001f);
		}
		// Show all must zoom past 2 for the single stroke and keep the stroke's screen bounds
		// inside the view.
		editor.bottomToolbar.getMenu().performIdentifierAction(R.id.showall, 0);
		RectF ink = view.getLayerContainer().getBounds();
		view.getZoomMatrix().mapRect(ink);
		assertTrue(values(view)[Matrix.MSCALE_X] > 2);
		assertTrue(ink.left >= 0 && ink.top >= 0 && ink.right <= view.getWidth() && ink.bottom <= view.getHeight());

		// Size position 1 gives a page to fit. Zooming to 150 first makes each fit change the
		// scale. The page fit must show the whole page, centred vertically within one pixel.
		editor.sizeSpinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		click(editor, R.id.show150Button);
		click(editor, R.id.showPageButton);
		RectF page = page(view);
		assertTrue(page.left >= 0 && page.top >= 0 && page.right <= view.getWidth() && page.bottom <= view.getHeight());
		assertEquals(view.getHeight() / 2f, page.centerY(), 1);
		click(editor, R.id.show150Button);
		// The width fit centres the page horizontally and fills over 90 percent of the view's
		// width. Being larger, it starts higher than the page fit did.
		click(editor, R.id.showPageWidthButton);
		RectF width = page(view);
		assertEquals(view.getWidth() / 2f, width.centerX(), 1);
		assertTrue(width.left >= 0 && width.width() > view.getWidth() * 0.9f && width.top < page.top);
	}

	@Test
	public void titleAndTagsReachThePadFileAndTheLaunchersTagFilter() throws Exception {
		// The launcher's controller is kept so the launcher can be restarted after the editor
		// closes.
		ActivityController<ScribblingPadActivity> launcherController = Robolectric.buildActivity(ScribblingPadActivity.class).setup();
		ScribblingPadActivity launcher = launcherController.get();
		DrawActivity editor = openNewPad(launcher);
		stroke(editor.drawView, 100, 200);
		((TextView) editor.findViewById(R.id.documentTitle)).setText("Trip");
		for (String tag : new String[] {"travel", "work"}) {
			((TextView) editor.findViewById(R.id.newTag)).setText(tag);
			click(editor, R.id.addTagButton);
		}
		waitFor(() -> chips(editor.tagContainerLayout).size() == 2);
		// Clicking the chip that starts with work removes that tag. Chip text has two spaces and a
		// multiplication sign after the tag.
		descendants(editor.tagContainerLayout).stream().filter(v -> v instanceof TextView
				&& ((TextView) v).getText().toString().startsWith("work")).findFirst().get().performClick();
		waitFor(() -> chips(editor.tagContainerLayout).equals(List.of("travel  \u00d7")));
		click(editor, R.id.saveButton);
		File pad = padFile(editor);
		File thumb = new File(SaveComponent.getCompleteThumbFilename(editor.scribblingPad.getId().toString(), editor));
		waitFor(pad::exists);
		assertTrue(thumb.length() > 0);
		try (InputStream in = new FileInputStream(pad)) {
			assertEquals("Trip", PageParameterReader.readPageParameter(in).getTitle());
		}

		// a save more than ten minutes after the last keeps a snapshot of the older file
		byte[] older = Files.readAllBytes(pad.toPath());
		// Backdating the file by 11 minutes puts the last save past ten minutes, so the next save
		// keeps the older bytes as the snapshot.
		pad.setLastModified(System.currentTimeMillis() - 11 * 60 * 1000);
		stroke(editor.drawView, 300, 200);
		click(editor, R.id.saveButton);
		File snapshot = SaveComponent.getSnapshotFor(pad);
		waitFor(() -> snapshot.length() == older.length);
		assertArrayEquals(older, Files.readAllBytes(snapshot.toPath()));

		editor.getOnBackPressedDispatcher().onBackPressed();
		waitFor(editor::isFinishing);
		// The launcher is restarted, then its tag filter is opened. chip[0] carries the found view
		// out of the lambda.
		launcherController.pause().stop().restart().resume();
		click(launcher, R.id.taggroupswitch);
		View[] chip = new View[1];
		waitFor(() -> (chip[0] = descendants(launcher.findViewById(R.id.tagContainer)).stream().filter(v -> v instanceof TextView
				&& ((TextView) v).getText().toString().equals("travel")).findFirst().orElse(null)) != null);
		assertTrue(chips(launcher.findViewById(R.id.tagContainer)).stream().noneMatch(t -> t.startsWith("work")));
		// Filtering by travel must leave only the Trip pad in the grid.
		chip[0].performClick();
		waitFor(() -> names(launcher).equals(List.of("Trip")));
	}

	private static void click(android.app.Activity activity, int id) {
		// Idles the main looper after the click so posted work has run.
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static File padFile(DrawActivity editor) {
		return new File(SaveComponent.getCompleteFilename(editor.scribblingPad.getId().toString(), editor));
	}

	/** The page as the view shows it. */
	private static RectF page(DrawView view) {
		PageParameter p = view.getPageParameter();
		// The page's oriented size times the page zoom, mapped through the view's zoom matrix into
		// view pixels.
		RectF page = new RectF(0, 0, p.getOrientedWidth() * p.getZoom(), p.getOrientedHeight() * p.getZoom());
		view.getZoomMatrix().mapRect(page);
		return page;
	}

	private static List<String> chips(View tags) {
		// Texts of every TextView under the given view, in traversal order.
		return descendants(tags).stream().filter(v -> v instanceof TextView).map(v -> ((TextView) v).getText().toString())
				.collect(Collectors.toList());
	}

	private static List<String> names(ScribblingPadActivity launcher) {
		// Names of the pads shown in the launcher grid.
		return descendants(launcher.findViewById(R.id.gridview)).stream().filter(v -> v.getId() == R.id.imagename)
				.map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList());
	}
}
