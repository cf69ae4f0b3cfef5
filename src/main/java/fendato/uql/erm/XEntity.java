package fendato.uql.erm;

import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XEntity is an entity of a data model, a named group of attributes, each
 * mapped to a table column.
 * @see XAttribute
 * @see XDataModel
 */
public class XEntity implements Cloneable {
   /**
    * Create an entity.
    * @param name the entity name.
    */
   public XEntity(String name) {
      this.name = name;
   }

   /**
    * Get the name of the entity.
    */
   public String getName() {
      return name;
   }

   /**
    * Find an attribute by name.
    * @return the attribute, or null if the entity has none of that name.
    */
   public XAttribute getAttribute(String name) {
      for(int i = 0; i < attributes.size(); i++) {
         XAttribute attr = (XAttribute) attributes.elementAt(i);

         // If several attributes share a name, the first one added is returned.
         if(attr.getName().equals(name)) {
            return attr;
         }
      }

      return null;
   }

   /**
    * Enumerate the attributes of the entity. The enumeration runs over a
    * copy, so attributes may be removed while it is in use.
    * @return an enumeration of XAttribute objects.
    */
   public Enumeration getAttributes() {
      return ((Vector) attributes.clone()).elements();
   }

   /**
    * Remove an attribute.
    */
   public void removeAttribute(XAttribute attr) {
      // XAttribute does not override equals, so this removes that exact object and not another of
      // the same name.
      attributes.removeElement(attr);
   }

   /**
    * Write this entity to the output writer in XML format.
    */
   public void writeXML(PrintWriter out) {
      // Names are escaped because they go into quoted attribute values.
      out.println("<entity name=\"" + Tool.escape(name) + "\">");

      for(int i = 0; i < attributes.size(); i++) {
         XAttribute attr = (XAttribute) attributes.elementAt(i);

         out.println("<attribute name=\"" + Tool.escape(attr.getName()) +
            "\" table=\"" + Tool.escape(attr.getMappedTable()) +
            "\" column=\"" + Tool.escape(attr.getMappedColumn()) + "\"/>");
      }

      out.println("</entity>");
   }

   /**
    * Parse an entity element.
    */
   public void parseXML(Element root) {
      name = Tool.getAttribute(root, "name");
      // Cleared so that parsing again replaces the attributes instead of adding to them.
      attributes.removeAllElements();

      NodeList nl = Tool.getChildNodesByTagName(root, "attribute");

      // No attribute elements leaves the entity empty.
      for(int i = 0; nl != null && i < nl.getLength(); i++) {
         Element elem = (Element) nl.item(i);

         attributes.addElement(new XAttribute(Tool.getAttribute(elem, "name"),
            Tool.getAttribute(elem, "table"),
            Tool.getAttribute(elem, "column")));
      }
   }

   /**
    * Create a copy of this entity. Attributes can't be changed, so the copy
    * shares them but has its own list.
    */
   public Object clone() {
      XEntity entity = new XEntity(name);

      // A list of its own, so removing an attribute from the copy leaves the original intact.
      entity.attributes = (Vector) attributes.clone();
      return entity;
   }

   private String name;
   private Vector attributes = new Vector();
}
