package fendato.uql.schema;

import fendato.uql.XNode;
import fendato.uql.XSequenceNode;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * XTypeNode describes the shape of an XNode tree: a primitive type
 * (string, integer, timeInstant, ...) describes a value node; a complex
 * type describes a node by its child types and attribute types. Each type
 * node tells how often its element occurs in its parent.
 */
public class XTypeNode extends XNode {
   /**
    * Create a complex type with no name.
    */
   public XTypeNode() {
      this(null);
   }

   /**
    * Create a complex type.
    * @param name the name of the element the type describes.
    */
   public XTypeNode(String name) {
      this(name, null);
   }

   /**
    * Create a type.
    * @param type the primitive type name, or null for a complex type.
    */
   XTypeNode(String name, String type) {
      super(name);
      this.type = type;
   }

   /**
    * Get the primitive type name.
    * @return the type name, or null for a complex type.
    */
   public String getType() {
      return type;
   }

   /**
    * Get the minimum number of occurrences.
    */
   public int getMinOccurs() {
      return minOccurs;
   }

   /**
    * Set the minimum number of occurrences.
    */
   public void setMinOccurs(int min) {
      this.minOccurs = min;
   }

   /**
    * Get the maximum number of occurrences.
    */
   public int getMaxOccurs() {
      return maxOccurs;
   }

   /**
    * Set the maximum number of occurrences.
    */
   public void setMaxOccurs(int max) {
      this.maxOccurs = max;
   }

   /**
    * Get the number of attribute types.
    */
   public int getAttributeCount() {
      return attrs.size();
   }

   /**
    * Get an attribute type.
    */
   public XTypeNode getAttribute(int idx) {
      return (XTypeNode) attrs.elementAt(idx);
   }

   /**
    * Add an attribute type.
    */
   void addAttribute(XTypeNode attr) {
      attrs.addElement(attr);
   }

   /**
    * Create an empty instance of this type: a value node with no value for
    * a primitive type; for a complex type, a node holding an empty sequence
    * for each repeated child and an instance of each required child.
    * @return the instance, an XNode.
    */
   public Object newInstance() {
      if(type != null) {
         switch(type) {
         case "boolean": return new BooleanValue(getName(), null);
         case "char": return new CharacterValue(getName(), null);
         case "byte": return new ByteValue(getName(), null);
         case "short": return new ShortValue(getName(), null);
         case "integer": return new IntegerValue(getName(), null);
         case "long": return new LongValue(getName(), null);
         case "float": return new FloatValue(getName(), null);
         case "double": return new DoubleValue(getName(), null);
         // date and time also give a TimeInstantValue. Unknown type names give a StringValue.
         case "timeInstant": case "date": case "time":
            return new TimeInstantValue(getName(), null);
         case "enum": return new EnumValue(getName(), null);
         default: return new StringValue(getName(), null);
         }
      }

      XNode node = new XNode(getName());

      for(int i = 0; i < getChildCount(); i++) {
         XTypeNode child = (XTypeNode) getChild(i);

         // maxOccurs is checked first, so a repeated child gets an empty sequence even when it is
         // required. An optional single child (min 0, max 1) is left out.
         if(child.getMaxOccurs() > 1) {
            node.addChild(new XSequenceNode(child.getName()));
         }
         else if(child.getMinOccurs() > 0) {
            node.addChild((XNode) child.newInstance());
         }
      }

      return node;
   }

   /**
    * Write this type as XML schema elements, as XSchema reads them: an
    * element for this type, followed by one for each complex type that a
    * UserDefinedType in the tree refers to.
    */
   public void writeTreeXML(PrintWriter writer) {
      Vector types = new Vector();
      // This type goes in first so that a reference back to it is not written again. The index
      // loop also reaches types added while writing.
      types.addElement(this);

      for(int i = 0; i < types.size(); i++) {
         ((XTypeNode) types.elementAt(i)).writeType(writer, types);
      }
   }

   /**
    * Write this type as an element.
    * @param types the complex types to write at top level; types referred
    * to are added.
    */
   void writeType(PrintWriter writer, Vector types) {
      writer.print("<element name=\"" + Tool.escape(getName()) + "\"");
      // A complex type has no type name, so no type attribute is written, and XSchema reads the
      // element back as complex.
      writeOccurs(writer, type);
      writer.println(">");

      for(int i = 0; i < getAttributeCount(); i++) {
         writer.println("<attribute name=\"" +
            Tool.escape(getAttribute(i).getName()) + "\" type=\"" +
            getAttribute(i).getType() + "\"/>");
      }

      for(int i = 0; i < getChildCount(); i++) {
         ((XTypeNode) getChild(i)).writeType(writer, types);
      }

      writer.println("</element>");
   }

   /**
    * Write the type and occurrence attributes of the element.
    */
   void writeOccurs(PrintWriter writer, String tname) {
      if(tname != null) {
         writer.print(" type=\"" + Tool.escape(tname) + "\"");
      }

      // Occurrences are always written, even the default of 1.
      writer.print(" minOccurs=\"" + minOccurs + "\" maxOccurs=\"" +
                   maxOccurs + "\"");
   }

   private String type;
   /**
    * The defaults of 1 match what XSchema assumes when an attribute is absent.
    */
   private int minOccurs = 1;
   private int maxOccurs = 1;
   private Vector attrs = new Vector();
}
