/*
 * Builds a heading element from an XML node. The heading lens starts with empty text and level 1,
 * and its text is filled in from the node's content after the attributes are applied. The first
 * HighlightGroup child and the first Hyperlink child are each read by the helper that ReportHelper
 * picks for them.
 */
package fendato.report.io.helper.element;

import fendato.report.Hyperlink;
import fendato.report.ReportSheet;
import fendato.report.filter.HighlightGroup;
import fendato.report.internal.HeadingElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.report.io.helper.HighlightGroupHelper;
import fendato.report.io.helper.HyperlinkHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.report.lens.DefaultHeadingLens;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HeadingElementHelper extends ElementHelper {
  public Object read(Element node, Object obj) throws Exception {
    ReportSheet sheet = (ReportSheet) obj;
    String text = "";
    int level = 1;
    // The Level attribute below is applied to the element; the lens itself keeps the level given
    // here.
    DefaultHeadingLens lens = new DefaultHeadingLens(text, level);
    HeadingElementDef ele = new HeadingElementDef(sheet, lens);
    setElementAttributes(ele, node, sheet);
    String str;

    if((str = Tool.getAttribute(node, "Justify")) != null) {
      ele.setJustify(Boolean.valueOf(str));
    }

    if((str = Tool.getAttribute(node, "Orphan")) != null) {
      ele.setOrphanControl(Boolean.valueOf(str));
    }

    if((str = Tool.getAttribute(node, "TextID")) != null) {
      ele.setTextID(str);
    }

    if((str = Tool.getAttribute(node, "TextAdvance")) != null) {
      ele.setTextAdvance(Integer.parseInt(str));
    }

    if((str = Tool.getAttribute(node, "Level")) != null) {
      ele.setLevel(Integer.parseInt(str));
    }

    if((str = Tool.getAttribute(node, "ShowNumber")) != null) {
      // Any value other than "true", in any case, turns numbering off. An absent attribute leaves
      // the element's default unchanged.
      ele.setShowNumber(str.equalsIgnoreCase("true"));
    }

    readProperties(ele, node);
    // The node's text content becomes the heading text, after readProperties has run.
    lens.setText(Tool.getValue(node));

    setHighlight(ele, node);

    // Only the first Hyperlink child is used; any further ones are ignored.
    NodeList children = Tool.getChildNodesByTagName(node, "Hyperlink");

    if(children.getLength() > 0) {
      Element hyperlinkNode = (Element) children.item(0);
      // The helper is chosen from the node and the inherited reportVersion and reportType, then
      // cast to HyperlinkHelper.
      HyperlinkHelper hyperlinkHelper = (HyperlinkHelper) ReportHelper.getReportHelper(hyperlinkNode, reportVersion, reportType);
      Hyperlink link = (Hyperlink) hyperlinkHelper.read(hyperlinkNode, null);
      ele.setHyperlink(link);
    }

    return ele;
  }

  /**
   * Reads the first HighlightGroup child, if there is one, through the helper chosen for that node
   * and attaches it to the element. With no such child the element is left as it is.
   */
  private void setHighlight(HeadingElementDef ele, Element node) throws Exception {
    NodeList children = Tool.getChildNodesByTagName(node, "HighlightGroup");

    if(children.getLength() > 0) {
      Element groupNode = (Element) children.item(0);
      HighlightGroupHelper groupHelper = (HighlightGroupHelper) ReportHelper.getReportHelper(groupNode, reportVersion, reportType);
      HighlightGroup group = (HighlightGroup) groupHelper.read(groupNode, null);
      ele.setHighlightGroup(group);
    }
  }
}
