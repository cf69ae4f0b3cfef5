package fendato.uql.xml;

import fendato.uql.XDataSource;
import fendato.uql.util.HierQuery;
import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class describes the query source to a XML data source.
 */
public class XMLQuery extends HierQuery {
   /**
    * Constructor.
    */
   public XMLQuery() {
      super(XDataSource.XML);
   }

   /**
    * Parse an xml element into this object.
    * @param elem element containing data.
    */
   public void parseXML(Element elem) throws Exception {
      super.parseXML(elem);

      // parse main element
      NodeList nodes = Tool.getChildNodesByTagName(elem, "request");
      
      // Only the first request element is used; without one the request stays unset.
      if(nodes.getLength() > 0) {
         this.item = Tool.getValue(nodes.item(0));
      }
   }

   /**
    * Write this object contents into the specified writer as XML.
    * @param writer the specified writer.
    */
   public void writeXML(PrintWriter writer) throws Exception {
      writer.print("<query_xml");
      super.writeXML(writer);

      if(item != null) {
         // The request is written in CDATA so markup characters need no escaping.
         writer.println("<request><![CDATA[" + item + "]]></request>");
      }

      writer.println("</query_xml>");
   }
}
