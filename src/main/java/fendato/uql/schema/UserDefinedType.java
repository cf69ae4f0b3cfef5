package fendato.uql.schema;

import fendato.uql.XNode;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * UserDefinedType is an element whose shape is given by another, named
 * type: its children, attributes and primitive type are those of that
 * type, while its name and occurrences are its own.
 */
public class UserDefinedType extends XTypeNode {
   /**
    * Create a type.
    * @param name the name of the element the type describes.
    */
   public UserDefinedType(String name) {
      // The shape methods delegate to the user type, so setUserType must be called before they are
      // used. XSchema does this after reading all top-level types.
      super(name);
   }

   /**
    * Set the type that gives this element its shape.
    */
   public void setUserType(XTypeNode utype) {
      this.utype = utype;
   }

   /**
    * Get the primitive type name of the user type.
    */
   public String getType() {
      return utype.getType();
   }

   /**
    * Get the number of child types of the user type.
    */
   public int getChildCount() {
      return utype.getChildCount();
   }

   /**
    * Get a child type of the user type.
    */
   public XNode getChild(int idx) {
      return utype.getChild(idx);
   }

   /**
    * Get the number of attribute types of the user type.
    */
   public int getAttributeCount() {
      return utype.getAttributeCount();
   }

   /**
    * Get an attribute type of the user type.
    */
   public XTypeNode getAttribute(int idx) {
      return utype.getAttribute(idx);
   }

   /**
    * Create an empty instance of the user type, named as this element.
    */
   public Object newInstance() {
      XNode node = (XNode) utype.newInstance();
      // The instance takes this element's name, not the name of the user type.
      node.setName(getName());
      return node;
   }

   /**
    * Write this element as a reference to the user type, which is added to
    * the types written at top level.
    */
   void writeType(PrintWriter writer, Vector types) {
      // If the user type is primitive, its type name is written directly; otherwise the element
      // refers to the user type by name.
      boolean primitive = getType() != null;

      writer.print("<element name=\"" + Tool.escape(getName()) +
                   "\"");
      writeOccurs(writer, primitive ? getType() : utype.getName());
      writer.println("/>");

      // The contains check writes each referred type only once, which also ends cycles of types
      // that refer to each other.
      if(!primitive && !types.contains(utype)) {
         types.addElement(utype);
      }
   }

   private XTypeNode utype;
}
