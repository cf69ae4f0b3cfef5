/*
 * Builds a newline element from an XML node. The count starts at 1 and is replaced by the Count
 * attribute when present; the halt flag is not read from the node.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.NewlineElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

public class NewlineElementHelper extends ElementHelper {
  public Object read(Element node, Object obj) throws Exception {
    ReportSheet sheet = (ReportSheet) obj;
    int count = 1;
    boolean halt = false;
    NewlineElementDef ele = new NewlineElementDef(sheet, count, halt);
    setElementAttributes(ele, node, sheet);
    String str;

    if((str = Tool.getAttribute(node, "Count")) != null) {
      // A non-numeric Count makes parseInt throw, and that exception leaves read.
      ele.setCount(Integer.parseInt(str));
    }

    readProperties(ele, node);
    return ele;
  }
}
