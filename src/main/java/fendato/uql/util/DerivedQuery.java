package fendato.uql.util;

import fendato.uql.XDataSource;
import fendato.uql.XQuery;
import fendato.uql.path.XSelection;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * DerivedQuery is a query over the result of another query, its base: it
 * selects, renames and types columns of the base query's result. It runs on
 * the data source of its base query. In query.xml it is written as
 * &lt;query_derived base="name"&gt; with an optional &lt;output&gt;
 * selection.
 */
public class DerivedQuery extends XQuery {
   /**
    * Create a derived query.
    */
   public DerivedQuery() {
      super("derived");
   }

   /**
    * Get an attribute of the query_derived element, e.g. "base".
    */
   public String getAttribute(String name) {
      // Null for an attribute the element did not have.
      return (String) attrs.get(name);
   }

   /**
    * Get the base query.
    */
   public XQuery getBaseQuery() {
      return base;
   }

   /**
    * Set the base query.
    */
   public void setBaseQuery(XQuery base) {
      this.base = base;

      // Keeps the "base" attribute in step with the query, so writeXML writes the current name.
      // Setting null leaves the old attribute in place.
      if(base != null) {
         attrs.put("base", base.getName());
      }
   }

   /**
    * Get the column selection applied to the base result, null for all
    * columns.
    */
   public XSelection getSelection() {
      return selection;
   }

   /**
    * The data source is that of the base query.
    */
   public XDataSource getDataSource() {
      // Null until the base query is set, since a derived query has no data source of its own.
      return base == null ? null : base.getDataSource();
   }

   /**
    * Parse the query_derived element.
    */
   public void parseXML(Element elem) throws Exception {
      NamedNodeMap map = elem.getAttributes();

      for(int i = 0; i < map.getLength(); i++) {
         // Every attribute is kept, including ones this class never reads, so writeXML writes them
         // back.
         attrs.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
      }

      NodeList list = Tool.getChildNodesByTagName(elem, "output");

      if(list != null && list.getLength() > 0) {
         // Only the first output element is used.
         selection = XSelection.parse(Tool.getValue(list.item(0)));
      }

      super.parseXML(elem);
   }

   /**
    * Write the query_derived element.
    */
   public void writeXML(PrintWriter writer) throws Exception {
      writer.print("<query_derived");

      // Attributes come out in Hashtable order, not in the order they were read. Only the values
      // are escaped.
      for(Enumeration e = attrs.keys(); e.hasMoreElements();) {
         String name = (String) e.nextElement();
         writer.print(" " + name + "=\"" + Tool.escape(getAttribute(name)) +
                      "\"");
      }

      writer.println(">");

      if(selection != null) {
         // Written with toString and read back by XSelection.parse, so the two forms must agree.
         writer.println("<output><![CDATA[" + selection + "]]></output>");
      }

      super.writeXML(writer);
      writer.println("</query_derived>");
   }

   private Hashtable attrs = new Hashtable();
   private XQuery base;
   private XSelection selection;
}
