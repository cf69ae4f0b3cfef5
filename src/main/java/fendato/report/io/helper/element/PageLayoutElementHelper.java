/*
 * Builds a page-layout element from an XML node. It reads the page layout from the first
 * PageLayout child when there is one, or otherwise from the element node itself.
 */
package fendato.report.io.helper.element;

import fendato.report.PageLayout;
import fendato.report.ReportSheet;
import fendato.report.internal.PageLayoutElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.report.io.helper.PageLayoutHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PageLayoutElementHelper extends ElementHelper {
  public Object read(Element node, Object obj) throws Exception {
    ReportSheet sheet = (ReportSheet) obj;
    PageLayoutElementDef ele = new PageLayoutElementDef(sheet, null);
    setElementAttributes(ele, node, sheet);
    NodeList children = Tool.getChildNodesByTagName(node, "PageLayout");

    PageLayoutHelper helper;
    Element pageNode = null;
    PageLayout layout = null;

    // With a child, the helper is chosen for that child. Without one, a plain PageLayoutHelper
    // reads the attributes stored directly on this node.
    if(children.getLength() > 0) {
      pageNode = (Element) children.item(0);
      helper = (PageLayoutHelper) ReportHelper.getReportHelper(pageNode, reportVersion, reportType);
    }
    else {
      pageNode = node;
      helper = new PageLayoutHelper();
    }

    // The sheet is passed to the layout helper as its context object.
    layout = (PageLayout) helper.read(pageNode, sheet);

    ele.setPageLayout(layout);
    return ele;
  }
}
