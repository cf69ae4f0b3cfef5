package fendato.uql.util;

import fendato.uql.XQuery;
import fendato.uql.path.XNodePath;
import fendato.uql.path.XSelection;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * HierQuery is a query on a hierarchical data source: the request it sends,
 * the node path that picks the part of the result to keep, and the column
 * selection that turns it into a table.
 */
public abstract class HierQuery extends XQuery {
   /**
    * Create a query of a type.
    */
   public HierQuery(String type) {
      super(type);
   }

   /**
    * Get the name of the request the query sends.
    */
   public String getRequest() {
      return item;
   }

   /**
    * Get the node path applied to the result, null for the whole result.
    */
   public XNodePath getNodePath() {
      return path;
   }

   /**
    * Get the column selection applied to the result, null for none.
    */
   public XSelection getSelection() {
      return selection;
   }

   /**
    * The variables are those bound in the request's parameters.
    */
   protected void findVariables(Hashtable vars) {
      if(item != null) {
         // The data source must be a HierDataSource, or the cast throws. Without a request name no
         // variables are collected.
         findVariables(((HierDataSource) getDataSource()).
                       getRequestParameters(item));
      }
   }

   /**
    * Parse the node path, the column selection and the common options.
    */
   public void parseXML(Element elem) throws Exception {
      NodeList list = Tool.getChildNodesByTagName(elem, "path");

      if(list != null && list.getLength() > 0) {
         // The path text is trimmed, so white space around it in the CDATA section is ignored. The
         // output text is parsed untrimmed.
         path = new XNodePath(Tool.getValue(list.item(0)).trim());
      }

      list = Tool.getChildNodesByTagName(elem, "output");

      if(list != null && list.getLength() > 0) {
         selection = XSelection.parse(Tool.getValue(list.item(0)));
      }

      super.parseXML(elem);
   }

   /**
    * Close the start tag the subclass opened, then write the node path,
    * the column selection and the common options.
    */
   public void writeXML(PrintWriter writer) throws Exception {
      // The subclass has already printed "<tag ..." without closing it, and it writes the end tag
      // after this returns.
      writer.println(">");

      if(path != null) {
         writer.println("<path><![CDATA[" + path + "]]></path>");
      }

      if(selection != null) {
         writer.println("<output><![CDATA[" + selection + "]]></output>");
      }

      super.writeXML(writer);
   }

   /**
    * The request name, set by the subclass when it parses its definition.
    */
   protected String item;
   /**
    * Null when the definition has no path element.
    */
   private XNodePath path;
   private XSelection selection;
}
