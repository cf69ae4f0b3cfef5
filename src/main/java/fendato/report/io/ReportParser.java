/*
 * Reads an XML stream into a DOM document and returns a ReportParser wrapping it. Only top-level
 * children are scanned: non-elements and elements not tagged Report are skipped, and the scan
 * stops at the first Report element. Every path that does not throw returns a parser over the same
 * whole document. Parse failures of any kind surface as RuntimeException.
 */
package fendato.report.io;

import fendato.report.internal.ReportLog;
import fendato.util.Tool;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * ReportParser is the template parser used to parse report documents.
 */
public class ReportParser extends TemplateParser {
   public static ReportParser getReportParser(final InputStream in) {
      try {
         Document document = Tool.parseXML(in);
         NodeList reportChildren = document.getChildNodes();

         // A document with no top-level nodes is rejected before the scan.
         if(reportChildren.getLength() == 0) {
            throw new RuntimeException("Empty or incompatible report");
         }

         for(int i = 0; i < reportChildren.getLength(); i++) {
            Node node = reportChildren.item(i);
            if(!(node instanceof Element)) {
               continue;
            }

            Element element = (Element) node;
            if(!element.getTagName().equals("Report")) {
               continue;
            }

            NodeList versionList =
               Tool.getChildNodesByTagName(element, "Version");

            if(versionList == null || versionList.getLength() <= 0) {
               break;
            }

            // Only the first Version child is read, and only the value "4.5" is matched.
            String version = ((Element) versionList.item(0)).getNodeValue();

            if(version != null && version.equals("4.5")) {
               return new ReportParser(document);
            }

            break;
         }

         return new ReportParser(document);
      }
      catch(SAXParseException e) {
         // SAX errors are logged with line and column before being wrapped; other exceptions are
         // only wrapped.
         ReportLog.print("Parsing error at line[" + e.getLineNumber() +
             "] Column[" + e.getColumnNumber() + "]");
         throw new RuntimeException("Parsing error: " + e);
      }
      catch(Exception e) {
         throw new RuntimeException("Parsing error: " + e);
      }
   }

   public ReportParser(Document document) {
      super(document);
   }

   protected int getHelperType() {
      return Builder.REPORT;
   }
}
