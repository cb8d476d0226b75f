/*
 * Named base for nodes that write themselves as SVG through an XmlSerializer; subclasses implement
 * writeSvg.
 */
package shapes;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public abstract class SvgNode
{
	String name;
	
	public SvgNode(String name)
	{
		this.name = name;
	}

	public abstract void writeSvg(XmlSerializer svgWriter, boolean forExport) throws IOException;
}
