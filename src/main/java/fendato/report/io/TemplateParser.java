/*
 * Reads an XML report template into a ReportSheet. getTemplateParser parses the stream into a DOM,
 * and the constructor copies its top-level nodes into nodes. read then takes the first Report
 * element, picks a ReportHelper from its Version text and getHelperType, lets the helper build the
 * sheet, and frees the document afterwards.
 */
package fendato.report.io;

import fendato.report.ReportSheet;
import fendato.report.internal.ReportLog;
import fendato.report.io.helper.ReportHelper;
import fendato.uql.util.XMLUtil;
import fendato.util.Tool;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * TemplateParser reads a report sheet or tabular object from an XML file.
 *
 */
public class TemplateParser implements Parser {
   /**
    * Parse the XML document from the stream and construct a parser for it.
    */
   public static TemplateParser getTemplateParser(InputStream inp) {
      try {
         Document doc = Tool.parseXML(inp);
         NodeList rv = doc.getChildNodes();

         // This RuntimeException is caught by the generic handler below and rethrown wrapped with
         // the "Parsing error:" prefix.
         if(rv.getLength() == 0) {
            throw new RuntimeException("Empty or incompatible report");
         }

	 for(int i = 0; i < rv.getLength(); i++) {
            Node root = rv.item(i);

	    if(!(root instanceof Element ) ||
               !((Element) root).getTagName().equals("Report")) {
	       continue;
	    }

	    NodeList vnodes = Tool.getChildNodesByTagName((Element) root,"Version");

	    if(vnodes != null && vnodes.getLength() > 0)
	    {
	       String string = Tool.getValue((Element) vnodes.item(0));

	       if(string != null && string.equals("4.5")){
		  return new TemplateParser(doc);
	       }
	    }
	    break;
	 }

         return new TemplateParser(doc);
      }
      catch(SAXParseException saxe) {
         // The syntax error's position is logged before it is rethrown, so callers only ever see
         // RuntimeException from this method.
         ReportLog.print("Parsing error at line[" + saxe.getLineNumber() + "]"
                         + " Column[" + saxe.getColumnNumber() + "]");
         throw new RuntimeException("Parsing error: " + saxe);
      }
      catch(Exception ex) {
         throw new RuntimeException("Parsing error: " + ex);
      }
   }

   /**
    * Constructor.
    */   
   public TemplateParser(Document doc) {
      this.doc = doc;
      addNodes(doc.getChildNodes());
   }
   
   /**
    * Read a report or tabular object from an XML file.
    */   
   public ReportSheet read(String dir) throws IOException {	
      ReportSheet rpt = null;

      for(int i = 0; i < nodes.size(); i++) {
         if(nodes.elementAt(i) instanceof Element) {
            Element root = (Element) nodes.elementAt(i);

	    // Only the first Report element is used; the break below ends the scan even when no helper
	    // is found.
	    if(root.getTagName().equals("Report")) {
	       NodeList vnodes = Tool.getChildNodesByTagName(root, "Version");

	       if(vnodes != null && vnodes.getLength() > 0) {
		  // Without a Version child, version keeps its earlier value, initially the empty string,
		  // and that is what the helper lookup receives.
		  version = Tool.getValue((Element) vnodes.item(0));
	       }

	       ReportHelper helper = ReportHelper.getReportHelper(root, version,
                                                                  getHelperType());

	       // With no helper, rpt stays null and read returns null instead of throwing; the same
	       // happens when there is no Report element.
	       if(helper != null) {
                  try {
		     rpt =(ReportSheet) helper.read(root, dir);
                  }
                  catch(Exception e) {
                     ReportLog.print(e);
                     throw new IOException(e.getMessage());
                  }
               }

	       break;
	    }
      	 }
      }

      // release the nodes after the report is read.
      XMLUtil.freeNode(doc); 

      return rpt;
   }

   /**
    * Subclasses can override this so that read picks a different kind of helper for the same XML.
    */
   protected int getHelperType() {
      return Builder.TEMPLATE;
   }

   /**
    * add the nodes of the list
    */
   private void addNodes(NodeList nodeList) {
      int size = nodeList.getLength();

      // Inserting at consecutive indices from nodeIdx keeps the list's order: with nodeIdx 0 and
      // an empty vector, two nodes land at 0 and 1.
      for(int i = 0, ii = nodeIdx; i < size; i++, ii++) {
         nodes.insertElementAt(nodeList.item(i), ii);
      }
   }

   /**
    * add node of this node
    */
   private void addNode(Object node) {
      nodes.addElement(node);
   }

   protected Vector nodes = new Vector();
   protected int nodeIdx = 0;
   protected ReportSheet sheet;
   private String dir;

   private String version = "";

   Document doc;
}
