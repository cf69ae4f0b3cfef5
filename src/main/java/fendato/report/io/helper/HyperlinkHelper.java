/*
 * Builds a Hyperlink from an element's attributes and its ParameterField children, setting each
 * optional property only when its attribute is present.
 */
package fendato.report.io.helper;

import fendato.report.Hyperlink;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Hyperlink Helper class.
 */
public class HyperlinkHelper extends ReportHelper {
   public HyperlinkHelper() {
   }

   /**
    * Parse an xml element, produce the object and return.
    */
   public Object read(Element elem, Object obj) throws Exception {
      Hyperlink hyperlink = new Hyperlink();
      String val = null;

      if((val = Tool.getAttribute(elem, "Link")) != null) {
         hyperlink.setLink(val);
      }

      if((val = Tool.getAttribute(elem, "TargetFrame")) != null) {
         hyperlink.setTargetFrame(val);
      }

      if((val = Tool.getAttribute(elem, "ReportLink")) != null) {
         // This test is case-sensitive, unlike SendReportParameters below, so only the exact text
         // "true" marks a report link.
         hyperlink.setReportLink(val.equals("true"));
      }
      else {
         // Without an explicit flag the link is judged by its form: "sales/summary" has no "://"
         // and no leading "/", so it counts as a report link, while a value with a scheme or an
         // absolute path does not.
         boolean reportLink = hyperlink.getLink().indexOf("://") < 0 &&
            !hyperlink.getLink().startsWith("/");

         hyperlink.setReportLink(reportLink);
      }
      
      if((val = Tool.getAttribute(elem, "SendReportParameters")) != null) {
         hyperlink.setSendReportParameters(val.equalsIgnoreCase("true"));
      }

      NodeList elems = Tool.getChildNodesByTagName(elem, "ParameterField");

      for(int i=0; i < elems.getLength(); i++) {
         Element elem1 = (Element)elems.item(i);
         hyperlink.setParameterField(Tool.getAttribute(elem1, "Name"),
                                     Tool.getAttribute(elem1, "Field"));
      }

      return hyperlink;
   }
}
