package fendato.uql.jdbc;

import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A group of conditions joined by one relation, "and" or "or".
 */
public class XSet extends XFilterNode {
   /**
    * Create an "and" set.
    */
   public XSet() {
      // A set made with no relation joins its children with "and".
      this("and");
   }

   /**
    * Create a set.
    * @param relation "and" or "or".
    */
   public XSet(String relation) {
      super("XSet");
      this.relation = relation;
   }

   /**
    * Get the relation joining the children.
    */
   public String getRelation() {
      return relation;
   }

   /**
    * Write the set and its children as XML.
    */
   public void writeXML(PrintWriter out) {
      out.println("<XSet relation=\"" + Tool.escape(relation) +
         "\" not=\"" + isIsNot() + "\">");

      // Children are written in order, and parseXML adds them back in that order.
      for(int i = 0; i < getChildCount(); i++) {
         ((XFilterNode) getChild(i)).writeXML(out);
      }

      out.println("</XSet>");
   }

   /**
    * Read the set written by writeXML.
    */
   public void parseXML(Element elem) throws Exception {
      parseNot(elem);
      // DOM getAttribute returns an empty string for a missing attribute. A set read without one
      // is not seen as "and" by combineWhereByAnd.
      relation = elem.getAttribute("relation");
      NodeList nl = elem.getChildNodes();

      for(int i = 0; i < nl.getLength(); i++) {
         if(nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
            XFilterNode child = create((Element) nl.item(i));

            // Child elements that are not filter nodes are dropped.
            if(child != null) {
               addChild(child);
            }
         }
      }
   }

   /**
    * Copy the set and its children.
    */
   public Object clone() {
      // Children are copied too, so the copy shares no condition nodes.
      XSet set = new XSet(relation);
      set.setIsNot(isIsNot());

      for(int i = 0; i < getChildCount(); i++) {
         set.addChild((XFilterNode) ((XFilterNode) getChild(i)).clone());
      }

      return set;
   }

   private String relation;
}
