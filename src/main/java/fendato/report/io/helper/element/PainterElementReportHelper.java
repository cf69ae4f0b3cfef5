/*
 * Reads a painter element whose painter can come from an Image descendant or from the Painter
 * attribute. It starts from an EmptyPainter. An image, if found, is wrapped in an ImagePainter,
 * and a "bullet" Painter attribute then replaces that painter.
 */
package fendato.report.io.helper.element;

import fendato.report.PainterElement;
import fendato.report.ReportSheet;
import fendato.report.internal.EmptyPainter;
import fendato.report.internal.PainterElementDef;
import fendato.report.io.helper.ImageHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.report.painter.BulletPainter;
import fendato.report.painter.ImagePainter;
import fendato.util.Tool;

import java.awt.Image;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PainterElementReportHelper extends PainterElementHelper {

  /**
   * Load PainterElement with PainterElementDef and ReportSheet as a parameter
   *
   * @param node XML Element
   * @param obj ReportSheet
   */
  public Object read(Element node, Object obj) throws Exception {
    ReportSheet sheet = (ReportSheet)obj;
    PainterElement ele = new PainterElementDef(sheet, new EmptyPainter());
    setElementAttributes(ele, node, sheet);
    setPainterAttributes(ele, node);
    String painterID = Tool.getAttribute(node, "Painter");

    readProperties(ele, node);

    // DOM getElementsByTagName matches Image elements at any depth in document order; only the
    // first match is decoded.
    NodeList imageNodes = node.getElementsByTagName("Image");

    if(imageNodes.getLength() > 0) {
      Element imageNode = (Element)imageNodes.item(0);
      ImageHelper helper = (ImageHelper)
        ReportHelper.getReportHelper(imageNode, reportVersion, reportType);
      Image image = (Image) helper.read(imageNode, null);
      ele.setPainter(new ImagePainter(image));
    }

    // This check runs after the image step, so when both are present the bullet painter is the one
    // kept.
    if (painterID != null) {
      if (painterID.equals("bullet")) {
        ele.setPainter(new BulletPainter());
      }
    }

    return ele;
  }
}
