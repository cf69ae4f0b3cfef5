/*
 * Reads a conditional page break element. It applies the generic element attributes and an
 * optional CondHeight, then the properties. CondHeight is parsed as a Double, so text that is not
 * a number throws NumberFormatException and the read fails.
 */
package fendato.report.io.helper.element;

import fendato.report.CondPageBreakElement;
import fendato.report.ReportSheet;
import fendato.report.internal.CondPageBreakElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

public class CondPageBreakElementHelper extends ElementHelper {

    public Object read(Element node, Object obj)
        throws Exception
    {
        CondPageBreakElement elem = null;
	String text = null;
        ReportSheet report = (ReportSheet) obj;

        // get cpb element object
	elem = new CondPageBreakElementDef(report, 1);
        setElementAttributes(elem, node, report);

	// get cond height
	text = Tool.getAttribute(node, "CondHeight");

	if(text != null) {
	    elem.setCondHeight(Double.valueOf(text));
	}

	readProperties(elem, node);

        return elem;
    }
}
