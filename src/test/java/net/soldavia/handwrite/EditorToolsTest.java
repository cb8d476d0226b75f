/*
 * Drives the pad editor under Robolectric on a simulated 411 by 891 dp xxhdpi screen with native
 * graphics, opening a fresh pad from the launcher for each check and acting only through its
 * views: pen popup buttons, action-mode menu items, popups and synthetic touch events. One-finger
 * gestures go through touch and two-finger ones through twoFingers and dispatch, and all of them
 * share the time field, so event times keep rising from one gesture to the next. Results are read
 * back from the active layer's elements in page coordinates, which are converted from view pixels
 * with the inverse of the zoom matrix, or from pixels of a bitmap the view draws into. Static
 * state left by earlier tests is cleared before each test.
 */
package net.soldavia.handwrite;

import static net.soldavia.handwrite.PadLifecycleActivityTest.values;
import static net.soldavia.handwrite.PadLifecycleActivityTest.idle;
import static net.soldavia.handwrite.PadLifecycleActivityTest.openNewPad;
import static net.soldavia.handwrite.PadLifecycleActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.DrawingConstants.FormMode;
import net.soldavia.scribmasterlib.page.Layer;
import net.soldavia.scribmasterlib.page.LayerContainer;
import net.soldavia.scribmasterlib.page.PageParameter;
import net.soldavia.scribmasterlib.primitives.PathAction;
import net.soldavia.scribmasterlib.primitives.PenStyle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import shapes.PathShape;
import shapes.RectanglePath;
import shapes.SVGElement;
import shapes.SVGEllipse;
import shapes.SVGImage;

/**
 * The editor's drawing tools, selection bar, layers and view controls, through its own buttons,
 * popups and menus on a pad opened from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest {
	/**
	 * Clock for synthetic events, starting a second past uptime at construction; each gesture
	 * jumps it a further 1000 ms and each event 16 ms, so consecutive gestures never share a down
	 * time and the distances between points translate into fixed speeds.
	 */
	private long time = SystemClock.uptimeMillis() + 1000;

	@Before
	public void forgetEarlierTests() throws Exception {
		// a database helper left open by an earlier test would point at that test's database, and
		// FileProvider keeps the roots of the first data folder it saw
		com.j256.ormlite.android.apptools.OpenHelperManager.setHelper(null);
		// The cache is a private static map, so it is reached by reflection and emptied in place;
		// the next FileProvider lookup then has to rebuild its roots.
		java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
	}

	@Test
	public void penPopupToolsDrawAsNamed() {
		DrawActivity editor = openEditor();
		// Each row pairs a pen popup button with the pen style that the next stroke drawn with it
		// must carry.
		Object[][] pens = {{R.id.normalButton, PenStyle.DRAW}, {R.id.pressureButton, PenStyle.DRAW_PRESSURE},
				{R.id.speedButton, PenStyle.DRAW_SPEED}, {R.id.speedcalButton, PenStyle.DRAW_ART2},
				{R.id.markerPenButton, PenStyle.DRAW_MARKER}};
		for (int i = 0; i < pens.length; i++) {
			choose(editor, (Integer) pens[i][0]);
			// Each pen's stroke is shifted 150 px to the right, so it becomes its own element and
			// last() returns it.
			touch(editor.drawView, 100 + 150 * i, 200, 150 + 150 * i, 300, 200 + 150 * i, 400);
			assertEquals(pens[i][1], ((PathShape) last(editor)).getPath().getPenStyle());
		}
		// The width bar wraps a seekbar; a touch at its last pixel drives it to the far right end.
		View widthBar = popup(editor).findViewById(R.id.widthBar).findViewById(R.id.seekbar);
		touch(widthBar, widthBar.getWidth() - 1, widthBar.getHeight() / 2f);
		// The full-width setting is expected as 32 dp, which at xxhdpi density 3 is 96 px, within
		// half a pixel.
		assertEquals(editor.getResources().getDisplayMetrics().density * 32, editor.drawView.getPaint().getStrokeWidth(), 0.5f);

		choose(editor, R.id.lineButton);
		// The line tool keeps only the start and the end, so the middle point (300, 520) is
		// dropped and two actions remain.
		touch(editor.drawView, 100, 500, 300, 520, 400, 600);
		List<PathAction> line = ((PathShape) last(editor)).getPath().getActions();
		assertEquals(2, line.size());
		assertPoint(page(editor, 400, 600), line.get(1));

		choose(editor, R.id.rectangleButton);
		// A drag from (100, 700) to (500, 1000) spans the rectangle; the point (300, 800) in
		// between does not affect it.
		touch(editor.drawView, 100, 700, 300, 800, 500, 1000);
		RectF box = new RectF(100, 700, 500, 1000);
		// The box is converted from view pixels to page units, because shapes store page
		// coordinates.
		inverse(editor).mapRect(box);
		RectF rect = new RectF();
		((RectanglePath) last(editor)).getPath().computeBounds(rect);
		assertEquals(box.toShortString(), rect.toShortString());
		// With the fill toggle untouched, a rectangle gets no fill paint.
		assertNull(last(editor).getFillPaint());

		choose(editor, R.id.ellipseButton);
		// Turns filling on for the ellipse; the second click below turns it off again, so later
		// shapes stay unfilled.
		popup(editor).findViewById(R.id.fill).performClick();
		touch(editor.drawView, 600, 700, 700, 800, 900, 1000);
		box = new RectF(600, 700, 900, 1000);
		inverse(editor).mapRect(box);
		assertEquals(box.toShortString(), ((SVGEllipse) last(editor)).getRect().toShortString());
		// A filled shape takes the current pen colour, which is still the default black.
		assertEquals(Color.BLACK, last(editor).getFillPaint().getColor());
		popup(editor).findViewById(R.id.fill).performClick();

		choose(editor, R.id.lineButton);
		((Spinner) popup(editor).findViewById(R.id.spinnerLineType)).setSelection(1);
		idle();
		assertEquals(FormMode.BEZIER, editor.drawView.getFormMode());
		touch(editor.drawView, 100, 1100, 300, 1150, 500, 1300);
		// The curved line is stored as a move followed by a cubic segment.
		assertEquals(PathAction.PathActionType.CUBIC_TO, ((PathShape) last(editor)).getPath().getActions().get(1).getType());
		// After a Bezier line an action mode opens; finishing it must leave the form mode at
		// Bezier.
		waitFor(() -> editor.actionMode != null);
		editor.actionMode.finish();
		assertEquals(FormMode.BEZIER, editor.drawView.getFormMode());

		SVGElement first = elements(editor).get(0);
		choose(editor, R.id.eraseObjectButton);
		// The eraser sweeps along y = 300 and crosses (150, 300), a point on the first stroke,
		// which was drawn from (100, 200) to (200, 400).
		touch(editor.drawView, 50, 300, 150, 300, 250, 300);
		assertFalse(elements(editor).contains(first));

		int count = elements(editor).size();
		// The count is taken before the fill because the fill image is added later, not within the
		// touch.
		choose(editor, R.id.fillPenButton);
		editor.drawView.getPaint().setColor(Color.GREEN);
		// A single point gives a tap: down and up at the same spot.
		touch(editor.drawView, 300, 850, 300, 850);
		waitFor(() -> elements(editor).size() == count + 1);
		assertTrue(last(editor) instanceof SVGImage);

		// Draws the view once before the pipette samples the point (300, 850) that was just filled
		// green.
		frame(editor.drawView);
		editor.drawView.getPaint().setColor(Color.BLACK);
		choose(editor, R.id.pipetteButton);
		touch(editor.drawView, 300, 850, 310, 860, 310, 860);
		idle();
		assertEquals(Color.GREEN, editor.drawView.getPaint().getColor());
		// After one pick the pipette hands control back to freehand drawing.
		assertEquals(FormMode.FREEHAND, editor.drawView.getFormMode());
	}

	@Test
	public void fillOnAnOpenAreaEndsAndFillsAroundTheStrokes() {
		DrawActivity editor = openEditor();
		// A diagonal stroke from (100, 300) to (500, 700); the partial eraser then cuts it near
		// (300, 500), so the stroke encloses nothing.
		touch(editor.drawView, 100, 300, 300, 500, 500, 700);
		choose(editor, R.id.erasePartButton);
		touch(editor.drawView, 250, 550, 350, 450);
		choose(editor, R.id.fillPenButton);
		editor.drawView.getPaint().setColor(Color.GREEN);
		// The fill starts well away from the stroke, at (600, 1200), in open space.
		touch(editor.drawView, 600, 1200, 600, 1200);
		waitFor(() -> last(editor) instanceof SVGImage);
		Bitmap shown = frame(editor.drawView);
		// The open area is filled up to the right edge of the view, while the stroke pixel at
		// (150, 350), which lies on the diagonal, stays black.
		assertEquals(Color.GREEN, shown.getPixel(editor.drawView.getWidth() - 1, 10));
		assertEquals(Color.BLACK, shown.getPixel(150, 350));
	}

	@Test
	public void speedPenWidensWithSpeedInAnyDirection() {
		DrawActivity editor = openEditor();
		choose(editor, R.id.speedButton);
		// Seven points 100 px apart, 16 ms apart, moving right; action 5 lies well inside the
		// stroke.
		touch(editor.drawView, 100, 300, 200, 300, 300, 300, 400, 300, 500, 300, 600, 300, 700, 300);
		float across = ((PathShape) last(editor)).getPath().getActions().get(5).getPressure();
		// The same speed moving straight down must give about the same pressure value, within
		// 0.05.
		touch(editor.drawView, 800, 300, 800, 400, 800, 500, 800, 600, 800, 700, 800, 800, 800, 900);
		float down = ((PathShape) last(editor)).getPath().getActions().get(5).getPressure();
		assertEquals(down, across, 0.05f);
		// Only 5 px per event, a twentieth of the speed above, must give less than half of the
		// earlier value.
		touch(editor.drawView, 100, 600, 105, 600, 110, 600, 115, 600, 120, 600, 125, 600, 130, 600);
		assertTrue(((PathShape) last(editor)).getPath().getActions().get(5).getPressure() < across / 2);
	}

	@Test
	public void smoothingBarSmoothsTheNextStrokes() {
		DrawActivity editor = openEditor();
		// A smoothing level set before drawing applies to the strokes that follow.
		editor.smoothBar.setProgress(3);
		// Nine points that jitter by a pixel around y = 300 and then jump to (500, 420).
		touch(editor.drawView, 100, 300, 130, 301, 160, 299, 190, 301, 220, 299, 250, 301, 280, 299, 310, 300, 500, 420);
		List<PathAction> smoothed = ((PathShape) last(editor)).getPath().getActions();
		assertEquals(PathAction.PathActionType.CUBIC_TO, smoothed.get(1).getType());
		// Smoothing merges points, so fewer than the nine touched remain, while the end point
		// stays where the finger lifted.
		assertTrue(smoothed.size() < 9);
		assertPoint(page(editor, 500, 420), smoothed.get(smoothed.size() - 1));
	}

	@Test
	public void alignOnGridSnapsPointsUntilUnchecked() {
		DrawActivity editor = openEditor();
		// The page type spinner lists the page types in enum order, so GRAPH's ordinal selects the
		// graph paper.
		editor.pageSpinner.setSelection(PageParameter.PageType.GRAPH.ordinal());
		idle();
		editor.alignGridCheckbox.performClick();
		// One grid cell in page units is the horizontal line spacing times the page zoom.
		float grid = editor.drawView.getPageParameter().getLineSpacingX() * editor.drawView.getPageParameter().getZoom();
		// Points just off grid corners: 4.1 and 6.1 cells snap to (4, 6), while 9.9 and 8.9 cells
		// snap to (10, 9).
		float[] near = {grid * 4.1f, grid * 6.1f, grid * 9.9f, grid * 8.9f};
		// The page points are mapped into view pixels so that they can be touched.
		editor.drawView.getZoomMatrix().mapPoints(near);
		touch(editor.drawView, near[0], near[1], (near[0] + near[2]) / 2, (near[1] + near[3]) / 2, near[2], near[3]);
		List<PathAction> snapped = ((PathShape) last(editor)).getPath().getActions();
		assertPoint(new float[] {grid * 4, grid * 6}, snapped.get(0));
		assertPoint(new float[] {grid * 10, grid * 9}, snapped.get(snapped.size() - 1));
		editor.alignGridCheckbox.performClick();
		touch(editor.drawView, near[0], near[1], near[2], near[3]);
		// With the box unchecked again, the start point stays at the exact page point under the
		// finger.
		assertPoint(page(editor, near[0], near[1]), ((PathShape) last(editor)).getPath().getActions().get(0));
	}

	@Test
	public void backgroundColourButtonSetsThePageColour() {
		DrawActivity editor = openEditor();
		editor.backgroundColorButton.performClick();
		View picker = popup(editor);
		net.soldavia.tools.widgets.ColorButton swatch = picker.findViewById(R.id.c5);
		// Swatch c5 of the picker is used; its colour is read back from the button rather than
		// hard-coded.
		tap(swatch);
		idle();
		assertEquals(swatch.getColor(), editor.drawView.getCanvasBackgroundColor());
		assertEquals(swatch.getColor(), editor.backgroundColorButton.getColor());
		// Changing the page colour counts as an unsaved change.
		assertTrue(editor.drawView.getLoadSaveComponent().isModified());
	}

	@Test
	public void selectionIsMovedAndResizedByItsBoxAndHandles() {
		DrawActivity editor = openEditor();
		SVGElement stroke = selectNewStroke(editor);
		RectF before = screen(editor, stroke.getBounds());
		// A drag that starts inside the selection box at (300, 400) and ends at (400, 450) moves
		// the stroke by (100, 50) in view pixels.
		touch(editor.drawView, 300, 400, 320, 410, 340, 420, 360, 430, 380, 440, 400, 450);
		RectF moved = screen(editor, stroke.getBounds());
		assertEquals(before.left + 100, moved.left, 1);
		assertEquals(before.top + 50, moved.top, 1);
		// Redraws so that the box and its handles are laid out at the moved position before a
		// handle is grabbed.
		frame(editor.drawView);
		// Ten pixels right of the box's right edge, at its vertical middle, is taken as the
		// right-hand handle.
		float grab = moved.right + 10;
		touch(editor.drawView, grab, moved.centerY(), grab + 40, moved.centerY(), grab + 80, moved.centerY(),
				grab + 120, moved.centerY(), grab + 160, moved.centerY());
		RectF resized = screen(editor, stroke.getBounds());
		float padding = editor.getResources().getDisplayMetrics().density * editor.drawView.getConfig().getPadding();
		// The right side follows the finger, 160 px on, less the configured padding in pixels,
		// within a tenth of the box width; the height stays the same.
		assertEquals(grab + 160 - padding, resized.right, 0.1f * moved.width());
		assertEquals(moved.height(), resized.height(), 1);

		// Manipulate mode lets a single path point be dragged instead of the whole stroke.
		item(editor, R.id.manipulate);
		frame(editor.drawView);
		PathAction start = ((PathShape) stroke).getPath().getActions().get(0);
		float[] at = {start.getDestX(), start.getDestY()};
		editor.drawView.getZoomMatrix().mapPoints(at);
		// The expected spot is the page point under the view position (60, 30) px away from the
		// stroke's first point.
		float[] target = page(editor, at[0] + 60, at[1] + 30);
		touch(editor.drawView, at[0], at[1], at[0] + 20, at[1] + 10, at[0] + 40, at[1] + 20, at[0] + 60, at[1] + 30);
		assertPoint(target, ((PathShape) stroke).getPath().getActions().get(0));
	}

	@Test
	public void selectionTakesWhatTheBoxHoldsWhollyOrTheStrokeTapped() {
		DrawActivity editor = openEditor();
		touch(editor.drawView, 100, 300, 200, 400, 300, 500);
		touch(editor.drawView, 500, 300, 600, 400, 700, 500);
		List<SVGElement> strokes = elements(editor);
		choose(editor, R.id.selectionButton);
		// The box from (20, 220) to (600, 580) holds the first stroke wholly but only the start of
		// the second, which reaches x = 700, so just the first is taken.
		touch(editor.drawView, 20, 220, 300, 400, 600, 580);
		assertEquals(strokes.subList(0, 1), editor.drawView.getLayerContainer().getSelection());
		editor.actionMode.finish();
		// (650, 450) lies on the second stroke, between its points (600, 400) and (700, 500), so a
		// tap selects that stroke alone.
		touch(editor.drawView, 650, 450);
		assertEquals(strokes.subList(1, 2), editor.drawView.getLayerContainer().getSelection());
	}

	@Test
	public void selectionBarRecoloursWidensRotatesAndSimplifies() {
		DrawActivity editor = openEditor();
		PathShape stroke = (PathShape) selectNewStroke(editor);
		item(editor, R.id.setcolor);
		net.soldavia.tools.widgets.ColorButton swatch = popup(editor).findViewById(R.id.c5);
		tap(swatch);
		assertEquals(swatch.getColor(), stroke.getStrokePaint().getColor());
		((android.widget.SeekBar) popup(editor).findViewById(R.id.alphaBar)).setProgress(50);
		assertEquals(127, stroke.getStrokePaint().getAlpha());

		item(editor, R.id.changeline);
		((net.soldavia.tools.widgets.SeekbarWithIntervals) popup(editor).findViewById(R.id.widthBar)).setProgress(6);
		assertEquals(editor.getResources().getDisplayMetrics().density * 12, stroke.getStrokePaint().getStrokeWidth(), 0.5f);

		RectF before = stroke.getBounds();
		item(editor, R.id.rotate);
		((android.widget.TextView) popup(editor).findViewById(R.id.degreeText)).setText("90");
		popup(editor).findViewById(R.id.applyButton).performClick();
		RectF rotated = stroke.getBounds();
		// A quarter turn swaps width and height and keeps the horizontal centre in place.
		assertEquals(before.width(), rotated.height(), 1);
		assertEquals(before.height(), rotated.width(), 1);
		assertEquals(before.centerX(), rotated.centerX(), 1);

		item(editor, R.id.simplify);
		// Simplifying finishes later, so the test waits until the stroke's second action has
		// become a cubic curve.
		waitFor(() -> ((PathShape) last(editor)).getPath().getActions().get(1).getType() == PathAction.PathActionType.CUBIC_TO);
	}

	@Test
	public void selectionIsDuplicatedCopiedAndPasted() {
		DrawActivity editor = openEditor();
		SVGElement stroke = selectNewStroke(editor);
		android.content.ClipboardManager system = (android.content.ClipboardManager) editor.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		// Plain text on the clipboard is pasted as a text element instead of a drawing.
		system.setPrimaryClip(android.content.ClipData.newPlainText("note", "Pasted"));
		item(editor, R.id.paste);
		net.soldavia.scribmasterlib.svglib.tree.SVGText text = (net.soldavia.scribmasterlib.svglib.tree.SVGText) last(editor);
		assertEquals("Pasted", text.getText());
		// The text is placed at the page point under the middle of the view, at the configured
		// font size.
		assertPoint(page(editor, editor.drawView.getWidth() / 2f, editor.drawView.getHeight() / 2f), text.getPosX(), text.getPosY());
		assertEquals(editor.drawView.getConfig().getFontSize(), text.getFontSize(), 0.01f);
		editor.actionMode.finish();
		frame(editor.drawView);
		// The selection tool is still active, so this box from (100, 200) to (500, 600) selects
		// the stroke again.
		touch(editor.drawView, 100, 200, 300, 400, 500, 600);
		assertTrue(editor.drawView.getLayerContainer().containsObject(stroke));
		item(editor, R.id.duplicate);
		SVGElement copy = last(editor);
		// Stroke, pasted text and the duplicate make three elements.
		assertEquals(4 - 1, elements(editor).size());
		RectF bounds = stroke.getBounds();
		// The duplicate is expected offset by half its own width and height from the original.
		bounds.offset(bounds.width() / 2, bounds.height() / 2);
		assertEquals(bounds.toShortString(), copy.getBounds().toShortString());
		assertTrue(editor.drawView.getLayerContainer().containsObject(copy));

		// Clearing the clipboard first means the wait below ends only once the copy has actually
		// put the selection there.
		system.clearPrimaryClip();
		item(editor, R.id.copy);
		waitFor(system::hasPrimaryClip);
		item(editor, R.id.paste);
		// Pasting the copied selection brings the count to four.
		assertEquals(4, elements(editor).size());

		editor.findViewById(R.id.photoButton).performClick();
		// Importing from the clipboard through the photo popup adds an image, asynchronously.
		popup(editor).findViewById(R.id.importclipboard).performClick();
		waitFor(() -> last(editor) instanceof SVGImage);
	}

	@Test
	public void layerPopupSelectsHidesReordersAndDeletesLayers() {
		DrawActivity editor = openEditor();
		// This stroke goes to the first layer, before a second one exists.
		touch(editor.drawView, 100, 300, 200, 400);
		editor.findViewById(R.id.layerButton).performClick();
		View layers = popup(editor);
		layers.findViewById(R.id.newLayerButton).performClick();
		// The new layer becomes active, so this stroke lands on it as its only element.
		touch(editor.drawView, 500, 300, 600, 400);
		LayerContainer container = editor.drawView.getLayerContainer();
		Layer bottom = container.getLayerAt(0), top = container.getLayerAt(1);
		assertEquals(1, top.getDrawableObjects().getChildren().size());
		idle();
		// The list shows the top layer in row 0 and the bottom layer in row 1; clicking a row
		// makes that layer active.
		android.widget.ListView list = layers.findViewById(R.id.layersListView);
		list.getChildAt(1).performClick();
		assertEquals(bottom, container.getActiveLayer());
		touch(editor.drawView, 100, 600, 200, 700);
		assertEquals(2, bottom.getDrawableObjects().getChildren().size());

		list.getChildAt(0).findViewById(R.id.visibleButton).performClick();
		assertFalse(top.isVisible());
		// (550, 350) lies on the top layer's stroke, so with that layer hidden the pixel shows the
		// white page.
		assertEquals(Color.WHITE, frame(editor.drawView).getPixel(550, 350));
		list.getChildAt(0).findViewById(R.id.visibleButton).performClick();
		assertTrue(top.isVisible());

		idle();
		// Moving the bottom layer up puts it at index 1, above the other layer.
		list.getChildAt(1).findViewById(R.id.upButton).performClick();
		assertEquals(bottom, container.getLayerAt(1));
		// Deleting removes the active layer, the one moved up, and leaves the other layer active.
		layers.findViewById(R.id.deleteLayerButton).performClick();
		assertEquals(1, container.size());
		assertEquals(top, container.getActiveLayer());
	}

	@Test
	public void colourPopupMixesRemembersAndSetsAlpha() {
		DrawActivity editor = openEditor();
		editor.findViewById(R.id.colorButton).performClick();
		View picker = popup(editor);
		picker.findViewById(R.id.mixerButton).performClick();
		idle();
		View hue = picker.findViewById(R.id.viewHue), satVal = picker.findViewById(R.id.viewSatBri);
		// The touch on the hue strip and the touch at the top right corner of the saturation and
		// brightness square are expected to give blue.
		touch(hue, 5, hue.getMeasuredHeight() / 3f);
		touch(satVal, satVal.getMeasuredWidth(), 0);
		assertEquals(Color.BLUE, editor.drawView.getPaint().getColor());
		((android.widget.SeekBar) picker.findViewById(R.id.alphaBar2)).setProgress(50);
		idle();
		assertEquals(127, editor.drawView.getPaint().getAlpha());
		// The picker is closed so that reopening it shows the recent colours.
		shadowOf(editor.getApplication()).getLatestPopupWindow().dismiss();

		editor.drawView.getPaint().setColor(Color.BLACK);
		editor.findViewById(R.id.colorButton).performClick();
		// The first recent slot holds the colour mixed above, with its alpha.
		net.soldavia.tools.widgets.ColorButton recent = popup(editor).findViewById(R.id.recent1);
		assertEquals(View.VISIBLE, recent.getVisibility());
		tap(recent);
		assertEquals(Color.argb(128, 0, 0, 255), editor.drawView.getPaint().getColor());
		// The pipette button in the colour popup switches the editor to picking mode.
		popup(editor).findViewById(R.id.pipetteButton).performClick();
		assertEquals(FormMode.PIPETTE, editor.drawView.getFormMode());
	}

	@Test
	public void twoFingersZoomAndPanUnlessTheZoomIsLocked() {
		DrawActivity editor = openEditor();
		DrawView view = editor.drawView;
		// Zoom is read as the matrix's horizontal scale.
		float scale = values(view)[Matrix.MSCALE_X];
		// Fingers 200 px apart spread by 20 px each per step; after five steps they are 400 px
		// apart, so the scale doubles.
		twoFingers(view, 500, 800, 700, 800, -20, 0, 20, 0);
		assertEquals(2 * scale, values(view)[Matrix.MSCALE_X], 0.05f * scale);
		// A two-finger gesture must not leave a stroke behind.
		assertEquals(0, elements(editor).size());
		float[] before = values(view);
		// Both fingers move (20, 10) per step, so after five steps the view pans by (100, 50).
		twoFingers(view, 500, 800, 700, 800, 20, 10, 20, 10);
		assertEquals(before[Matrix.MTRANS_X] + 100, values(view)[Matrix.MTRANS_X], 1);
		assertEquals(before[Matrix.MTRANS_Y] + 50, values(view)[Matrix.MTRANS_Y], 1);

		editor.findViewById(R.id.showZoomSettings).performClick();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.zoomgroup).getVisibility());
		// With the zoom locked, a pinch keeps the scale.
		editor.findViewById(R.id.zoomLockBox).performClick();
		before = values(view);
		twoFingers(view, 500, 800, 700, 800, -20, 0, 20, 0);
		assertEquals(before[Matrix.MSCALE_X], values(view)[Matrix.MSCALE_X], 0.001f);
		// The 150 % button still sets a scale of exactly 1.5 while the zoom is locked.
		editor.findViewById(R.id.show150Button).performClick();
		assertEquals(1.5f, values(view)[Matrix.MSCALE_X], 0.001f);

		// A long stroke from (100, 300) to (1000, 1800), then a pan of (-500, -500), puts much of
		// it outside the view.
		touch(view, 100, 300, 1000, 1800);
		twoFingers(view, 500, 800, 700, 800, -100, -100, -100, -100);
		editor.bottomToolbar.getMenu().performIdentifierAction(R.id.showall, 0);
		RectF shown = screen(editor, last(editor).getBounds());
		// Show all must fit the stroke's whole bounds inside the view.
		assertTrue(shown.toShortString(), new RectF(0, 0, view.getWidth(), view.getHeight()).contains(shown));
	}

	@Test
	public void oneFingerPansInStylusOnlyModeAsTheSettingSays() {
		for (boolean pan : new boolean[] {true, false}) {
			// The preference is stored before the editor opens, so the new editor reads it.
			net.soldavia.handwrite.util.PrefHandler.setOneFingerPan(pan, RuntimeEnvironment.getApplication());
			DrawActivity editor = openEditor();
			// In stylus-only mode finger touches do not draw.
			editor.findViewById(R.id.penOnly).performClick();
			float[] before = values(editor.drawView);
			touch(editor.drawView, 300, 800, 350, 850, 400, 900);
			// A finger drag of (100, 100) pans by 100 px when the setting is on and leaves the
			// view still when it is off; no stroke is drawn either way.
			assertEquals(before[Matrix.MTRANS_X] + (pan ? 100 : 0), values(editor.drawView)[Matrix.MTRANS_X], 1);
			assertEquals(0, elements(editor).size());
		}
	}

	@Test
	public void penSettingsComeBackWithTheDocumentWhenTheSettingIsOn() {
		DrawActivity editor = openEditor();
		touch(editor.drawView, 100, 300, 200, 400);
		choose(editor, R.id.markerPenButton);
		editor.findViewById(R.id.colorButton).performClick();
		net.soldavia.tools.widgets.ColorButton swatch = popup(editor).findViewById(R.id.c5);
		tap(swatch);
		editor.findViewById(R.id.saveButton).performClick();
		// Saving runs in the background; the modified flag clearing shows that it has finished.
		waitFor(() -> !editor.drawView.getLoadSaveComponent().isModified());
		for (boolean on : new boolean[] {false, true}) {
			// The setting is committed synchronously before each reopening, so the new editor sees
			// it.
			android.preference.PreferenceManager.getDefaultSharedPreferences(editor).edit()
					.putBoolean(editor.getString(R.string.pref_key_save_pensettings), on).commit();
			// Reopens the same pad from the first editor's intent.
			DrawActivity reopened = Robolectric.buildActivity(DrawActivity_.class, editor.getIntent()).setup().get();
			// loaded once the throbber is gone again
			waitFor(() -> elements(reopened).size() == 1 && reopened.findViewById(R.id.progressButton).getVisibility() == View.GONE);
			// With the setting off the pen falls back to the plain pen and black; with it on, the
			// saved marker and swatch colour return.
			assertEquals(on ? PenStyle.DRAW_MARKER : PenStyle.DRAW, reopened.drawView.getPenStyle());
			assertEquals(on ? swatch.getColor() : Color.BLACK, reopened.drawView.getPaint().getColor());
		}
	}

	@Test
	public void helpAndTheTutorialOverlayShow() {
		ScribblingPadActivity launcher = Robolectric.buildActivity(ScribblingPadActivity.class).setup().get();
		String tutorial = launcher.getString(R.string.scribblingpad_tutorial);
		View grid = launcher.findViewById(R.id.gridview);
		// The launcher lists its tiles asynchronously, so the test waits for the tutorial pad to
		// appear.
		waitFor(() -> tile(grid, tutorial) != null);
		tile(grid, tutorial).performClick();
		DrawActivity editor = Robolectric.buildActivity(DrawActivity_.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		// Opening the tutorial pad shows a tap-target overlay somewhere in the window.
		waitFor(() -> PadLifecycleActivityTest.descendants(editor.getWindow().getDecorView()).stream()
				.anyMatch(v -> v instanceof com.getkeepsafe.taptargetview.TapTargetView));

		editor.findViewById(R.id.layerButton).performClick();
		popup(editor).findViewById(R.id.helpButton).performClick();
		// The layer popup's help button shows the layer help text in the help popup.
		assertEquals(editor.getString(R.string.help_layer),
				((android.widget.TextView) popup(editor).findViewById(R.id.helptext)).getText().toString());
	}

	@Test
	@Config(qualifiers = "w900dp-h1280dp-mdpi")
	public void wideScreensKeepTheMenuInTheActionBarWithFourPresets() {
		DrawActivity editor = openEditor();
		// On a wide screen the bottom toolbar is hidden and the options menu carries a fourth
		// preset.
		assertEquals(View.GONE, editor.bottomToolbar.getVisibility());
		assertTrue(editor.optionsMenu.findItem(R.id.bookmark_4).isVisible());
		choose(editor, R.id.markerPenButton);
		// Stores the marker pen as preset 4; switching to the plain pen and then choosing bookmark
		// 4 must bring the marker back.
		choose(editor, R.id.setPreset4);
		choose(editor, R.id.normalButton);
		shadowOf(editor).clickMenuItem(R.id.bookmark_4);
		assertEquals(PenStyle.DRAW_MARKER, editor.drawView.getPenStyle());
	}

	@Test
	public void arrowSpinnersPutArrowheadsAtTheChosenEndsOfLines() throws Exception {
		DrawActivity editor = openEditor();
		// These two controls are hidden in this editor.
		assertEquals(View.GONE, editor.findViewById(R.id.deleteContentButton).getVisibility());
		assertEquals(View.GONE, editor.findViewById(R.id.diagramModeCheckbox).getVisibility());
		choose(editor, R.id.lineButton);
		View pen = popup(editor);
		assertEquals(View.GONE, pen.findViewById(R.id.symmetric).getVisibility());
		assertEquals(View.VISIBLE, pen.findViewById(R.id.arrow_group).getVisibility());
		// The arrow arm in view pixels is taken as the pen width times the zoom scale.
		float arm = editor.drawView.getPaint().getStrokeWidth() * values(editor.drawView)[Matrix.MSCALE_X];
		// Begin and end spinner positions per line: end only, both ends, then neither.
		int[][] ends = {{0, 1}, {1, 1}, {0, 0}};
		for (int i = 0; i < ends.length; i++) {
			((Spinner) pen.findViewById(R.id.spinnerArrowBegin)).setSelection(ends[i][0]);
			((Spinner) pen.findViewById(R.id.spinnerArrowEnd)).setSelection(ends[i][1]);
			idle();
			// Each line is drawn at its own height, y = 400, 700 and 1000.
			float y = 400 + 300 * i;
			touch(editor.drawView, 200, y, 500, y, 800, y);
			Bitmap shown = frame(editor.drawView);
			// A pixel one arm inside and above each end is inked only where an arrowhead was
			// chosen.
			assertEquals(ends[i][0] == 1, shown.getPixel((int) (200 + arm), (int) (y - arm)) != Color.WHITE);
			assertEquals(ends[i][1] == 1, shown.getPixel((int) (800 - arm), (int) (y - arm)) != Color.WHITE);
		}
		editor.findViewById(R.id.saveButton).performClick();
		waitFor(() -> !editor.drawView.getLoadSaveComponent().isModified());
		// Reads the saved pad file to inspect the stored paths.
		String pad = new String(java.nio.file.Files.readAllBytes(new java.io.File(net.soldavia.handwrite.storage.SaveComponent
				.getCompleteFilename(editor.scribblingPad.getId().toString(), editor)).toPath()), "UTF-8");
		java.util.regex.Matcher paths = java.util.regex.Pattern.compile(" d=\"([^\"]*)\"").matcher(pad);
		// The three lines are expected to store 3, 5 and 1 move commands in turn: one for the line
		// and one more per arrow wing, two wings per arrowhead.
		for (int moves : new int[] {3, 5, 1}) {
			assertTrue(paths.find());
			// Splitting on M gives one piece more than there are M characters.
			assertEquals(moves, paths.group(1).split("M").length - 1);
		}
	}

	@Test
	public void arrowheadsOnlyOnLinePensAtTheirWidthAndTheSpinnersShowWhatIsInForce() {
		DrawActivity editor = openEditor();
		choose(editor, R.id.lineButton);
		Spinner end = popup(editor).findViewById(R.id.spinnerArrowEnd);
		end.setSelection(1);
		idle();
		// Only the plain pen and the line tool, indices 3 and 4, are expected to add arrowheads;
		// the marker, the calligraphy pen and the partial eraser are not.
		int[] pens = {R.id.markerPenButton, R.id.speedcalButton, R.id.erasePartButton, R.id.normalButton, R.id.lineButton};
		for (int i = 0; i < pens.length; i++) {
			choose(editor, pens[i]);
			touch(editor.drawView, 200, 300 + 200 * i, 500, 300 + 200 * i, 800, 300 + 200 * i);
			assertEquals(i >= 3, !((PathShape) last(editor)).getPath().getMarkers().isEmpty());
		}
		View widthBar = popup(editor).findViewById(R.id.widthBar).findViewById(R.id.seekbar);
		// Drives the width bar to its maximum before the next line.
		touch(widthBar, widthBar.getWidth() - 1, widthBar.getHeight() / 2f);
		touch(editor.drawView, 200, 1300, 500, 1300, 800, 1300);
		PathShape line = (PathShape) last(editor);
		List<PathAction> head = line.getPath().getMarkers().get(0).getActions();
		// The arrowhead's first point lies twice the stroke width to the right of its second
		// point.
		assertEquals(2 * line.getStrokePaint().getStrokeWidth(), head.get(0).getDestX() - head.get(1).getDestX(), 1);
		editor.smoothBar.setProgress(1);
		choose(editor, R.id.lineButton);
		// Changing the smoothing resets the end arrow; reopening the line tool shows position 0,
		// matching what is in force.
		assertEquals(0, end.getSelectedItemPosition());
		end.setSelection(1);
		idle();
		touch(editor.drawView, 200, 1500, 500, 1500, 800, 1500);
		assertFalse(((PathShape) last(editor)).getPath().getMarkers().isEmpty());
	}

	// ---------------------------------------------------------------- helpers

	private DrawActivity openEditor() {
		// Each call starts its own launcher, whose new pad opens in a fresh editor.
		return openNewPad(Robolectric.buildActivity(ScribblingPadActivity.class).setup().get());
	}

	private static View popup(DrawActivity editor) {
		// Most recent popup window of the application, which is the one the previous click opened.
		return shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Clicks a button of the pen popup, opened from the pen button. */
	static void choose(DrawActivity editor, int id) {
		editor.findViewById(R.id.penButton).performClick();
		popup(editor).findViewById(id).performClick();
	}

	/** One finger down at the first point, moving through the others and up at the last. */
	private void touch(View view, float... xy) {
		// One more second gives the gesture a down time of its own.
		long down = time += 1000;
		// The loop runs to the array length inclusive: for three points, i = 0 is down at p0, 2
		// and 4 are moves to p1 and p2, and 6 is up at p2, because at is capped at the last pair.
		for (int i = 0; i <= xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// With a single point this gives down and up at the same spot, which is a tap.
			int at = Math.min(i, xy.length - 2);
			MotionEvent event = MotionEvent.obtain(down, time += 16, action, xy[at], xy[at + 1], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		// Lets the main looper run whatever the gesture posted before the caller checks.
		idle();
	}

	private void tap(View view) {
		// Taps just inside the view's top left corner, where a small swatch button is still hit.
		touch(view, 2, 2);
	}

	/** Draws the view as the next screen frame would and returns what it shows. */
	static Bitmap frame(View view) {
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing also lays out what depends on a draw pass, which is why some tests call it
		// before acting.
		view.draw(new Canvas(screen));
		return screen;
	}

	private static List<SVGElement> elements(DrawActivity editor) {
		// Copies the children, so a list kept by a test does not change as elements are added or
		// removed later.
		return new ArrayList<>(editor.drawView.getLayerContainer().getActiveObjects().getChildren());
	}

	static SVGElement last(DrawActivity editor) {
		List<SVGElement> elements = elements(editor);
		// Fails with an index error if the active layer is empty.
		return elements.get(elements.size() - 1);
	}

	private static Matrix inverse(DrawActivity editor) {
		Matrix inverse = new Matrix();
		// The zoom matrix maps page to view; its inverse maps view pixels back to page units.
		editor.drawView.getZoomMatrix().invert(inverse);
		return inverse;
	}

	/** The page point under a point of the view. */
	private static float[] page(DrawActivity editor, float x, float y) {
		float[] point = {x, y};
		inverse(editor).mapPoints(point);
		return point;
	}

	/** Two fingers down at (x0, y0) and (x1, y1), moving five steps of the given offsets each, then up. */
	private void twoFingers(View view, float x0, float y0, float x1, float y1, float dx0, float dy0, float dx1, float dy1) {
		// The same spacing of down times as in touch.
		long down = time += 1000;
		dispatch(view, down, MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 0; i <= 5; i++) {
			// Step 0 puts the second finger down at its start; steps 1 to 5 move both fingers,
			// each by i times its offset.
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			dispatch(view, down, action, x0 + i * dx0, y0 + i * dy0, x1 + i * dx1, y1 + i * dy1);
		}
		// The second finger lifts first at the final positions, then the first finger.
		dispatch(view, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				x0 + 5 * dx0, y0 + 5 * dy0, x1 + 5 * dx1, y1 + 5 * dy1);
		dispatch(view, down, MotionEvent.ACTION_UP, x0 + 5 * dx0, y0 + 5 * dy0);
		idle();
	}

	private void dispatch(View view, long down, int action, float... xy) {
		// Two floats per pointer, with pointer ids 0, 1 and so on in the same order.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			// Full pressure; finger tool type so the view treats it as a finger and not a stylus.
			coords[i].pressure = 1;
		}
		// Meta state, buttons, device, edge flags, source and flags are 0; both precisions are 1.
		MotionEvent event = MotionEvent.obtain(down, time += 16, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The launcher's grid tile of the named pad, or null. */
	private static View tile(View grid, String name) {
		for (View v : PadLifecycleActivityTest.descendants(grid)) {
			// Matches the tile's name label and then climbs to the ancestor that is a direct child
			// of the grid.
			if (v.getId() == R.id.imagename && name.equals(((android.widget.TextView) v).getText().toString())) {
				while (v.getParent() != grid) {
					v = (View) v.getParent();
				}
				return v;
			}
		}
		return null;
	}

	/** Draws a stroke, selects it with the selection tool's rectangle and shows its box. */
	private SVGElement selectNewStroke(DrawActivity editor) {
		// A stroke from (200, 300) to (400, 500), wholly inside the selection box drawn next.
		touch(editor.drawView, 200, 300, 240, 360, 280, 400, 320, 450, 360, 480, 400, 500);
		choose(editor, R.id.selectionButton);
		// The box from (100, 200) to (500, 600) holds the new stroke only if no earlier stroke
		// reaches outside it.
		touch(editor.drawView, 100, 200, 300, 400, 500, 600);
		// The selection's action mode opens after the touch, so the test waits for it.
		waitFor(() -> editor.actionMode != null);
		frame(editor.drawView);
		return last(editor);
	}

	private static void item(DrawActivity editor, int id) {
		// Runs an item of the selection's action-mode menu, as a click on it would.
		editor.actionMode.getMenu().performIdentifierAction(id, 0);
		idle();
	}

	private static RectF screen(DrawActivity editor, RectF pageRect) {
		// Copies the rectangle so the element's bounds are not changed in place.
		RectF r = new RectF(pageRect);
		editor.drawView.getZoomMatrix().mapRect(r);
		return r;
	}

	private static void assertPoint(float[] expected, float x, float y) {
		// Half a pixel either way absorbs rounding in the matrix mapping.
		assertEquals(expected[0], x, 0.5f);
		assertEquals(expected[1], y, 0.5f);
	}

	private static void assertPoint(float[] expected, PathAction actual) {
		assertEquals(expected[0], actual.getDestX(), 0.5f);
		assertEquals(expected[1], actual.getDestY(), 0.5f);
	}
}
