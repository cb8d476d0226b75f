/*
 * JUnit tests of the DrawView tools and page jobs, built on the base class's shared view,
 * activity, stroke, element, layer, event log and frame helpers. A typical test sets a form mode,
 * pen style or paint on the view, draws a stroke through coordinate pairs, and then checks the
 * elements on the active layer, the recorded events or the pixels of a rendered frame. The tools
 * covered are pen, line, rectangle, oval, Bezier, text, object eraser, erase pen, pipette and
 * flood fill; the fill is also tested directly through ScanlineFiller. Further tests cover the
 * page index after insert and remove, undo and redo, a full save-and-load round trip, and bitmap
 * export.
 */
package net.soldavia.scribmasterlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import java.io.File;

import org.junit.Test;

import converter.SVGConverter;

import net.soldavia.scribmasterlib.DrawingConstants.FormMode;
import net.soldavia.scribmasterlib.export.BitmapExporter;
import net.soldavia.scribmasterlib.page.Layer;
import net.soldavia.scribmasterlib.page.LayerStack;
import net.soldavia.scribmasterlib.page.PageContainer;
import net.soldavia.scribmasterlib.primitives.PathAction;
import net.soldavia.scribmasterlib.primitives.PenStyle;
import net.soldavia.scribmasterlib.svglib.tree.SVGText;

import shapes.PathShape;
import shapes.RectanglePath;
import shapes.SVGElement;
import shapes.SVGEllipse;
import shapes.SVGImage;

public class DrawViewJobsTest extends DrawViewTestBase {

	@Test
	public void penStrokeAddsPathToCurrentLayerWithPenColourAndWidth() {
		view.getPaint().setColor(0xff336699);
		view.getPaint().setStrokeWidth(7);
		// The stroke visits (20,20), (60,40) and (100,80) twice; its path bounds are exactly the
		// span of these points, (20,20)-(100,80).
		stroke(20, 20, 60, 40, 100, 80, 100, 80);
		SVGElement e = elements().get(0);
		assertTrue(e instanceof PathShape);
		// The elements helper must read the drawables of the current page's active layer, so later
		// element checks look at the layer that gets drawn.
		assertEquals(view.getPageContainer().getCurrentPage().getActiveLayer().getDrawableObjects(), layer());
		assertEquals(0xff336699, e.getStrokePaint().getColor());
		assertEquals(7f, e.getStrokePaint().getStrokeWidth(), 0.01f);
		RectF bounds = new RectF();
		((PathShape) e).getPath().computeBounds(bounds);
		assertEquals(new RectF(20, 20, 100, 80), bounds);
	}

	@Test
	public void lineToolAddsStraightLineFromStartToEnd() {
		view.setFormMode(FormMode.LINE);
		// The line runs from the first point to the last, (10,10) to (30,40); the middle point
		// (50,90) is ignored, even though it lies farther away.
		stroke(10, 10, 50, 90, 30, 40, 30, 40);
		PathShape line = (PathShape) elements().get(0);
		// Two actions: a move to the start and one segment to the end.
		assertEquals(2, line.getPath().getSize());
		PathAction end = line.getPath().getActions().get(1);
		assertEquals(30f, end.getDestX(), 0.01f);
		assertEquals(40f, end.getDestY(), 0.01f);
	}

	@Test
	public void rectangleToolAddsRectangleSpanningTheDrag() {
		view.setFormMode(FormMode.RECTANGLE);
		// The rectangle spans the first and last points, (20,30)-(120,90); the middle point
		// (80,60) does not affect it.
		stroke(20, 30, 80, 60, 120, 90, 120, 90);
		RectanglePath rect = (RectanglePath) elements().get(0);
		RectF pathBounds = new RectF();
		rect.getPath().computeBounds(pathBounds);
		assertEquals(new RectF(20, 30, 120, 90), pathBounds);
	}

	@Test
	public void ovalToolAddsEllipseInTheDraggedBox() {
		view.setFormMode(FormMode.OVAL);
		stroke(40, 40, 90, 70, 140, 100, 140, 100);
		SVGEllipse oval = (SVGEllipse) elements().get(0);
		assertEquals(new RectF(40, 40, 140, 100), oval.getRect());
	}

	@Test
	public void bezierToolAddsCurveAndSelectsItForPointEditing() {
		view.setFormMode(FormMode.BEZIER);
		stroke(20, 20, 60, 30, 100, 100, 100, 100);
		PathShape curve = (PathShape) elements().get(0);
		// The action after the start is a cubic segment, and the new curve is put into the
		// selection so its points can be edited.
		assertEquals(PathAction.PathActionType.CUBIC_TO, curve.getPath().getActions().get(1).getType());
		assertTrue(view.getLayerContainer().containsObject(curve));
		assertTrue(events.contains("switchToSelectionMode:true"));
	}

	@Test
	public void textToolAsksForPlacementAndTextLandsThere() {
		view.setFormMode(FormMode.TEXT);
		// A tap with the text tool adds nothing by itself; it only fires onPlaceText, and the text
		// is added by drawTextAt.
		stroke(50, 60, 50, 60);
		assertTrue(events.contains("onPlaceText"));
		view.drawTextAt("Hello\nWorld", 24, 50, 60);
		SVGText text = (SVGText) elements().get(0);
		assertEquals("Hello\nWorld", text.getText());
		// The newline splits the text into two lines.
		assertEquals(2, text.getLines().length);
		assertTrue(view.getLayerContainer().containsObject(text));
	}

	@Test
	public void objectEraserRemovesTheStrokeItCrosses() {
		stroke(20, 50, 100, 50, 180, 50, 180, 50);
		stroke(20, 150, 100, 150, 180, 150, 180, 150);
		view.setFormMode(FormMode.OBJECT_ERASER);
		// A vertical eraser swipe at x 100 from y 20 to 90 crosses only the stroke at y 50, so the
		// one left is centred at y 150.
		stroke(100, 20, 100, 60, 100, 90, 100, 90);
		assertEquals(1, elements().size());
		assertEquals(150f, elements().get(0).getBounds().centerY(), 1f);
	}

	@Test
	public void erasePenClearsPixelsUnderIt() {
		view.getPaint().setStrokeWidth(10);
		stroke(20, 50, 100, 50, 180, 50, 180, 50);
		view.setPenStyle(PenStyle.ERASE);
		stroke(100, 20, 100, 60, 100, 90, 100, 90);
		// The erase stroke is stored as an element of its own with the ERASE style, placed after
		// the stroke it covers.
		assertEquals(PenStyle.ERASE, ((PathShape) elements().get(1)).getPath().getPenStyle());
		view.refresh();
		Bitmap page = frame();
		// Where the strokes cross, the pixel is no longer black; at x 40 the first stroke is
		// untouched and still black.
		assertNotEquals(Color.BLACK, page.getPixel(100, 50));
		assertEquals(Color.BLACK, page.getPixel(40, 50));
	}

	@Test
	public void pipettePicksTheColourUnderTheFinger() {
		view.getPaint().setColor(Color.RED);
		view.getPaint().setStrokeWidth(12);
		stroke(20, 50, 100, 50, 180, 50, 180, 50);
		view.getPaint().setColor(Color.BLUE);
		view.setFormMode(FormMode.PIPETTE);
		// The paint is blue by now, so reporting red shows that the pipette read the red stroke at
		// (60,50) and not the paint.
		stroke(60, 50, 61, 50, 61, 50);
		assertTrue(events.toString(), events.contains("onNewColor:" + Color.RED));
	}

	@Test
	public void floodFillPaintsTheAreaInsideARectangle() throws Exception {
		view.setFormMode(FormMode.RECTANGLE);
		stroke(20, 20, 100, 100, 200, 200, 200, 200);
		view.setFormMode(FormMode.FILL);
		view.getPaint().setColor(Color.GREEN);
		stroke(110, 110, 110, 110);
		// Waits for the background fill task and then runs the posted work, so the fill image has
		// been added before it is checked.
		view.manipulationController.floodFillTask.get();
		idle();
		SVGImage fill = (SVGImage) elements().get(1);
		// The fill covers the inside of the (20,20)-(200,200) rectangle but is narrower than 200
		// px, and the pixel at (250,250) outside it stays white.
		assertTrue(fill.getBounds().contains(new RectF(30, 30, 190, 190)));
		assertTrue(fill.getBounds().width() < 200);
		Bitmap page = frame();
		assertEquals(Color.GREEN, page.getPixel(110, 110));
		assertEquals(Color.WHITE, page.getPixel(250, 250));
	}

	@Test
	public void floodFillPassesAOnePixelGapAndGoesAroundAWall() {
		Bitmap source = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.WHITE);
		// A horizontal wall in rows 18-20, fully open only at column 5; the open pixel at (1,20)
		// is a notch that rows 18 and 19 still close off.
		for (int x = 0; x < 40; x++) for (int y = 18; y < 21; y++) if (x != 5 && (x != 1 || y != 20)) source.setPixel(x, y, Color.BLACK);
		// A vertical wall at x 20-23 in rows 0-13; rows 14-17 stay open beneath it, so the left
		// and right upper areas are joined there.
		for (int y = 0; y < 14; y++) for (int x = 20; x < 24; x++) source.setPixel(x, y, Color.BLACK);
		Bitmap target = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		// The fill starts below the wall at (30,30), passes the one-pixel-wide gap at column 5,
		// and reaches (2,5) on the left and, around the vertical wall, (35,5) on the right; it
		// writes into a separate target bitmap.
		new ScanlineFiller(source, target, false, ScanlineFiller.FloodFillMode.PIXEL).fill(30, 30, Color.WHITE, Color.GREEN);
		assertEquals(Color.GREEN, target.getPixel(2, 5));
		assertEquals(Color.GREEN, target.getPixel(35, 5));
	}

	@Test
	public void insertedAndRemovedPagesShowTheirOwnPageIndex() throws Exception {
		PageContainer pages = view.getPageContainer();
		pages.createPage();
		pages.insertPage(0);
		// After inserting at index 0, the page parameter's index must match the current page
		// index.
		assertEquals(pages.getCurrentPageIndex(), view.getPageParameter().getPageIndex());
		pages.previousPage();
		// Removing the current page after moving back must leave the two indexes in step.
		pages.removeCurrentPage();
		assertEquals(pages.getCurrentPageIndex(), view.getPageParameter().getPageIndex());
	}

	@Test
	public void undoTakesTheLastStrokeBackAndRedoBringsItAgain() {
		stroke(20, 50, 100, 50, 180, 50, 180, 50);
		stroke(20, 150, 100, 150, 180, 150, 180, 150);
		SVGElement second = elements().get(1);
		layer().undo();
		assertEquals(1, elements().size());
		layer().redo();
		assertEquals(2, elements().size());
		// Redo brings back the very same object, not a copy, at its former position.
		assertEquals(second, elements().get(1));
	}

	@Test
	public void padSavedAndLoadedGivesBackPagesLayersPathsColoursAndText() throws Exception {
		view.getPaint().setColor(0xff204080);
		view.setPenStyle(PenStyle.DRAW_PRESSURE);
		// The pressure pen stroke is checked after loading through its second action's pressure.
		stroke(true, 20, 50, 100, 60, 180, 50, 180, 50);
		view.drawTextAt("Note", 20, 40, 120);
		view.getLayerContainer().createLayer("Second");
		view.getPaint().setColor(0xffcc0000);
		view.setPenStyle(PenStyle.DRAW);
		stroke(30, 200, 120, 220, 120, 220);
		File file = new File(activity.getFilesDir(), "pad.hwsm");
		SVGConverter.saveAsSvg(activity, view.getPageContainer(), file.getPath(), view.getPageParameter(), false, false,
				view.getPageDecorationColor());

		// Clearing and deleting all leaves the pad empty, so every later check reads what was
		// loaded from the file.
		view.clearCanvas();
		view.deleteAll();
		assertEquals(0, elements().size());
		assertTrue(view.loadFromFile(file.getPath(), activity));
		LayerStack page = (LayerStack) view.getPageContainer().getCurrentPage();
		assertEquals(1, view.getPageContainer().size());
		assertEquals(2, page.getLayers().size());
		Layer first = (Layer) page.getLayers().get(0), second = (Layer) page.getLayers().get(1);
		assertEquals("Second", second.getName());
		// The first layer keeps its order: the pressure stroke first, then the text.
		PathShape pressed = (PathShape) first.getDrawableObjects().getChildren().get(0);
		assertEquals(0xff204080, pressed.getStrokePaint().getColor());
		assertEquals(PenStyle.DRAW_PRESSURE, pressed.getPath().getPenStyle());
		assertTrue(pressed.getPath().getActions().get(1).pressure > 0);
		assertEquals("Note", ((SVGText) first.getDrawableObjects().getChildren().get(1)).getText());
		assertEquals(0xffcc0000, ((SVGElement) second.getDrawableObjects().getChildren().get(0)).getStrokePaint().getColor());
	}

	@Test
	public void pageExportedToBitmapShowsItsStrokes() {
		view.getPaint().setColor(Color.BLUE);
		view.getPaint().setStrokeWidth(8);
		stroke(20, 50, 100, 50, 180, 50, 180, 50);
		// Renders a 200 by 100 bitmap; counting exact blue pixels uses a loose lower bound that
		// allows for edge pixels that are not pure blue, and the corner keeps the white
		// background.
		Bitmap bitmap = new BitmapExporter(view, activity, "x").renderBitmap(200, 100, false);
		int blue = 0;
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 100; y++) {
				blue += bitmap.getPixel(x, y) == Color.BLUE ? 1 : 0;
			}
		}
		assertTrue("blue pixels: " + blue, blue > 300);
		assertEquals(Color.WHITE, bitmap.getPixel(2, 2));
	}
}
