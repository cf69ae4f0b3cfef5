/*
 * Reads a composite element backed by an empty container. Only the optional ID attribute and the
 * properties are taken from the node. Unlike the other helpers, it sets no element or painter
 * attributes.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.internal.CompositeElementDef;
import fendato.report.internal.EmptyContainer;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

public class CompositeElementHelper extends ElementHelper {
    public Object read(Element node, Object obj)
	throws Exception
    {
        ReportSheet report = (ReportSheet) obj;
	ReportElement elem = new CompositeElementDef(report,
						     new EmptyContainer());
	String value = Tool.getAttribute(node, "ID");

	if(value != null) {
	    elem.setID(value);
	}

        readProperties(elem, node);

	return elem;
    }
}
