/*
 * Builds a tab element from its XML node, applying the shared element attributes, then the tab
 * attributes, then the optional RightTab flag and the properties.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.TabElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

public class TabElementHelper extends ElementHelper
{
	/** Read a element from the XML document */
	public Object read(Element xml, Object obj)
		throws Exception
	{
		ReportSheet rs = (ReportSheet) obj;
		TabElementDef tele = new TabElementDef(rs, 0);
		setElementAttributes(tele, xml, rs);
		setTabAttributes(tele, xml);

		// RightTab is set true only for a case-insensitive "true"; any other present value sets
		// false, and an absent attribute leaves the constructor value.
		String rtabs = Tool.getAttribute(xml, "RightTab");
		if(rtabs != null) {
			tele.setRightTab(rtabs.equalsIgnoreCase("true"));
		}

		readProperties(tele, xml);

		return tele;
	}
}
