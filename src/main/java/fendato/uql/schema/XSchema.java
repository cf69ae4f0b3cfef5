package fendato.uql.schema;

import fendato.util.Tool;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XSchema holds the named types declared in an XML element, as
 * XTypeNode.writeTreeXML writes them:
 * <pre>
 * &lt;element name="order" minOccurs="0" maxOccurs="2147483647"&gt;
 *   &lt;attribute name="id" type="integer"/&gt;
 *   &lt;element name="item" type="line" minOccurs="1" maxOccurs="1"/&gt;
 * &lt;/element&gt;
 * &lt;element name="line"&gt;...&lt;/element&gt;
 * </pre>
 * An element with a primitive type attribute is a primitive type; one with
 * another type attribute refers to the top-level element of that name; one
 * with no type attribute is a complex type made of its nested elements.
 */
public class XSchema {
   /**
    * Read the types declared in an element.
    * @param elem the element holding the top-level type elements.
    */
   public XSchema(Element elem) {
      NodeList nodes = Tool.getChildNodesByTagName(elem, "element");

      for(int i = 0; i < nodes.getLength(); i++) {
         XTypeNode node = parseType((Element) nodes.item(i));
         // A later top-level element with the same name replaces an earlier one.
         types.put(node.getName(), node);
      }

      // References are resolved only after every top-level type is read, so a type may refer to
      // one declared later. An unknown name gives a null user type.
      for(Enumeration keys = refs.keys(); keys.hasMoreElements(); ) {
         UserDefinedType node = (UserDefinedType) keys.nextElement();
         node.setUserType(getTypeNode((String) refs.get(node)));
      }
   }

   /**
    * Create a primitive type.
    * @param type the type name: string, boolean, char, byte, short,
    * integer, long, float, double, timeInstant, date, time or enum.
    * @return the XTypeNode of the type, named as the type.
    */
   public static Object createPrimitiveType(String type) {
      // Only string has its own class; every other primitive is an XTypeNode whose name and type
      // are both the type name.
      return type.equals("string") ? new StringType() :
         new XTypeNode(type, type);
   }

   /**
    * Get a top-level type.
    * @return the type, or null if none has the name.
    */
   public XTypeNode getTypeNode(String name) {
      return (XTypeNode) types.get(name);
   }

   private XTypeNode parseType(Element elem) {
      String name = Tool.getAttribute(elem, "name");
      String type = Tool.getAttribute(elem, "type");
      XTypeNode node;

      if(type == null) {
         node = new XTypeNode(name);
         NodeList nodes = Tool.getChildNodesByTagName(elem, "element");

         for(int i = 0; i < nodes.getLength(); i++) {
            // Nested elements and attributes are read the same way, so their references are added
            // to refs as well.
            node.addChild(parseType((Element) nodes.item(i)));
         }

         nodes = Tool.getChildNodesByTagName(elem, "attribute");

         for(int i = 0; i < nodes.getLength(); i++) {
            node.addAttribute(parseType((Element) nodes.item(i)));
         }
      }
      else if(PRIMITIVES.indexOf(" " + type + " ") >= 0) {
         node = (XTypeNode) createPrimitiveType(type);
         // The node takes the element's name in place of the type name.
         node.setName(name);
      }
      else {
         node = new UserDefinedType(name);
         refs.put(node, type);
      }

      String val = Tool.getAttribute(elem, "minOccurs");
      // A missing minOccurs or maxOccurs is 1; a value that is not a number throws
      // NumberFormatException.
      node.setMinOccurs(val == null ? 1 : Integer.parseInt(val));
      val = Tool.getAttribute(elem, "maxOccurs");
      node.setMaxOccurs(val == null ? 1 : Integer.parseInt(val));

      return node;
   }

   private static final String PRIMITIVES = " string boolean char byte " +
      "short integer long float double timeInstant date time enum ";
   private Hashtable types = new Hashtable();
   /**
    * Maps each UserDefinedType node to the name of the type it refers to.
    */
   private Hashtable refs = new Hashtable();
}
