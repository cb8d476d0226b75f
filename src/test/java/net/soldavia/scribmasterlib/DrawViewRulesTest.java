/*
 * JUnit tests of rules the DrawView keeps, using the same base-class view and helpers as the tool
 * tests. Most tests draw horizontal strokes with line() and then check undo granularity, the
 * discarding of redo after a new change, the wider erase pen, text inserted next to a selection,
 * and a fill that would change nothing. A save-and-load round trip checks colour alpha, image and
 * text transforms, image pixels and bounds, and page size, type, title and background. Two further
 * tests check a single PathAction and a single SVGImage directly: a circle keeping its radius
 * under rotation, and a hidden image being drawn only when forced.
 */
package net.soldavia.scribmasterlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.File;
import java.util.List;

import org.junit.Test;

import converter.SVGConverter;

import net.soldavia.scribmasterlib.DrawingConstants.FormMode;
import net.soldavia.scribmasterlib.page.PageParameter;
import net.soldavia.scribmasterlib.primitives.PathAction;
import net.soldavia.scribmasterlib.primitives.PenStyle;
import net.soldavia.scribmasterlib.svglib.tree.SVGText;

import shapes.PathShape;
import shapes.SVGElement;
import shapes.SVGImage;

public class DrawViewRulesTest extends DrawViewTestBase {

	private void line(float y) {
		// A horizontal stroke from x 40 to 180 in 20 px steps at height y, with the last point
		// repeated.
		stroke(40, y, 60, y, 80, y, 100, y, 120, y, 140, y, 160, y, 180, y, 180, y);
	}

	@Test
	public void draggingASelectionIsOneUndoStep() {
		line(50);
		view.setFormMode(FormMode.SELECTION);
		// The selection drag passes (10,30), (100,80) and (200,90), which selects the stroke at y
		// 50.
		stroke(10, 30, 100, 80, 200, 90, 200, 90);
		frame();
		SVGElement selected = elements().get(0);
		assertTrue(view.getLayerContainer().containsObject(selected));
		RectF before = selected.getBounds();
		// Dragging from inside the selection moves the stroke down by about 30 px; the first undo
		// restores its bounds exactly and the second removes the stroke, so the move counted as a
		// single step.
		stroke(100, 50, 110, 60, 120, 70, 130, 80, 130, 80);
		assertTrue(selected.getBounds().centerY() > before.centerY() + 10);
		layer().undo();
		assertEquals(before, selected.getBounds());
		layer().undo();
		assertEquals(0, elements().size());
	}

	@Test
	public void rotationStepsMergeIntoOneUndoStep() {
		line(50);
		// Adding the stroke to the layer container selects it before it is rotated.
		view.getLayerContainer().addObject(elements().get(0));
		RectF before = elements().get(0).getBounds();
		// Two rotation calls; a single undo restores the centre and height within half a pixel and
		// keeps the one element.
		view.rotateSelection(30);
		view.rotateSelection(60);
		assertTrue(elements().get(0).getBounds().height() > 100);
		layer().undo();
		RectF after = elements().get(0).getBounds();
		assertEquals(before.centerY(), after.centerY(), 0.5f);
		assertEquals(before.height(), after.height(), 0.5f);
		assertEquals(1, elements().size());
	}

	@Test
	public void erasePenIsWiderOnlyWhileItIsChosen() {
		view.getPaint().setStrokeWidth(4);
		view.setPenStyle(PenStyle.ERASE);
		// Choosing ERASE makes a 4 px paint 12 px, and switching back to DRAW restores 4 px for
		// the next stroke.
		assertEquals(12f, view.getPaint().getStrokeWidth(), 0.01f);
		view.setPenStyle(PenStyle.DRAW);
		line(50);
		assertEquals(4f, elements().get(0).getStrokePaint().getStrokeWidth(), 0.01f);
	}

	@Test
	public void aNewChangeDropsWhatCouldBeRedone() {
		line(50);
		line(100);
		layer().undo();
		line(150);
		// After undoing the second line and drawing the third, redo has nothing left and returns
		// null, leaving the lines at 50 and 150.
		assertEquals(null, layer().redo());
		assertEquals(2, elements().size());
	}

	@Test
	public void insertedTextKeepsTheSelectedStrokesAndIsOneUndoStep() {
		line(50);
		view.getLayerContainer().addObject(elements().get(0));
		// The text is added while the stroke is selected; undo removes only the text and keeps the
		// stroke.
		view.drawTextAt("Hi", 20, 40, 120);
		assertEquals(2, elements().size());
		layer().undo();
		assertEquals(1, elements().size());
		assertTrue(elements().get(0) instanceof PathShape);
	}

	@Test
	public void fillWithTheColourAlreadyThereAddsNothing() throws Exception {
		view.setFormMode(FormMode.FILL);
		view.getPaint().setColor(Color.WHITE);
		// Filling white onto a white background: the task completes without adding an element.
		view.setCanvasBackgroundColor(Color.WHITE, true);
		stroke(110, 110, 110, 110);
		view.manipulationController.floodFillTask.get();
		idle();
		assertEquals(0, elements().size());
	}

	@Test
	public void saveAndLoadKeepColoursTransformsImagesAndPageSettings() throws Exception {
		view.getPageParameter().setSize(PageParameter.PageSize.A4);
		view.getPageParameter().setType(PageParameter.PageType.RULED);
		view.getPageParameter().setTitle("Trip");
		view.setCanvasBackgroundColor(0xffffeecc, false);
		// Half-transparent colour, so the test can check that alpha survives the file.
		view.getPaint().setColor(0x80112233);
		line(50);
		Bitmap picture = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.MAGENTA);
		// Setting a background bitmap adds an SVGImage after the first line once idle has run.
		view.setBackgroundBitmap(picture);
		idle();
		SVGImage image = (SVGImage) elements().get(1);
		Matrix moved = new Matrix();
		moved.setTranslate(70, 90);
		// Translate by (70,90), then scale by 2, so the 20 by 10 picture covers (70,90)-(110,110),
		// the bounds expected after loading.
		moved.preScale(2, 2);
		image.setTransform(moved);
		view.drawTextAt("T", 20, 40, 120);
		SVGText text = (SVGText) elements().get(2);
		// Rotates the text's transform in place, so the saved file must carry that change.
		text.getTransform().setRotate(45);

		File file = new File(activity.getFilesDir(), "trip.hwsm");
		SVGConverter.saveAsSvg(activity, view.getPageContainer(), file.getPath(), view.getPageParameter(), false, false,
				view.getPageDecorationColor());
		view.deleteAll();
		assertTrue(view.loadFromFile(file.getPath(), activity));

		List<SVGElement> loaded = elements();
		assertEquals(0x80112233, loaded.get(0).getStrokePaint().getColor());
		assertEquals(moved, loaded.get(1).getTransform());
		assertEquals(Color.MAGENTA, ((SVGImage) loaded.get(1)).getBitmap().getPixel(5, 5));
		assertEquals(new RectF(70, 90, 110, 110), loaded.get(1).getBounds());
		assertEquals(text.getTransform(), loaded.get(2).getTransform());
		PageParameter p = view.getPageParameter();
		assertEquals(PageParameter.PageSize.A4, p.getSize());
		assertEquals(PageParameter.PageType.RULED, p.getType());
		assertEquals("Trip", p.getTitle());
		assertEquals(0xffffeecc, view.getCanvasBackgroundColor());
		// After loading, the new and old page sizes agree.
		assertEquals(p.getNewSize(), p.getOldSize(), 0.01f);
	}

	@Test
	public void aQuarterTurnKeepsACircleItsRadius() {
		// A circle action at (50,50) with radius 10; a 90 degree rotation must keep the radius
		// within 0.001.
		PathAction circle = new PathAction(50, 50, 10);
		Matrix turn = new Matrix();
		turn.setRotate(90);
		circle.transform(turn);
		assertEquals(10, circle.getRadius(), 1e-3f);
	}

	@Test
	public void aHiddenImageIsDrawnOnlyWhenForced() {
		Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.MAGENTA);
		SVGImage image = new SVGImage();
		ImageCache.getInstance(activity).attachBitmap(image, picture);
		Bitmap target = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// Hidden, the image leaves the target transparent when drawn unforced, and paints magenta
		// only when the second argument is true.
		image.setVisible(false);
		image.draw(new Canvas(target), false, false);
		assertEquals(Color.TRANSPARENT, target.getPixel(2, 2));
		image.draw(new Canvas(target), true, false);
		assertEquals(Color.MAGENTA, target.getPixel(2, 2));
	}
}
