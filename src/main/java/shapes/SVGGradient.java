/*
 * Writes a TransformState as an SVG gradient. The visible flag selects linear or radial, and the
 * state's origin, scale, skew and rotation fields are reused as gradient coordinates. Each stop
 * pairs a colour string from segments with an offset string from subPaths at the same index.
 */
package shapes;

import static converter.SVGConverter.colorToString;
import static converter.SVGConverter.matrixToString;

import android.graphics.Color;

import java.io.IOException;

import net.soldavia.scribmasterlib.primitives.TransformState;

import org.xmlpull.v1.XmlSerializer;

public class SVGGradient extends SvgNode {

    protected TransformState gradient;

    public SVGGradient(String id, TransformState gradient) {
        super(id);
        this.gradient = gradient;
    }

    @Override
    public void writeSvg(XmlSerializer serializer, boolean forExport) throws IOException {
        // True selects a linear gradient; false selects a radial one.
        String element = gradient.visible ? "linearGradient" : "radialGradient";
        serializer.startTag("", element);
        serializer.attribute("", "id", gradient.name);
        if (gradient.matrix != null) {
            serializer.attribute("", "gradientTransform", matrixToString(gradient.matrix));
        }
        if (gradient.visible) {
            // linear gradient
            serializer.attribute("", "x1", String.valueOf(gradient.originX));
            // The end point comes from scaleX/scaleY, while the start point comes from
            // originX/originY.
            serializer.attribute("", "x2", String.valueOf(gradient.scaleX));
            serializer.attribute("", "y1", String.valueOf(gradient.originY));
            serializer.attribute("", "y2", String.valueOf(gradient.scaleY));
        }
        else {
            // radial gradient
            serializer.attribute("", "cx", String.valueOf(gradient.skewX));
            serializer.attribute("", "cy", String.valueOf(gradient.skewY));
            serializer.attribute("", "r", String.valueOf(gradient.rotation));
        }
        // Coordinates are interpreted in the user space of the element that uses the gradient.
        serializer.attribute("", "gradientUnits", "userSpaceOnUse");
        // i and j advance together, so subPaths needs at least as many entries as segments, or get
        // throws.
        for (int i = 0, j = 0, n = gradient.segments.size(); i < n; i++, j++) {
            // parseColor throws IllegalArgumentException on an unrecognised colour string.
            int color = Color.parseColor(gradient.segments.get(i));
            float offset = Float.parseFloat(gradient.subPaths.get(j));
            serializer.startTag("", "stop");
            serializer.attribute("", "offset", String.valueOf(offset));
            StringBuilder style = new StringBuilder("stop-color:").append(colorToString(color));
            // Alpha is scaled to 0..1. For example, "#80FF0000" has alpha 128, which gives about
            // 0.502.
            style.append(";stop-opacity:").append(Color.alpha(color) / 255f);
            serializer.attribute("", "style", style.toString());
            serializer.endTag("", "stop");
        }
        serializer.endTag("", element);

    }
}
