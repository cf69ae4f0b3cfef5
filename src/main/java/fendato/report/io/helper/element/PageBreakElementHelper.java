/*
 * Builds a page-break element from an XML node. It applies only the common element attributes and
 * the generic properties.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.PageBreakElementDef;
import fendato.report.io.helper.ElementHelper;

import org.w3c.dom.Element;

public class PageBreakElementHelper extends ElementHelper {
  public Object read(Element node, Object obj) throws Exception {
    ReportSheet sheet = (ReportSheet) obj;
    PageBreakElementDef ele = new PageBreakElementDef(sheet);
    setElementAttributes(ele, node, sheet);
    readProperties(ele, node);
    return ele;
  }
}
