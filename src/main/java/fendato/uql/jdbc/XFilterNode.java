package fendato.uql.jdbc;

import fendato.uql.XNode;
import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A node of a where or having condition tree. The element name of the XML
 * form is the class name: XSet, XJoin, XUnaryCondition, XBinaryCondition or
 * XTrinaryCondition.
 */
public abstract class XFilterNode extends XNode implements Cloneable {
   /**
    * Create a filter node named after its kind.
    */
   protected XFilterNode(String name) {
      super(name);
   }

   /**
    * Add a child condition.
    */
   public void addChild(XFilterNode child) {
      // Children are limited to filter nodes, which XSet.writeXML and clone cast them to.
      super.addChild(child);
   }

   /**
    * Check if the condition is negated.
    */
   public boolean isIsNot() {
      return isNot;
   }

   /**
    * Set whether the condition is negated.
    */
   public void setIsNot(boolean isNot) {
      this.isNot = isNot;
   }

   /**
    * Write the condition as XML.
    */
   public abstract void writeXML(PrintWriter out);

   /**
    * Read the condition from the element written by writeXML.
    */
   public abstract void parseXML(Element elem) throws Exception;

   /**
    * Copy the condition tree.
    */
   public abstract Object clone();

   /**
    * Create the filter node for an element by its tag name, or null for any
    * other tag.
    */
   static XFilterNode create(Element elem) throws Exception {
      // These tags must match the node names the subclasses pass to their constructors. Otherwise
      // written conditions can't be read back.
      String tag = elem.getTagName();
      XFilterNode node = null;

      if(tag.equals("XSet")) {
         node = new XSet();
      }
      else if(tag.equals("XJoin")) {
         node = new XJoin();
      }
      else if(tag.equals("XUnaryCondition")) {
         node = new XUnaryCondition();
      }
      else if(tag.equals("XBinaryCondition")) {
         node = new XBinaryCondition();
      }
      else if(tag.equals("XTrinaryCondition")) {
         node = new XTrinaryCondition();
      }

      // An unknown tag gives null. XSet drops such children, and createFirst returns the null.
      if(node != null) {
         node.parseXML(elem);
      }

      return node;
   }

   /**
    * Create the filter node of the first element child, or null.
    */
   static XFilterNode createFirst(Element elem) throws Exception {
      // Text nodes, such as the line breaks println writes between elements, are skipped.
      NodeList nl = elem.getChildNodes();

      for(int i = 0; i < nl.getLength(); i++) {
         if(nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
            return create((Element) nl.item(i));
         }
      }

      return null;
   }

   /**
    * Write the element start with the op and not attributes.
    */
   void writeStart(PrintWriter out, String op) {
      // not is written as "true" or "false"; parseNot treats only "true" as negated.
      out.println("<" + getName() + " op=\"" + Tool.escape(op) +
         "\" not=\"" + isNot + "\">");
   }

   /**
    * Read the not attribute.
    */
   void parseNot(Element elem) {
      isNot = "true".equals(Tool.getAttribute(elem, "not"));
   }

   /**
    * Read the expression elements of a condition.
    */
   static XExpression[] parseExpressions(Element elem) throws Exception {
      NodeList nl = Tool.getChildNodesByTagName(elem, "expression");
      // One entry per expression element found. Callers read fixed positions and need at least as
      // many as their operands.
      XExpression[] exps = new XExpression[nl.getLength()];

      for(int i = 0; i < exps.length; i++) {
         exps[i] = XExpression.parseXML((Element) nl.item(i));
      }

      return exps;
   }

   private boolean isNot = false;
}
