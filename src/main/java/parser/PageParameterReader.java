/*
 * Reads an SVG stream with one pull parser that the constructor leaves on the root svg start tag.
 * Every attribute lookup reads the tag the parser is on. parse therefore reads the root's page
 * parameters and size first, stores the parameters in a field, and then walks the element tree.
 * readChildren recurses into groups and hands paths, ellipses, texts and images to their readers.
 * Each reader builds a shape and its paints from presentation attributes, style strings and
 * transform lists.
 */
package parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Base64;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import net.soldavia.scribmasterlib.ImageCache;
import net.soldavia.scribmasterlib.page.PageParameter;
import net.soldavia.scribmasterlib.primitives.PathAction;
import net.soldavia.scribmasterlib.primitives.PenStyle;
import net.soldavia.scribmasterlib.primitives.SMPaint;
import net.soldavia.scribmasterlib.primitives.SMPath;
import net.soldavia.scribmasterlib.svglib.SVGParseException;
import net.soldavia.scribmasterlib.svglib.tree.SVGGroup;
import net.soldavia.scribmasterlib.svglib.tree.SVGText;

import shapes.PageGroup;
import shapes.PathShape;
import shapes.SVGElement;
import shapes.SVGEllipse;
import shapes.SVGImage;

/**
 * Reads a pad document (the SVG that converter.SVGConverter.saveAsSvg writes): the page parameters
 * from the root element, and the page and layer groups with their paths, ellipses, texts and
 * images.
 */
public class PageParameterReader {
	/**
	 * Matches either one command letter or a signed number with optional fraction and exponent, so
	 * "M10-5.5e1" splits into "M", "10" and "-5.5e1".
	 */
	private static final Pattern TOKEN = Pattern.compile("[A-Za-z]|[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");
	/**
	 * The number part of TOKEN alone. It is used for pressure lists, dash arrays, transform
	 * arguments and the leading number of an attribute.
	 */
	private static final Pattern NUMBER = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

	private final XmlPullParser parser;
	private final ImageCache imageCache;
	/**
	 * Set by parse before readChildren runs. It is null when the root has no scribmaster:pagesize,
	 * and then property elements are ignored.
	 */
	private PageParameter parameter;

	private PageParameterReader(InputStream in, ImageCache imageCache) throws XmlPullParserException, IOException {
		this.parser = Xml.newPullParser();
		this.imageCache = imageCache;
		// Prefixed names (scribmaster:..., xlink:href) are read as written.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(in, null);
		// Skips the prolog (declaration, comments, whitespace) up to the first start tag, so attr
		// afterwards reads the root element's attributes.
		while (parser.next() != XmlPullParser.START_TAG) {
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new SVGParseException("empty document");
			}
		}
		if (!"svg".equals(parser.getName())) {
			throw new SVGParseException("not an SVG document: " + parser.getName());
		}
	}

	/**
	 * The whole document. Its page parameters are null for an SVG that has none; then pixelWidth and
	 * pixelHeight hold its pixel size and sized tells whether it has one.
	 */
	public static PageGroup parse(InputStream in, ImageCache imageCache) throws XmlPullParserException, IOException {
		PageParameterReader reader = new PageParameterReader(in, imageCache);
		PageGroup root = new PageGroup();
		root.setVisible(true);
		// Must run while the parser is still on the root tag, and before readChildren, which needs
		// the field for property elements.
		reader.parameter = reader.readParameter();
		root.setPageParameter(reader.parameter);
		// A missing or non-numeric size gives 0, which leaves the root unsized.
		float width = number(reader.attr("width"), 0);
		float height = number(reader.attr("height"), 0);
		root.setPixelWidth(width);
		root.setPixelHeight(height);
		root.setSized(width > 0 && height > 0);
		// The page colour is kept in the page number; the root's fill carries it to the view.
		if (reader.parameter != null) {
			root.setFillColor(reader.parameter.getPageNumber());
		} else if (reader.attr("fill") != null) {
			root.setFillColor(color(reader.attr("fill")));
		}
		// Consumes events up to the root's own end tag or the end of the document.
		reader.readChildren(root);
		return root;
	}

	/**
	 * Only the root element is read: size, page type, orientation, title, label and dates. Null
	 * when the document carries no page parameters.
	 */
	public static PageParameter readPageParameter(InputStream in) throws XmlPullParserException, IOException {
		// Needs no image cache: the parser never moves past the root tag.
		return new PageParameterReader(in, null).readParameter();
	}

	private String attr(String name) {
		return parser.getAttributeValue(null, name);
	}

	private PageParameter readParameter() {
		String size = attr("scribmaster:pagesize");
		if (size == null) {
			return null;
		}
		PageParameter p = PageParameter.create(PageParameter.PageSize.fromName(size));
		if (p.getSize() == PageParameter.PageSize.CUSTOM) {
			// A missing custom width or height reads as 0.
			p.setDimensions(number(attr("scribmaster:pagewidth"), 0), number(attr("scribmaster:pageheight"), 0));
		}
		if (attr("scribmaster:pagetype") != null) {
			p.setType(PageParameter.PageType.fromName(attr("scribmaster:pagetype")));
		}
		if (attr("scribmaster:orientation") != null) {
			p.setOrientation(PageParameter.Orientation.fromName(attr("scribmaster:orientation")));
		}
		// The value is truncated to an int, so "3.7" gives 3.
		p.setPageNumber((int) number(attr("scribmaster:pagenumber"), 0));
		// Gives false when the attribute is missing or anything other than "true" in any case.
		p.setGridEnabled(Boolean.parseBoolean(attr("scribmaster:gridenabled")));
		p.setTitle(attr("scribmaster:title"));
		p.setLabel(attr("scribmaster:label"));
		if (attr("scribmaster:created") != null) {
			// Holds milliseconds since the epoch; a non-numeric value throws NumberFormatException
			// out of the reader.
			p.setCreationDate(new Date(Long.parseLong(attr("scribmaster:created"))));
		}
		if (attr("scribmaster:modified") != null) {
			p.setModificationDate(new Date(Long.parseLong(attr("scribmaster:modified"))));
		}
		// The pixel width of a sized page gives the pixels per millimetre it was saved with.
		float width = number(attr("width"), 0);
		// Pages without a finite, positive oriented width keep their default offset; for example,
		// 2480 pixels over 210 gives about 11.81.
		if (width > 0 && p.getOrientedWidth() != Float.MAX_VALUE && p.getOrientedWidth() > 0) {
			p.setOffset(width / p.getOrientedWidth());
		}
		return p;
	}

	private void readChildren(SVGGroup group) throws XmlPullParserException, IOException {
		// An end tag reports the same depth as its start tag, so this depth marks where the
		// group's own content ends.
		int depth = parser.getDepth();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.END_DOCUMENT || (event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
				return;
			}
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			SVGElement element = null;
			// Groups and texts read up to their own end tag themselves, so they go straight on to
			// the next event.
			if ("g".equals(name)) {
				SVGGroup child = readGroup();
				readChildren(child);
				group.addNode(child);
				continue;
			} else if ("text".equals(name)) {
				group.addNode(readText());
				continue;
			} else if ("path".equals(name)) {
				element = readPath();
			} else if ("ellipse".equals(name)) {
				element = readEllipse();
			} else if ("image".equals(name)) {
				element = readImage();
			} else if ("scribmaster:property".equals(name) && parameter != null) {
				parameter.setProperty(attr("name"), attr("value"));
			}
			if (element != null) {
				element.setVisible(true);
				group.addNode(element);
			}
			// Moves to this element's end tag, so nested content such as a title inside a path is
			// not read as a child of the group.
			skip();
		}
	}

	/**
	 * Moves past the end tag of the element whose start tag is current.
	 */
	private void skip() throws XmlPullParserException, IOException {
		// On the start tag this depth equals that of its end tag, so the loop stops exactly on the
		// matching end tag.
		int depth = parser.getDepth();
		while (parser.getEventType() != XmlPullParser.END_DOCUMENT
				&& !(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			parser.next();
		}
	}

	private SVGGroup readGroup() {
		SVGGroup group = new SVGGroup(attr("id"));
		String mode = attr("scribmaster:groupmode");
		// scribmaster:groupmode is checked first; an inkscape layer mode also counts, and any
		// other group keeps the type SVGGroup gives it.
		if ("page".equals(mode)) {
			group.setGroupType(SVGGroup.GroupType.PAGE);
		} else if ("layer".equals(mode) || "layer".equals(attr("inkscape:groupmode"))) {
			group.setGroupType(SVGGroup.GroupType.LAYER);
		}
		group.setTransform(matrix(attr("transform")));
		Map<String, String> style = style(attr("style"));
		if (style.get("opacity") != null) {
			// Opacity 0..1 becomes 0..255, for example 0.5 gives 128.
			group.setOpacity(Math.round(number(style.get("opacity"), 1) * 255));
		}
		if (attr("fill") != null) {
			group.setFillColor(color(attr("fill")));
		}
		// Only the exact value "false" hides the group; a missing attribute leaves it visible.
		group.setVisible(!"false".equals(attr("scribmaster:visible")));
		return group;
	}

	private PathShape readPath() {
		PenStyle penStyle = attr("scribmaster:penstyle") != null ? PenStyle.fromString(attr("scribmaster:penstyle")) : PenStyle.DRAW;
		SMPath path = new SMPath(penStyle);
		float x = 0, y = 0;
		List<String> tokens = new ArrayList<>();
		Matcher m = TOKEN.matcher(attr("d") == null ? "" : attr("d"));
		while (m.find()) {
			tokens.add(m.group());
		}
		// command persists, so bare numbers repeat the last command. previous holds the last
		// command after conversion to absolute, for S and T reflection.
		char command = 'M', previous = 'M';
		float startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
		for (int i = 0; i < tokens.size();) {
			if (Character.isLetter(tokens.get(i).charAt(0))) {
				command = tokens.get(i++).charAt(0);
			}
			char upper = Character.toUpperCase(command);
			// Argument counts: A 7, C 6, Q and S 4, Z none, H and V 1, and 2 for M, L and T.
			float[] v = new float[upper == 'A' ? 7 : upper == 'C' ? 6 : upper == 'Q' || upper == 'S' ? 4 : upper == 'Z' ? 0 : upper == 'H' || upper == 'V' ? 1 : 2];
			// Arguments missing at the end of the data stay 0. A letter in an argument slot makes
			// Float.parseFloat throw.
			for (int k = 0; k < v.length && i < tokens.size(); k++) {
				v[k] = Float.parseFloat(tokens.get(i++));
				// Lower case means relative, so the current point is added. For arcs only the end
				// point (indices 5 and 6) is shifted; the radii, rotation and flags are not. For
				// example, "l 3 4" at (10,20) goes to (13,24).
				if (command != upper && (upper != 'A' || k >= 5)) {
					boolean isY = upper == 'V' || (upper == 'A' ? k == 6 : upper != 'H' && k % 2 == 1);
					v[k] += isY ? y : x;
				}
			}
			// H and V become L, with the unchanged coordinate taken from the current point.
			if (upper == 'H') {
				v = new float[] { v[0], y };
				upper = 'L';
			} else if (upper == 'V') {
				v = new float[] { x, v[0] };
				upper = 'L';
			} else if (upper == 'S' || upper == 'T') {
				// The first control point mirrors the last one only after a C (for S) or a Q (for
				// T); otherwise it is the current point. For example, control (4,6) at (10,10)
				// gives (16,14).
				boolean reflect = previous == (upper == 'S' ? 'C' : 'Q');
				float cx = reflect ? 2 * x - ctrlX : x, cy = reflect ? 2 * y - ctrlY : y;
				v = upper == 'S' ? new float[] { cx, cy, v[0], v[1], v[2], v[3] } : new float[] { cx, cy, v[0], v[1] };
				upper = upper == 'S' ? 'C' : 'Q';
			}
			switch (upper) {
			case 'M':
				path.moveTo(v[0], v[1]);
				startX = v[0];
				startY = v[1];
				// Coordinate pairs that follow a moveto are line-tos, relative after "m".
				command = command == 'm' ? 'l' : 'L';
				break;
			case 'L':
				path.lineTo(v[0], v[1]);
				break;
			case 'Q':
				path.quadTo(v[0], v[1], v[2], v[3]);
				break;
			case 'C':
				path.cubicTo(v[0], v[1], v[2], v[3], v[4], v[5]);
				break;
			case 'A':
				// Passes the current point as the arc's start, with both flags truncated to ints.
				path.addArc(x, y, v[0], v[1], v[2], (int) v[3], (int) v[4], v[5], v[6]);
				break;
			case 'Z':
				path.close();
				// Closing returns the current point to the subpath start. v is empty, so the step
				// below leaves this point as it is.
				x = startX;
				y = startY;
				break;
			default:
				throw new SVGParseException("unsupported path command " + command);
			}
			// For every command with arguments, the last two values are the new current point.
			if (v.length >= 2) {
				x = v[v.length - 2];
				y = v[v.length - 1];
			}
			previous = upper;
			// Remembers C's second control point or Q's only one, for a following S or T.
			if (upper == 'C') {
				ctrlX = v[2];
				ctrlY = v[3];
			} else if (upper == 'Q') {
				ctrlX = v[0];
				ctrlY = v[1];
			}
		}
		// One pressure value per path command, in order.
		if (attr("scribmaster:pressure") != null) {
			// Pressures go to the path's actions in order. Extra values are ignored, and actions
			// left over keep their pressure.
			Matcher p = NUMBER.matcher(attr("scribmaster:pressure"));
			for (PathAction action : path.getActions()) {
				if (!p.find()) {
					break;
				}
				action.pressure = Float.parseFloat(p.group());
			}
		}
		if ("evenodd".equals(attr("fill-rule"))) {
			path.setFillType(Path.FillType.EVEN_ODD);
		}
		PathShape shape = new PathShape();
		shape.setTransform(matrix(attr("transform")));
		Map<String, String> style = paintStyle();
		shape.setStrokePaint(strokePaint(style, penStyle));
		shape.setFillPaint(fillPaint(style));
		shape.setPath(path);
		return shape;
	}

	private SVGEllipse readEllipse() {
		// The bounds come from the centre and radii; cx 50 with rx 20 spans 30 to 70.
		SVGEllipse ellipse = new SVGEllipse(null);
		float cx = number(attr("cx"), 0), cy = number(attr("cy"), 0);
		float rx = number(attr("rx"), 0), ry = number(attr("ry"), 0);
		ellipse.setRect(new RectF(cx - rx, cy - ry, cx + rx, cy + ry));
		ellipse.setTransform(matrix(attr("transform")));
		Map<String, String> style = paintStyle();
		PenStyle penStyle = attr("scribmaster:penstyle") != null ? PenStyle.fromString(attr("scribmaster:penstyle")) : PenStyle.DRAW;
		ellipse.setStrokePaint(strokePaint(style, penStyle));
		ellipse.setFillPaint(fillPaint(style));
		return ellipse;
	}

	/**
	 * Reads up to the end tag; every tspan gives one line.
	 */
	private SVGText readText() throws XmlPullParserException, IOException {
		SVGText text = new SVGText();
		float x = number(attr("x"), 0), y = number(attr("y"), 0);
		// Leading number only, so "14px" gives 14; 12 when the attribute is missing.
		float fontSize = number(attr("font-size"), 12);
		Matrix transform = matrix(attr("transform"));
		// Only the style attribute is read here, not presentation attributes; with no fill, a
		// plain SMPaint is used below.
		SMPaint paint = fillPaint(style(attr("style")));
		int depth = parser.getDepth();
		StringBuilder plain = new StringBuilder();
		// nextText consumes a tspan through its end tag, so only the text element's own end tag at
		// this depth ends the loop.
		while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			if (parser.getEventType() == XmlPullParser.START_TAG && "tspan".equals(parser.getName())) {
				text.appendText(parser.nextText());
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				plain.append(parser.getText());
			} else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		// Loose character data is used only when no tspan gave any text.
		String content = text.getText() != null ? text.getText() : plain.toString();
		text.initialize(content, x, y, paint != null ? paint : new SMPaint(), fontSize);
		text.setTransform(transform);
		text.setVisible(true);
		return text;
	}

	private SVGImage readImage() {
		SVGImage image = new SVGImage();
		image.setTransform(matrix(attr("transform")));
		if (attr("scribmaster:fillcolor") != null) {
			image.setFillColor(color(attr("scribmaster:fillcolor")));
		}
		String href = attr("xlink:href");
		if (href != null && href.startsWith("data:")) {
			int comma = href.indexOf(',');
			// The MIME type runs from after "data:" to the first ';' or else the comma, so
			// "data:image/png;base64,…" gives "image/png".
			String mime = href.substring(5, href.indexOf(';') > 0 ? href.indexOf(';') : comma);
			image.setMimeType(mime);
			byte[] data = Base64.decode(href.substring(comma + 1), Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// A bitmap that fails to decode, or a missing cache, leaves the image with its MIME
			// type only.
			if (bitmap != null && imageCache != null) {
				imageCache.attachBitmap(image, bitmap);
			}
		} else {
			// Any other href, including null, is stored as given.
			image.setHref(href);
		}
		return image;
	}

	private static SMPaint strokePaint(Map<String, String> style, PenStyle penStyle) {
		String stroke = style.get("stroke");
		// A missing stroke or "none" means no stroke paint.
		if (stroke == null || "none".equals(stroke)) {
			return null;
		}
		SMPaint paint = new SMPaint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color(stroke));
		// stroke-opacity 0..1 becomes 0..255, and a missing value gives 255.
		paint.setAlpha(Math.round(number(style.get("stroke-opacity"), 1) * 255));
		paint.setStrokeWidth(number(style.get("stroke-width"), 1));
		paint.setPenStyle(penStyle);
		if (style.get("stroke-dasharray") != null) {
			List<Float> dashes = new ArrayList<>();
			// Only numbers are matched, so commas and spaces both separate dashes: "5, 3" gives
			// {5, 3}.
			Matcher m = NUMBER.matcher(style.get("stroke-dasharray"));
			while (m.find()) {
				dashes.add(Float.parseFloat(m.group()));
			}
			float[] values = new float[dashes.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = dashes.get(i);
			}
			paint.setDashEffect(values);
		}
		return paint;
	}

	private static SMPaint fillPaint(Map<String, String> style) {
		String fill = style.get("fill");
		if (fill == null || "none".equals(fill)) {
			return null;
		}
		SMPaint paint = new SMPaint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color(fill));
		paint.setAlpha(Math.round(number(style.get("fill-opacity"), 1) * 255));
		return paint;
	}

	/**
	 * The element's stroke and fill presentation attributes, where its style does not give them.
	 */
	private Map<String, String> paintStyle() {
		Map<String, String> result = new HashMap<>();
		for (String name : new String[] {"stroke", "stroke-width", "stroke-opacity", "stroke-dasharray", "fill", "fill-opacity"}) {
			if (attr(name) != null) {
				result.put(name, attr(name));
			}
		}
		// Added last, so style entries override presentation attributes of the same name.
		result.putAll(style(attr("style")));
		return result;
	}

	private static Map<String, String> style(String style) {
		Map<String, String> result = new HashMap<>();
		if (style != null) {
			// Each item is split at its first colon and trimmed, so "a:b:c" maps a to "b:c"; items
			// without a key are dropped.
			for (String item : style.split(";")) {
				int colon = item.indexOf(':');
				if (colon > 0) {
					result.put(item.substring(0, colon).trim(), item.substring(colon + 1).trim());
				}
			}
		}
		return result;
	}

	/**
	 * An unknown colour reads as black.
	 */
	private static int color(String value) {
		try {
			// Color.parseColor takes #RRGGBB, #AARRGGBB and named colours, so rgb() and
			// three-digit forms read as black.
			return Color.parseColor(value.trim());
		} catch (IllegalArgumentException e) {
			return Color.BLACK;
		}
	}

	/**
	 * The leading number of the value, so "210mm" gives 210; fallback when there is none.
	 */
	private static float number(String value, float fallback) {
		if (value == null) {
			return fallback;
		}
		Matcher m = NUMBER.matcher(value);
		// find, not matches: the first number anywhere counts, so "abc5" also gives 5.
		return m.find() ? Float.parseFloat(m.group()) : fallback;
	}

	/**
	 * Reads matrix(a,b,c,d,e,f), translate(x[,y]) and scale(x[,y]), applied in order.
	 */
	private static Matrix matrix(String transform) {
		Matrix result = new Matrix();
		if (transform == null) {
			return result;
		}
		// Each name(args) is one step. Unknown names such as rotate, and matrix with other than
		// six values, add an identity step.
		Matcher m = Pattern.compile("(\\w+)\\s*\\(([^)]*)\\)").matcher(transform);
		while (m.find()) {
			List<Float> v = new ArrayList<>();
			Matcher n = NUMBER.matcher(m.group(2));
			while (n.find()) {
				v.add(Float.parseFloat(n.group()));
			}
			Matrix step = new Matrix();
			if ("matrix".equals(m.group(1)) && v.size() == 6) {
				// SVG's a,b,c,d,e,f map to the row-major rows [a c e], [b d f], [0 0 1].
				step.setValues(new float[] { v.get(0), v.get(2), v.get(4), v.get(1), v.get(3), v.get(5), 0, 0, 1 });
			} else if ("translate".equals(m.group(1)) && v.size() > 0) {
				step.setTranslate(v.get(0), v.size() > 1 ? v.get(1) : 0);
			} else if ("scale".equals(m.group(1)) && v.size() > 0) {
				step.setScale(v.get(0), v.size() > 1 ? v.get(1) : v.get(0));
			}
			// preConcat makes the leftmost function outermost, so "translate(10,0) scale(2)" maps
			// x to 2x+10.
			result.preConcat(step);
		}
		return result;
	}
}
