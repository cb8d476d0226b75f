package converter;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.soldavia.scribmasterlib.page.Layer;
import net.soldavia.scribmasterlib.page.LayerStack;
import net.soldavia.scribmasterlib.page.PageContainer;
import net.soldavia.scribmasterlib.page.PageGrid;
import net.soldavia.scribmasterlib.page.PageParameter;
import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.svglib.tree.SVGGroup;

import org.xmlpull.v1.XmlSerializer;

import shapes.SVGGradient;

/**
 * SVG string helpers and the writer of a whole pad document.
 * <p>
 * Document: the root svg element carries the page parameters as scribmaster:* attributes
 * (pagesize, pagetype, orientation, pagewidth, pageheight in mm, pagenumber, gridenabled, title,
 * label, created and modified in epoch milliseconds), width and height in pixels for sized pages,
 * and one scribmaster:property element (name, value) per page property. Then come the gradient
 * definitions, and one group per page (scribmaster:groupmode="page", transform = the page matrix)
 * holding one group per layer (id = layer name).
 */
public class SVGConverter {

	public static final String NS_SCRIBMASTER = "http://www.soldavia.net/scribmaster";

	/** 0xff336699 gives "#336699"; the alpha is written separately as an opacity. */
	public static String colorToString(int color) {
		return String.format("#%06x", color & 0xffffff);
	}

	/** The SVG transform matrix(a,b,c,d,e,f) of an Android matrix. */
	public static String matrixToString(Matrix matrix) {
		float[] v = new float[9];
		matrix.getValues(v);
		return "matrix(" + v[Matrix.MSCALE_X] + "," + v[Matrix.MSKEW_Y] + "," + v[Matrix.MSKEW_X] + ","
				+ v[Matrix.MSCALE_Y] + "," + v[Matrix.MTRANS_X] + "," + v[Matrix.MTRANS_Y] + ")";
	}

	/**
	 * Writes every page of the container to fileName. A pad (export false) keeps its images in
	 * side files and marks pages and layers the scribmaster way. An export for other programs
	 * embeds the images as base64, marks layers the Inkscape way and, with pageDecoration, draws
	 * the page lines with the decoration paint.
	 */
	public static File saveAsSvg(Context context, PageContainer pages, String fileName, PageParameter parameter,
			boolean pageDecoration, boolean export, Paint decorationPaint) throws IOException {
		File file = new File(fileName);
		FileOutputStream os = new FileOutputStream(file);
		try {
			XmlSerializer out = Xml.newSerializer();
			out.setOutput(os, "UTF-8");
			out.startDocument("UTF-8", false);
			out.startTag("", "svg");
			out.attribute("", "xmlns", "http://www.w3.org/2000/svg");
			out.attribute("", "xmlns:xlink", "http://www.w3.org/1999/xlink");
			out.attribute("", "xmlns:inkscape", "http://www.inkscape.org/namespaces/inkscape");
			out.attribute("", "xmlns:scribmaster", NS_SCRIBMASTER);
			out.attribute("", "version", "1.1");
			if (parameter != null) {
				writePageParameter(out, parameter);
			}
			for (Iterator it = pages.iterator(); it.hasNext();) {
				for (Object l : ((LayerStack) it.next()).getLayers()) {
					List gradients = ((Layer) l).getDrawableObjects().collectGradients();
					if (gradients.isEmpty()) continue;
					out.startTag("", "defs");
					for (Object g : gradients) {
						((SVGGradient) g).writeSvg(out, export);
					}
					out.endTag("", "defs");
				}
			}
			if (export && pageDecoration && parameter != null && decorationPaint != null) {
				SMPaint gridPaint = new SMPaint();
				gridPaint.setColor(decorationPaint.getColor());
				gridPaint.setStrokeWidth(decorationPaint.getStrokeWidth());
				new PageGrid(parameter).buildGridGroup(gridPaint, pages.getBounds()).serialize(out, export);
			}
			for (Iterator it = pages.iterator(); it.hasNext();) {
				LayerStack page = (LayerStack) it.next();
				SVGGroup pageGroup = new SVGGroup(null);
				pageGroup.setGroupType(SVGGroup.GroupType.PAGE);
				pageGroup.setTransform(new Matrix(page.getMatrix()));
				for (Object l : page.getLayers()) {
					Layer layer = (Layer) l;
					SVGGroup group = layer.getDrawableObjects();
					group.setTimestamp(layer.getName());
					group.setVisible(layer.isVisible());
					group.exportImages(context, fileName, export);
					pageGroup.addNode(group);
				}
				pageGroup.serialize(out, export);
			}
			out.endTag("", "svg");
			out.endDocument();
		} finally {
			os.close();
		}
		return file;
	}

	private static void writePageParameter(XmlSerializer out, PageParameter p) throws IOException {
		if (p.getSize() != null && p.getSize() != PageParameter.PageSize.ENDLESS) {
			out.attribute("", "width", Float.toString(p.getOrientedWidth() * p.getZoom()));
			out.attribute("", "height", Float.toString(p.getOrientedHeight() * p.getZoom()));
		}
		if (p.getSize() != null) out.attribute("", "scribmaster:pagesize", p.getSize().toString());
		out.attribute("", "scribmaster:pagetype", p.getType().toString());
		out.attribute("", "scribmaster:orientation", p.getOrientation().toString());
		out.attribute("", "scribmaster:pagewidth", Float.toString(p.getOrientation() == PageParameter.Orientation.VERTICAL ? p.getOrientedWidth() : p.getOrientedHeight()));
		out.attribute("", "scribmaster:pageheight", Float.toString(p.getOrientation() == PageParameter.Orientation.VERTICAL ? p.getOrientedHeight() : p.getOrientedWidth()));
		out.attribute("", "scribmaster:pagenumber", Integer.toString(p.getPageNumber()));
		out.attribute("", "scribmaster:gridenabled", Boolean.toString(p.isGridEnabled()));
		if (p.getTitle() != null) out.attribute("", "scribmaster:title", p.getTitle());
		if (p.getLabel() != null) out.attribute("", "scribmaster:label", p.getLabel());
		long now = Calendar.getInstance().getTimeInMillis();
		out.attribute("", "scribmaster:created", Long.toString(p.getCreationDate() != null ? p.getCreationDate().getTime() : now));
		out.attribute("", "scribmaster:modified", Long.toString(now));
		for (Object o : p.getProperties().entrySet()) {
			Map.Entry e = (Map.Entry) o;
			out.startTag("", "scribmaster:property");
			out.attribute("", "name", String.valueOf(e.getKey()));
			out.attribute("", "value", String.valueOf(e.getValue()));
			out.endTag("", "scribmaster:property");
		}
	}
}
