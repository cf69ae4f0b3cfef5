/*
 * Builds a space element from its XML node. It applies the shared element attributes, then an
 * optional integer Space attribute, then the properties.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.SpaceElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

public class SpaceElementHelper extends ElementHelper
{
	/** Read a element from the XML document */
	@Override
	public Object read(Element xml, Object obj) 
		throws Exception
	{
		ReportSheet rs = (ReportSheet) obj;
		SpaceElementDef sele = new SpaceElementDef(rs, 10);
		setElementAttributes(sele, xml, rs);
		
		// Without Space, nothing after the constructor sets the space. A non-numeric Space throws
		// NumberFormatException to the caller.
		String space = Tool.getAttribute(xml, "Space");
		if(space != null) {
			sele.setSpace(Integer.parseInt(space));
		}

		readProperties(sele, xml);
		return sele;
	}
}
