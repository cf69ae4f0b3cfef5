/*
 * Reads a page area from XML, taking its geometry and border settings from attributes. Each child
 * element is read by its own helper into a FixedContainer. Each Bounds element places the element
 * read just before it, so document order matters. Failures while reading children are logged, and
 * the page area is returned without children.
 */
package fendato.report.io.helper;

import fendato.report.FixedContainer;
import fendato.report.PageArea;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.internal.ReportLog;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Page area Helper class.
 */
public class PageAreaHelper extends ReportHelper {
   public PageAreaHelper() {
   }

   /**
    * Parse an xml element, produce the object and return.
    */
   public Object read(Element elem, Object obj) throws Exception {
      ReportSheet report = (ReportSheet) obj;

      // create PageArea object then update its properties afterwards.
      PageArea pagearea = new PageArea(0.0, 0.0, 0.0, 0.0);

      // Property parsing sits outside the try block, so a missing or malformed X, Y, Width, Height
      // or Border attribute reaches the caller as an exception instead of being logged.
      readPageAreaProperties(pagearea, elem); // read properties.

      String val = Tool.getAttribute(elem, "Elements");
      int elemcount = 0;

      if(val != null) {
         elemcount = Integer.parseInt(val);
      }

      NodeList elems = elem.getChildNodes();
      ElementHelper helper = null;

      try {
         FixedContainer container = new FixedContainer(report);
         ReportElement lastRes = null;

         for(int i = 0; i < elems.getLength(); i++) {
            if(elems.item(i) instanceof Element) {
               elem = (Element) elems.item(i);

               if(elem.getTagName().equals("Bounds")) {
                  Rectangle bounds = new Rectangle();

                  bounds.x = Integer.parseInt(Tool.getAttribute(elem, "X"));
                  bounds.y = Integer.parseInt(Tool.getAttribute(elem, "Y"));
                  bounds.width = Integer.parseInt(Tool.getAttribute(elem, "Width"));
                  bounds.height = Integer.parseInt(Tool.getAttribute(elem, "Height"));
                  // The bounds attach to lastRes, the element read most recently; a Bounds that
                  // comes before any element passes null.
                  container.addElement(lastRes, bounds);
               }
               else {
                  helper = (ElementHelper) ReportHelper.getReportHelper(elem,
                     this.reportVersion, this.reportType);
                  lastRes = (ReportElement) helper.read(elem, report);
               }
            }
         }

         // The container is kept only if at least one Bounds added an entry, so an area with no
         // Bounds keeps no elements.
         if(container.getElementCount() > 0) {
            pagearea.setElements(container);
         }
      }
      catch(Exception ex) {
         ReportLog.print(ex);
      }

      return pagearea;
   }

   /**
    * Read page area's properties; store them in the object.
    */
   private void readPageAreaProperties(PageArea pagearea, Element elem) {
      String val;

      pagearea.x = Double.parseDouble(Tool.getAttribute(elem, "X"));
      pagearea.y = Double.parseDouble(Tool.getAttribute(elem, "Y"));
      pagearea.width = Double.parseDouble(Tool.getAttribute(elem, "Width"));
      pagearea.height = Double.parseDouble(Tool.getAttribute(elem, "Height"));
      // Boolean.valueOf returns true only for "true", ignoring case, and false for anything else,
      // including a missing attribute.
      pagearea.setRelative(Boolean.valueOf(Tool.getAttribute(elem, "Relative")).
                           booleanValue());
      pagearea.setBorder(Integer.parseInt(Tool.getAttribute(elem, "Border")));

      if((val = Tool.getAttribute(elem, "Flow")) != null) {
         pagearea.setFlow(Boolean.valueOf(val).booleanValue());
      }

      if((val = Tool.getAttribute(elem, "Repeat")) != null) {
         pagearea.setRepeat(Boolean.valueOf(val).booleanValue());
      }

      if((val = Tool.getAttribute(elem, "BorderColor")) != null) {
         // The value is a packed RGB integer: 16711680 (0xFF0000) gives opaque red, and bits above
         // the low 24 are ignored.
         pagearea.setBorderColor(new Color(Integer.parseInt(val)));
      }

      if((val = Tool.getAttribute(elem, "Insets")) != null) {
         // The four comma-separated values follow java.awt.Insets order: top, left, bottom, right.
         // So "2,4,2,4" gives 2 above and below and 4 at each side.
         String[] vals = Tool.split( val, ',');
         pagearea.setInsets(
            new Insets(Integer.parseInt(vals[0]),Integer.parseInt(vals[1]),
                       Integer.parseInt(vals[2]), Integer.parseInt(vals[3])));
      }
   }
}
