package fendato.uql;

import fendato.uql.erm.AttributeRef;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XDataSelection is what an element or a condition filter is bound to: a
 * source (a data model, or a query), the selected attributes, and a list of
 * conditions on attributes joined by junctions. It is read and written as
 * a &lt;dataselection source="..."&gt; element holding &lt;attributeref&gt;
 * elements and &lt;conditionitem junction="n"&gt; elements, each with an
 * attributeref and a condition.
 */
public class XDataSelection implements Cloneable {
   /**
    * Create an empty selection.
    * @param model true if the source is a data model, false if it is a
    * query.
    */
   public XDataSelection(boolean model) {
      // The model flag is fixed here. parseXML and writeXML never touch it.
      this.model = model;
   }

   /**
    * Check if the source is a data model.
    */
   public boolean isFromModel() {
      return model;
   }

   /**
    * Get the name of the source.
    */
   public String getSource() {
      return source;
   }

   /**
    * Get the selected attributes (AttributeRef).
    */
   public Enumeration getAttributes() {
      // The enumeration runs over the live list, so removing attributes while enumerating affects
      // it.
      return attrs.elements();
   }

   /**
    * Remove all selected attributes.
    */
   public void removeAllAttributes() {
      attrs.removeAllElements();
   }

   /**
    * Add a condition on an attribute.
    * @param junction how the condition joins the ones before it.
    */
   public void addCondition(AttributeRef attr, Condition cond, int junction) {
      // The three lists run in parallel: index i of each one describes condition i. They are only
      // grown together, so they always have the same length.
      condattrs.addElement(attr);
      conds.addElement(cond);
      junctions.addElement(Integer.valueOf(junction));
   }

   /**
    * Get the number of conditions.
    */
   public int getConditionCount() {
      return conds.size();
   }

   /**
    * Get a condition.
    */
   public Condition getCondition(int idx) {
      // An index outside 0 to getConditionCount() - 1 throws ArrayIndexOutOfBoundsException.
      return (Condition) conds.elementAt(idx);
   }

   /**
    * Get the attribute a condition applies to.
    */
   public AttributeRef getConditionAttribute(int idx) {
      return (AttributeRef) condattrs.elementAt(idx);
   }

   /**
    * Get the junction of a condition.
    */
   public int getJunction(int idx) {
      return ((Integer) junctions.elementAt(idx)).intValue();
   }

   /**
    * Read the selection from a dataselection element.
    */
   public void parseXML(Element elem) {
      source = Tool.getAttribute(elem, "source");
      NodeList list = Tool.getChildNodesByTagName(elem, "attributeref");

      // Parsing appends to the current lists without clearing them, so parsing into a used
      // selection keeps its old attributes and conditions.
      for(int i = 0; i < list.getLength(); i++) {
         attrs.addElement(parseRef((Element) list.item(i)));
      }

      list = Tool.getChildNodesByTagName(elem, "conditionitem");

      for(int i = 0; i < list.getLength(); i++) {
         Element item = (Element) list.item(i);
         // Only the first attributeref and the first condition of an item are read.
         Element ref = (Element) Tool.getChildNodesByTagName(
            item, "attributeref").item(0);
         Element celem = (Element) Tool.getChildNodesByTagName(
            item, "condition").item(0);
         Condition cond = new Condition(Tool.getAttribute(celem, "type"));

         // The operation, and the junction further down, must be integers. Otherwise
         // NumberFormatException stops parsing, and the conditions added before it remain.
         cond.setOperation(Integer.parseInt(
            Tool.getAttribute(celem, "operation")));
         // Only the exact text "true" sets these flags. Any other text, or a missing attribute,
         // gives false.
         cond.setNegated("true".equals(Tool.getAttribute(celem, "negated")));
         cond.setEqual("true".equals(Tool.getAttribute(celem, "equal")));

         NodeList vals = Tool.getChildNodesByTagName(celem, "condition_data");

         for(int j = 0; j < vals.getLength(); j++) {
            String val = Tool.getValue(vals.item(j));
            boolean var = val != null && Tool.isVariable(val);

            // For a variable, the first two characters and the last one are dropped, leaving the
            // variable's name.
            cond.addValue(Condition.getObject(cond.getType(), var ?
               val.substring(2, val.length() - 1) : val, var));
         }

         addCondition(parseRef(ref), cond,
                      Integer.parseInt(Tool.getAttribute(item, "junction")));
      }
   }

   private static AttributeRef parseRef(Element elem) {
      String entity = Tool.getAttribute(elem, "entity");

      // An empty entity is read as null. writeRef writes null as "", so a null entity survives a
      // write and read.
      return new AttributeRef(entity == null || entity.equals("") ?
         null : entity, Tool.getAttribute(elem, "attribute"));
   }

   /**
    * Write the selection as a dataselection element.
    */
   public void writeXML(PrintWriter writer) {
      // When there is no source, the source attribute is left out.
      writer.println("<dataselection" + (source == null ? "" :
         " source=\"" + Tool.escape(source) + "\"") + ">");

      for(int i = 0; i < attrs.size(); i++) {
         writeRef(writer, (AttributeRef) attrs.elementAt(i));
      }

      for(int i = 0; i < conds.size(); i++) {
         Condition cond = getCondition(i);

         writer.println("<conditionitem junction=\"" + getJunction(i) + "\">");
         writeRef(writer, getConditionAttribute(i));
         writer.println("<condition type=\"" + cond.getType() +
            "\" negated=\"" + cond.isNegated() + "\" operation=\"" +
            cond.getOperation() + "\" equal=\"" + cond.isEqual() + "\">");

         for(int j = 0; j < cond.getValueCount(); j++) {
            writer.println("<condition_data><![CDATA[" +
               Condition.getValueString(cond.getValue(j)) +
               "]]></condition_data>");
         }

         writer.println("</condition>");
         writer.println("</conditionitem>");
      }

      writer.println("</dataselection>");
   }

   private static void writeRef(PrintWriter writer, AttributeRef ref) {
      writer.println("<attributeref entity=\"" +
         (ref.getEntity() == null ? "" : Tool.escape(ref.getEntity())) +
         "\" attribute=\"" + Tool.escape(ref.getAttribute()) + "\"/>");
   }

   /**
    * The XML text of the selection, so equal selections give equal text.
    */
   public String toString() {
      // The model flag is not part of the XML, so two selections that differ only in it give the
      // same text.
      StringWriter buf = new StringWriter();
      PrintWriter writer = new PrintWriter(buf);

      writeXML(writer);
      writer.flush();
      return buf.toString();
   }

   /**
    * Clone this object; the lists are copied, their items shared.
    */
   public Object clone() {
      try {
         XDataSelection sel = (XDataSelection) super.clone();

         // The lists are copied, so adding to the copy leaves this selection unchanged. The
         // AttributeRef and Condition objects are shared, so changing one changes both.
         sel.attrs = (Vector) attrs.clone();
         sel.condattrs = (Vector) condattrs.clone();
         sel.conds = (Vector) conds.clone();
         sel.junctions = (Vector) junctions.clone();
         return sel;
      }
      catch(CloneNotSupportedException ex) {
         XLog.print(ex);
         return null;
      }
   }

   private boolean model;
   private String source;
   private Vector attrs = new Vector();
   private Vector condattrs = new Vector();
   private Vector conds = new Vector();
   private Vector junctions = new Vector();
}
