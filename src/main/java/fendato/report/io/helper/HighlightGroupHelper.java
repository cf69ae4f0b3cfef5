package fendato.report.io.helper;

import fendato.report.filter.Highlight;
import fendato.report.filter.HighlightGroup;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HighlightGroupHelper extends ReportHelper {
   /**
    * Read a highlight group from an  XML document element.
    * @param root the Element object.
    * @param obj the parent object of the highlight group.
    */
   public Object read(Element root, Object obj)
      throws Exception
   {
      Highlight hl = null;
      HighlightGroup hlg = new HighlightGroup();

      // getElementsByTagName matches HighlightAttr at any depth below root, not only direct
      // children.
      NodeList nl = root.getElementsByTagName("HighlightAttr");

      for(int i = 0; i < nl.getLength(); i++) {
         Element el = (Element) nl.item(i);
         HighlightHelper helper = (HighlightHelper) getReportHelper(el,
            reportVersion, reportType);
         hl = (Highlight) helper.read(el, null);

         // Highlights that read as null are skipped, and the rest are stored under their own
         // names.
         if(hl != null) {
            hlg.addHighlight(hl.getName(), hl);
         }
      }

      return hlg;
   }
}
