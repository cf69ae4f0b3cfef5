/*
 * Builds a separator element from its XML node. It applies the shared element attributes first,
 * then the optional integer Style and SeparatorAdvance attributes, and finally the element
 * properties.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.SeparatorElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

public class SeparatorElementHelper extends ElementHelper
{
	/** Read a element from the XML document */
	@Override
	public Object read(Element xml, Object obj) 
		throws Exception
	{
		ReportSheet rs = (ReportSheet) obj;
		SeparatorElementDef sele = new SeparatorElementDef(rs, 0);
		setElementAttributes(sele, xml, rs);

		// An absent attribute leaves the value set by the constructor. A non-numeric value throws
		// NumberFormatException to the caller.
		String sty = Tool.getAttribute(xml, "Style");
		if(sty != null) {
			sele.setStyle(Integer.parseInt(sty));
		}

		String sa = Tool.getAttribute(xml, "SeparatorAdvance");
		if(sa != null) {
			sele.setSeparatorAdvance(Integer.parseInt(sa));
		}

		readProperties(sele, xml);

		return sele;
	}
}
