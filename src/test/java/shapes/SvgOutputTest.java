/*
 * Checks round trips between the shapes and SVG text. Shapes appended to the active layer of the
 * base class's DrawView are saved through SVGConverter as a pad file or an export, then parsed
 * back with PageParameterReader, and the first group of the last page is compared with what was
 * drawn. A pad keeps pressure, colours with alpha, transforms and an ellipse, and stores images in
 * side files. An export uses Inkscape layers, writes pressure strokes as filled outlines and
 * embeds images.
 */
package shapes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import converter.SVGConverter;
import net.soldavia.scribmasterlib.DrawViewTestBase;
import net.soldavia.scribmasterlib.ImageCache;
import net.soldavia.scribmasterlib.primitives.PathAction;
import net.soldavia.scribmasterlib.primitives.PenStyle;
import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.primitives.SMPath;
import net.soldavia.scribmasterlib.svglib.tree.SVGGroup;
import parser.PageParameterReader;

/**
 * What the shapes write into a pad file or an export, read back by the document parser.
 */
public class SvgOutputTest extends DrawViewTestBase {

	/**
	 * Three actions, a move and two lines with pressure, drawn in a half-transparent colour.
	 * postTranslate applies after the rotation, so (40, 0) lands near (34.64 + 15, 20 + 25) =
	 * (49.64, 45).
	 */
	private PathShape pressurePath() {
		SMPath path = new SMPath(PenStyle.DRAW_PRESSURE);
		path.moveTo(0, 0);
		path.lineTo(40, 0, 0.8f);
		path.lineTo(80, 10, 0.3f);
		PathShape shape = new PathShape();
		SMPaint paint = new SMPaint();
		paint.setColor(0x80204080);
		paint.setStrokeWidth(3);
		paint.setPenStyle(PenStyle.DRAW_PRESSURE);
		shape.setStrokePaint(paint);
		shape.setPath(path);
		shape.getTransform().setRotate(30);
		shape.getTransform().postTranslate(15, 25);
		layer().appendNode(shape);
		return shape;
	}

	private SVGImage image(Bitmap bitmap) {
		SVGImage image = new SVGImage();
		ImageCache.getInstance(activity).attachBitmap(image, bitmap);
		image.getTransform().setTranslate(30, 40);
		layer().appendNode(image);
		return image;
	}

	/**
	 * The layer's children come back in the order they were appended. The layer is taken to be the
	 * first child of the last page.
	 */
	private List<?> save(boolean export) throws Exception {
		File file = new File(activity.getFilesDir(), export ? "export.svg" : "pad.hwsm");
		SVGConverter.saveAsSvg(activity, view.getPageContainer(), file.getPath(), view.getPageParameter(), true, export,
				view.getPageDecorationColor());
		PageGroup doc = PageParameterReader.parse(new FileInputStream(file), ImageCache.getInstance(activity));
		SVGGroup page = (SVGGroup) doc.getChildren().getLast();
		return ((SVGGroup) page.getChildren().get(0)).getChildren();
	}

	private static float[] values(Matrix m) {
		float[] v = new float[9];
		m.getValues(v);
		return v;
	}

	@Test
	public void padKeepsColourAlphaTransformPressurePenStyleEllipseAndImage() throws Exception {
		PathShape path = pressurePath();
		SVGEllipse ellipse = new SVGEllipse("e");
		ellipse.setRect(new RectF(10, 20, 50, 40));
		SMPaint fill = new SMPaint();
		fill.setColor(0x6600ff00);
		ellipse.setFillPaint(fill);
		Matrix turn = new Matrix();
		turn.setRotate(45, 30, 30);
		// The turn is about (30, 30), which is the ellipse's centre. The checks below expect the
		// rect back unchanged and the turn held in the transform.
		ellipse.applyTransform(turn, false);
		layer().appendNode(ellipse);
		image(Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888));

		List<?> back = save(false);

		PathShape p = (PathShape) back.get(0);
		assertEquals(0x80204080, p.getStrokePaint().getColor());
		assertEquals(PenStyle.DRAW_PRESSURE, p.getPath().getPenStyle());
		assertEquals(0.3f, p.getPath().getActions().get(2).getPressure(), 1e-4f);
		assertEquals(p.getPath().getActions().size(), path.getPath().getActions().size());
		// Matrices pass through text, so they are compared with a tolerance rather than exactly.
		assertArrayEquals(values(path.getTransform()), values(p.getTransform()), 1e-4f);
		SVGEllipse e = (SVGEllipse) back.get(1);
		assertEquals(new RectF(10, 20, 50, 40), e.getRect());
		assertArrayEquals(values(turn), values(e.getTransform()), 1e-4f);
		assertEquals(0x6600ff00, e.getFillPaint().getColor());
		assertNull(e.getStrokePaint());
		// a pad keeps its images in side files, named by the href
		SVGImage i = (SVGImage) back.get(2);
		// The href is a file path that the side bitmap can be read from.
		Bitmap side = BitmapFactory.decodeStream(new FileInputStream(i.getHref()));
		assertEquals(7, side.getWidth());
		assertEquals(40f, values(i.getTransform())[Matrix.MTRANS_Y], 0);
	}

	@Test
	public void exportEmbedsImagesAndWritesPressureStrokesAsFilledOutlines() throws Exception {
		pressurePath();
		Bitmap red = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		image(red);

		// The file that saveAsSvg returns is read as raw text so the layer markup itself can be
		// checked.
		String text = new String(Files.readAllBytes(
				new File(SVGConverter.saveAsSvg(activity, view.getPageContainer(),
						new File(activity.getFilesDir(), "e.svg").getPath(), view.getPageParameter(), true, true,
						view.getPageDecorationColor()).getPath()).toPath()));
		assertTrue(text.contains("inkscape:groupmode=\"layer\""));
		assertFalse(text.contains("scribmaster:groupmode"));

		List<?> back = save(true);
		PathShape outline = (PathShape) back.get(0);
		// A pressure stroke comes back with no stroke paint, and its outline is filled in the
		// stroke colour, alpha included.
		assertNull(outline.getStrokePaint());
		assertEquals(0x80204080, outline.getFillPaint().getColor());
		SVGImage i = (SVGImage) back.get(1);
		assertEquals(6, i.getBitmap().getWidth());
		// (3, 2) lies inside the 6 x 4 bitmap, so red here shows that the pixels survived
		// embedding.
		assertEquals(Color.RED, i.getBitmap().getPixel(3, 2));
	}

	@Test
	public void aDrawingWithRelativePathCommandsAndALayerAfterAPlainPathLoadsEachPathOnce() throws Exception {
		// The relative commands move from (10, 20) through h, v, c, s, q and t to (40, 25). z
		// returns to (10, 20), so the final l 1 1 must end at (11, 21).
		String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"800\" height=\"600\">"
				+ "<path d=\"m 10 20 l 5 0 h 5 v 5 c 0 5 5 5 5 0 s 5 -5 5 0 q 5 5 5 0 t 5 0 z l 1 1\" stroke=\"black\" fill=\"none\"/>"
				+ "<g inkscape:groupmode=\"layer\"><path d=\"M 0 0 L 10 10\" stroke=\"black\"/></g></svg>";
		PageGroup doc = PageParameterReader.parse(new ByteArrayInputStream(svg.getBytes()), ImageCache.getInstance(activity));
		doc.createPages(activity, view.getPageContainer());
		// Two elements: the plain path and the path inside the layer group, each read once.
		assertEquals(2, elements().size());
		List<PathAction> actions = ((PathShape) elements().get(0)).getPath().getActions();
		PathAction end = actions.get(actions.size() - 1);
		assertEquals(11, end.getDestX(), 0.01f);
		assertEquals(21, end.getDestY(), 0.01f);
	}
}
