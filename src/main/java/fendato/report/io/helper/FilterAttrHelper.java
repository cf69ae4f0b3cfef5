package fendato.report.io.helper;

import fendato.report.internal.FilterAttr;
import fendato.util.Tool;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FilterAttrHelper extends ReportHelper {
   /**
    * Read an object from a XML Document Element.
    * @param root the XML document element that is associated by this helper.
    * @param obj if the object is already an instance, it can be put to the
    * obj argument. But generally, pass a null to this argument.
    * @return the object that is associated with this helper.
    */
   public Object read(Element root, Object obj)
      throws Exception
   {
      // The type attribute names the child tag holding the concrete filter. That child is read by
      // whatever helper getReportHelper chooses for it, and null is returned when no such child
      // exists.
      String type = Tool.getAttribute(root, "type");
      NodeList nl = Tool.getChildNodesByTagName(root, type);
      FilterAttr filter = null;

      if(nl.getLength() > 0) {
         Element el = (Element) nl.item(0);

         if(!el.getTagName().equals(type)) {
            throw new IOException("Filter type unmatched!");
         }

         FilterAttrHelper helper = (FilterAttrHelper) getReportHelper(el,
            reportVersion, reportType);
         filter = (FilterAttr) helper.read(el, null);
      }

      return filter;
   }

   /**
    * Read formula columns.
    */
   protected void readFormulaColumns(FilterAttr filter, Element root) {
      NodeList nl = Tool.getChildNodesByTagName(root, "formulaColumn");

      for(int i = 0; i < nl.getLength(); i++) {
         Element el = (Element) nl.item(i);
         String name = Tool.getAttribute(el, "name");
         String fla = Tool.getValue(el);

         // Formula columns missing a name or formula text are skipped.
         if(name != null && fla != null) {
            filter.addFormulaCol(name, fla);
         }
      }
   }
}
