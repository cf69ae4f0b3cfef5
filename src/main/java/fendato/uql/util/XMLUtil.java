package fendato.uql.util;

import fendato.uql.XNode;
import fendato.uql.XSequenceNode;
import fendato.uql.schema.XTypeNode;
import fendato.util.Tool;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XMLUtil builds XNode trees from XML documents.
 */
public class XMLUtil {
   /**
    * Build the tree of a document as it is: each element becomes a node
    * named as the element, with the element's attributes, its text as the
    * value and its child elements as children.
    */
   public static XNode createTree(Document doc) {
      // Only the document element is read; nodes outside it, such as top-level comments, are left
      // out.
      return createTree(doc.getDocumentElement());
   }

   /**
    * Build the tree of an element (or of a document's root element) shaped
    * by a type: a primitive type gives a value node of that type; a complex
    * type takes, for each child type, the child elements of that name, all
    * of them in an XSequenceNode when the child type repeats, else the
    * first. A complex type that declares no children takes the element as
    * it is.
    */
   public static XNode createTree(Node node, XTypeNode type) {
      // Accepts a Document or an Element; any other node type fails the cast.
      Element elem = node instanceof Document ?
         ((Document) node).getDocumentElement() : (Element) node;

      // A type with neither a primitive type nor children gives no shape, so the element is copied
      // whole.
      if(type.getType() == null && type.getChildCount() == 0) {
         return createTree(elem);
      }

      XNode xnode = new XNode(elem.getTagName());

      if(type.getType() != null) {
         // The typed node replaces the plain one. Its setValue gets the element text, which an
         // XValueNode converts to its own type.
         xnode = (XNode) type.newInstance();
         xnode.setName(elem.getTagName());
         xnode.setValue(Tool.getValue(elem));
      }

      for(int i = 0; i < type.getChildCount(); i++) {
         XTypeNode ctype = (XTypeNode) type.getChild(i);
         NodeList nodes = Tool.getChildNodesByTagName(elem, ctype.getName());

         // A repeating child always gets a sequence node, which is empty when no element matches.
         // A single child is left out when its element is missing, and any extra elements are
         // ignored.
         if(ctype.getMaxOccurs() > 1) {
            XNode seq = new XSequenceNode(ctype.getName());

            for(int j = 0; j < nodes.getLength(); j++) {
               seq.addChild(createTree(nodes.item(j), ctype));
            }

            xnode.addChild(seq);
         }
         else if(nodes.getLength() > 0) {
            xnode.addChild(createTree(nodes.item(0), ctype));
         }
      }

      // Attributes are set after the children, on typed nodes as well as plain ones.
      setAttributes(xnode, elem);
      return xnode;
   }

   /**
    * Release the nodes of a document once its tree has been built.
    */
   public static void freeNode(Document doc) {
      while(doc.getFirstChild() != null) {
         // Empties the document, so it cannot be read again after this call.
         doc.removeChild(doc.getFirstChild());
      }
   }

   private static XNode createTree(Element elem) {
      XNode xnode = new XNode(elem.getTagName());
      NodeList nodes = elem.getChildNodes();

      String text = Tool.getValue(elem);

      // the white space between child elements is no value
      if(text != null && text.trim().length() > 0) {
         // The value is kept untrimmed; trimming is used only to test whether it is blank.
         xnode.setValue(text);
      }

      setAttributes(xnode, elem);

      for(int i = 0; i < nodes.getLength(); i++) {
         if(nodes.item(i) instanceof Element) {
            xnode.addChild(createTree((Element) nodes.item(i)));
         }
      }

      return xnode;
   }

   private static void setAttributes(XNode xnode, Element elem) {
      NamedNodeMap attrs = elem.getAttributes();

      for(int i = 0; i < attrs.getLength(); i++) {
         xnode.setAttribute(attrs.item(i).getNodeName(),
                            attrs.item(i).getNodeValue());
      }
   }
}
