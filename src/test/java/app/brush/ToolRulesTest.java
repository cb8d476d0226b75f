/*
 * Drives the drawing tools of a test DrawView with synthetic strokes and checks what they leave:
 * the stored PathShape's actions, the elements that remain, the events reported, or pixels drawn
 * into a bitmap. Each test sets a form mode or pen style before stroking. The stylus helper adds
 * pressure and the stylus tool type to the touches. The outline helper turns a straight polyline
 * into a filled save-ready outline, whose bounds show how thick a pen style draws.
 */
package app.brush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.List;

import org.junit.Test;

import net.soldavia.scribmasterlib.DrawViewTestBase;
import net.soldavia.scribmasterlib.DrawingConstants.FormMode;
import net.soldavia.scribmasterlib.primitives.PathAction;
import net.soldavia.scribmasterlib.primitives.PathAction.PathActionType;
import net.soldavia.scribmasterlib.primitives.PenStyle;
import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.primitives.SMPath;

import shapes.PathShape;
import shapes.SVGEllipse;

/**
 * The rules under the tools: where a Bezier's handles start, what the erasers hit and cut, when the
 * pipette reports, how shapes come out under zoom and how pen styles shape the stroke outline.
 */
public class ToolRulesTest extends DrawViewTestBase {

	@Test
	public void bezierStartsAsAStraightCurveWithItsFirstHandleHalfway() {
		// Action 0 is the move to the start and action 1 is the curve. The first handle is
		// expected at (70, 50), the midpoint of (20, 40) and (120, 60). The second handle is the
		// end point, so the curve starts straight.
		view.setFormMode(FormMode.BEZIER);
		stroke(20, 40, 70, 50, 120, 60, 120, 60);
		PathAction curve = ((PathShape) elements().get(0)).getPath().getActions().get(1);
		assertEquals(70f, curve.x, 0.01f);
		assertEquals(50f, curve.y, 0.01f);
		assertEquals(120f, curve.x2, 0.01f);
		assertEquals(60f, curve.y2, 0.01f);
	}

	@Test
	public void bezierHandleDraggedInSelectionModeBendsTheCurveAndUndoStraightensIt() {
		// The curve runs from (60, 80) to (160, 100), so its first handle starts at the midpoint
		// (110, 90). The selection stroke grabs that handle and drags it down to (110, 130), and
		// the end stays at x 160.
		view.setFormMode(FormMode.BEZIER);
		stroke(60, 80, 110, 90, 160, 100, 160, 100);
		view.setFormMode(FormMode.SELECTION);
		stroke(110, 90, 110, 110, 110, 130, 110, 130);
		PathAction bent = ((PathShape) elements().get(0)).getPath().getActions().get(1);
		assertEquals(130f, bent.y, 0.01f);
		assertEquals(160f, bent.getDestX(), 0.01f);
		// Undo moves the handle back to y 90, the midpoint it started at.
		layer().undo();
		assertEquals(90f, ((PathShape) elements().get(0)).getPath().getActions().get(1).y, 0.01f);
	}

	/** A stylus stroke through (x, y, pressure) triples; the last one is repeated as the lift. */
	private void stylus(float... xyp) {
		long down = 100_000, time = down;
		// Runs one step past the last triple, so n triples send n + 1 events. For example, 12
		// values give i = 0, 3, 6, 9, 12.
		for (int i = 0; i <= xyp.length; i += 3) {
			// Clamps the index so that the extra step at i == length reuses the last triple. The
			// lift then lands where the last move was.
			int at = Math.min(i, xyp.length - 3);
			MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
			p.toolType = MotionEvent.TOOL_TYPE_STYLUS;
			MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
			c.x = xyp[at];
			c.y = xyp[at + 1];
			c.pressure = xyp[at + 2];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xyp.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// All events share the down time 100000, and each comes 16 ms after the one before.
			// The pointer has no meta or button state and precision 1.
			MotionEvent ev = MotionEvent.obtain(down, time += 16, action, 1, new MotionEvent.PointerProperties[] { p },
					new MotionEvent.PointerCoords[] { c }, 0, 0, 1, 1, 0, 0, 0, 0);
			view.dispatchTouchEvent(ev);
			ev.recycle();
		}
		idle();
	}

	@Test
	public void pressurePenScalesStylusPressureIntoItsRangeWithAFloor() {
		view.setPenStyle(PenStyle.DRAW_PRESSURE);
		stylus(20, 50, 0.5f, 60, 50, 0.9f, 100, 50, 0.55f, 140, 50, 0.05f);
		// Traced with that range: 0.9 maps to (0.9 - 0.2) / 0.7 = 1, plus 0.1 gives 1.1. 0.55 maps
		// to 0.5, giving 0.6. 0.05 lies below the range, so the floor 0.25 plus 0.1 gives 0.35.
		List<PathAction> a = ((PathShape) elements().get(0)).getPath().getActions();
		// the pressure range learnt so far is 0.2..0.9; below it the floor 0.25 holds; 0.1 is added
		assertEquals(1.1f, a.get(1).getPressure(), 0.01f);
		assertEquals(0.6f, a.get(2).getPressure(), 0.01f);
		assertEquals(0.35f, a.get(3).getPressure(), 0.01f);
	}

	@Test
	public void strokeEraserCutsTheCoveredPointsOutAndUndoJoinsThemAgain() {
		// A horizontal stroke along y 50 with a point every 20 from x 20 to 180. The eraser stroke
		// then crosses it vertically at x 100.
		stroke(20, 50, 40, 50, 60, 50, 80, 50, 100, 50, 120, 50, 140, 50, 160, 50, 180, 50, 180, 50);
		int before = ((PathShape) elements().get(0)).getPath().getActions().size();
		view.setFormMode(FormMode.OBJECT_ERASER);
		stroke(100, 20, 100, 60, 100, 90, 100, 90);

		List<PathAction> cut = ((PathShape) elements().get(0)).getPath().getActions();
		// Each MOVE_TO starts a piece, so two pieces mean one cut. No surviving point may lie
		// within 5 of x 100, so the covered point is gone.
		int pieces = 0;
		for (PathAction a : cut) {
			pieces += a.getType() == PathActionType.MOVE_TO ? 1 : 0;
			assertTrue(Math.abs(a.getDestX() - 100) > 5);
		}
		assertEquals(2, pieces);
		layer().undo();
		assertEquals(before, ((PathShape) elements().get(0)).getPath().getActions().size());
	}

	@Test
	public void areaEraserReachesAThickStrokeFromFartherThanAThinOne() {
		// Two strokes of equal length, width 1 at y 50 and width 4 at y 150. The eraser then
		// passes 12 below the middle of each.
		view.getPaint().setStrokeWidth(1);
		stroke(20, 50, 100, 50, 180, 50, 180, 50);
		view.getPaint().setStrokeWidth(4);
		stroke(20, 150, 100, 150, 180, 150, 180, 150);
		PathShape thin = (PathShape) elements().get(0);
		EraserTool eraser = new EraserTool(view, true);
		SMPath path = new SMPath();
		eraser.move(100, 62, 1, path);
		eraser.move(100, 162, 1, path);
		eraser.finish(path, null, null, new Matrix());
		// At the same 12-unit distance, only the width-4 stroke is erased, so the thin one is the
		// single element left.
		assertEquals(1, elements().size());
		assertEquals(thin, elements().get(0));
	}

	@Test
	public void pipetteReportsOnlyAColourOtherThanThePens() {
		// A 40 × 40 red page with one blue pixel at (30, 30), and a red pen, so only that pixel
		// differs from the pen colour.
		Bitmap page = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		page.eraseColor(Color.RED);
		page.setPixel(30, 30, Color.BLUE);
		view.getPaint().setColor(Color.RED);
		Tool pipette = new ToolFactory(view).createTool(FormMode.PIPETTE, 5, 5, page);
		events.clear();
		// On the pen's own colour, the move still returns true but reports nothing. At (45, 5),
		// outside the 40-pixel-wide page, the move returns false.
		assertTrue(pipette.move(5, 5, 1, new SMPath()));
		assertTrue(events.isEmpty());
		assertTrue(pipette.move(30, 30, 1, new SMPath()));
		assertFalse(pipette.move(45, 5, 1, new SMPath()));
		assertEquals("[onNewColor:" + Color.BLUE + "]", events.toString());
	}

	@Test
	public void shapesDrawnZoomedInAreStoredInPageUnits() {
		Matrix zoom = new Matrix();
		zoom.setScale(2, 2);
		view.setZoomMatrix(zoom);
		view.getPaint().setStrokeWidth(4);
		view.setFormMode(FormMode.OVAL);
		stroke(40, 40, 90, 70, 140, 100, 140, 100);
		SVGEllipse oval = (SVGEllipse) elements().get(0);
		// At scale 2, the screen drag from (40, 40) to (140, 100) becomes (20, 20, 70, 50), each
		// coordinate halved. The stroke width of 4 is kept unchanged.
		assertEquals(new RectF(20, 20, 70, 50), oval.getRect());
		assertEquals(4f, oval.getStrokePaint().getStrokeWidth(), 0.01f);
	}

	@Test
	public void fillModeClosesTheStrokeAndFillsItInThePenColour() {
		view.getPaint().setColor(Color.GREEN);
		view.setFillEnabled(true);
		stroke(20, 20, 100, 20, 60, 80, 60, 80);
		PathShape shape = (PathShape) elements().get(0);
		assertEquals(Color.GREEN, shape.getFillPaint().getColor());
		List<PathAction> actions = shape.getPath().getActions();
		assertEquals(PathActionType.CLOSE, actions.get(actions.size() - 1).getType());
	}

	@Test
	public void artPenPieceLeftByACutStartsAtThePensWidth() {
		SMPath path = new SMPath(PenStyle.DRAW_ART);
		path.moveTo(20, 50);
		path.lineTo(60, 50, 1);
		path.lineTo(120, 50, 1);
		path.lineTo(160, 50, 1);
		// as the stroke eraser leaves a cut: the first point after it starts a new piece
		path.getActions().get(2).setType(PathActionType.MOVE_TO);
		PathShape shape = new PathShape();
		SMPaint paint = new SMPaint();
		paint.setStrokeWidth(8);
		paint.setPenStyle(PenStyle.DRAW_ART);
		shape.setStrokePaint(paint);
		shape.setPath(path);
		// Renders the cut path at pen width 8 and counts, per pixel column, the rows with any
		// alpha. No column may exceed 8, so the piece after the cut starts no wider than the pen.
		Bitmap page = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		shape.draw(new Canvas(page), true, false);
		for (int x = 0; x < 200; x++) {
			int height = 0;
			for (int y = 0; y < 100; y++) {
				height += Color.alpha(page.getPixel(x, y)) > 0 ? 1 : 0;
			}
			assertTrue("column " + x + ": " + height, height <= 8);
		}
		// Drawing leaves the stored pressure of that piece's first point at 1.
		assertEquals(1f, path.getActions().get(2).getPressure(), 0);
	}

	/**
	 * Builds a path of the given style with one pressure for every segment, at width 20. It
	 * returns the bounds of the save-ready form, which must be a filled outline. A horizontal
	 * line's height, or a vertical line's width, is the drawn thickness.
	 */
	private static RectF outline(PenStyle style, float pressure, float... xy) {
		SMPath path = new SMPath(style);
		path.moveTo(xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			path.lineTo(xy[i], xy[i + 1], pressure);
		}
		SMPaint paint = new SMPaint();
		paint.setStrokeWidth(20);
		RectF bounds = new RectF();
		SMPath out = path.getSaveReadyPath(paint, 1, true);
		assertTrue(out.isFilledFormExportPath());
		out.computeBounds(bounds);
		return bounds;
	}

	@Test
	public void pressurePenOutlineWidensWithPressure() {
		float strong = outline(PenStyle.DRAW_PRESSURE, 1f, 0, 0, 50, 0, 100, 0, 150, 0).height();
		float weak = outline(PenStyle.DRAW_PRESSURE, 0.25f, 0, 0, 50, 0, 100, 0, 150, 0).height();
		assertTrue(strong + " vs " + weak, strong > 2 * weak);
	}

	@Test
	public void calligraphyNibDrawsDownStrokesWiderThanSideStrokes() {
		// Compares the two directions at pressure 1: the vertical stroke's width against the
		// horizontal stroke's height.
		float side = outline(PenStyle.DRAW_ART2, 1f, 0, 0, 50, 0, 100, 0, 150, 0).height();
		float down = outline(PenStyle.DRAW_ART2, 1f, 0, 0, 0, 50, 0, 100, 0, 150).width();
		assertTrue(down + " vs " + side, down > 2 * side);
	}
}
