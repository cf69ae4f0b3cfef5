package fendato.report.io.helper;

import fendato.report.PageArea;
import fendato.report.PageLayout;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * PageLayoutHelper reads a page layout: its PageArea and Shape children.
 */
public class PageLayoutHelper extends ReportHelper {
   /**
    * Create a helper.
    */
   public PageLayoutHelper() {
   }

   /**
    * Read a page layout from an XML element.
    * @param elem the element holding the PageArea and Shape tags.
    * @param obj the report sheet the elements of the areas belong to.
    * @return the PageLayout.
    */
   public Object read(Element elem, Object obj) throws Exception {
      PageLayout layout = new PageLayout();
      NodeList nodes = elem.getChildNodes();

      // Children are read in document order; text and comment nodes are skipped.
      for(int i = 0; i < nodes.getLength(); i++) {
         if(!(nodes.item(i) instanceof Element)) {
            continue;
         }

         Element child = (Element) nodes.item(i);

         if(child.getTagName().equals("PageArea")) {
            // The nested helper gets this helper's version and type so it reads the same file
            // format.
            ReportHelper helper = getReportHelper(child, reportVersion, reportType);
            // Areas are read with the sheet their elements belong to, shapes with null; other tags
            // are ignored.
            layout.addArea((PageArea) helper.read(child, obj));
         }
         else if(child.getTagName().equals("Shape")) {
            ReportHelper helper = getReportHelper(child, reportVersion, reportType);
            layout.addShape((PageLayout.Shape) helper.read(child, null));
         }
      }

      return layout;
   }
}
