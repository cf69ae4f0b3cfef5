/*
 * Builds a subreport element from its XML node. It sets Resource and ID directly, reads
 * properties, then turns Link children into parameter links. Unlike the other element readers, it
 * does not call setElementAttributes.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.SubreportXElement;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SubreportElementHelper extends ElementHelper
{
	/** Read a element from the XML document */
	@Override
	public Object read(Element xml, Object obj) 
		throws Exception
	{
		ReportSheet rs = (ReportSheet) obj;
		SubreportXElement srele = new SubreportXElement(rs);

		String resource = Tool.getAttribute(xml, "Resource");
		if(resource != null) {
			srele.setResource(resource);
		}

		String id = Tool.getAttribute(xml, "ID");
		if(id != null) {
			srele.setID(id);
		}

		readProperties(srele, xml);

		NodeList links = Tool.getChildNodesByTagName(xml, "Link");

		// Each Link child with both Name and Field becomes a parameter link. A Link missing either
		// attribute is skipped silently.
		for(int i=0; i<links.getLength(); i++) {
			Element link = (Element) links.item(i);
			String name = Tool.getAttribute(link, "Name");
			String field = Tool.getAttribute(link, "Field");

			if(name != null && field != null) {
				srele.setParameterLink(name, field);
			}
		}

		return srele;
	}
}
