/*
 * Builds a painter element from an XML node. It starts with an EmptyPainter and switches to a
 * BulletPainter only when the Painter attribute is "bullet".
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.EmptyPainter;
import fendato.report.internal.PainterElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.report.painter.BulletPainter;
import fendato.util.Tool;

import org.w3c.dom.Element;

public class PainterElementHelper extends ElementHelper {
  public Object read(Element node, Object obj) throws Exception {
    ReportSheet sheet = (ReportSheet) obj;
    PainterElementDef ele = new PainterElementDef(sheet, new EmptyPainter());
    setElementAttributes(ele, node, sheet);
    setPainterAttributes(ele, node);
    String str;

    if((str = Tool.getAttribute(node, "Painter")) != null) {
      // The comparison is case-sensitive, and any other value keeps the EmptyPainter.
      if(str.equals("bullet")) {
        ele.setPainter(new BulletPainter());
      }
    }

    readProperties(ele, node);
    return ele;
  }
}
