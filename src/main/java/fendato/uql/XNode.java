package fendato.uql;

import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * XNode is a node of the tree that the data layer uses for every kind of
 * data: a node has a name, an optional value, string attributes and an
 * ordered list of child nodes.
 */
public class XNode implements Serializable, Cloneable {
   /**
    * Create a node.
    * @param name the node name.
    */
   public XNode(String name) {
      this.name = name;
   }

   /**
    * Get the node name.
    */
   public String getName() {
      return name;
   }

   /**
    * Set the node name.
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * Get the value of this node.
    */
   public Object getValue() {
      return value;
   }

   /**
    * Set the value of this node.
    */
   public void setValue(Object value) {
      this.value = value;
   }

   /**
    * Get the value of the node at a path (see getNode).
    * @return the value, or null if there is no node at the path.
    */
   public Object getValue(String path) {
      XNode node = getNode(path);

      return node == null ? null : node.getValue();
   }

   /**
    * Find a node by a path of names separated by dots. The first name is
    * this node, by its name or as "this"; each later name selects the first
    * child of that name. For example, getNode("table.col") on a node named
    * table gives its child col.
    * @return the node, or null if the path does not lead to one.
    */
   public XNode getNode(String path) {
      String[] names = Tool.split(path, '.');
      // "this" matches whatever the node's name is. Any other first name must equal this node's
      // name, otherwise the result is null.
      XNode node = names[0].equals("this") || names[0].equals(name) ?
         this : null;

      for(int i = 1; node != null && i < names.length; i++) {
         // Each step takes the first child with the name, so later children with the same name
         // cannot be reached by a path.
         node = node.getChild(names[i]);
      }

      return node;
   }

   /**
    * Get an attribute value.
    * @return the value, or null if the attribute is not set.
    */
   public String getAttribute(String name) {
      return (String) attrs.get(name);
   }

   /**
    * Set an attribute value; a null value removes the attribute.
    */
   public void setAttribute(String name, String value) {
      if(value == null) {
         attrs.remove(name);
      }
      else {
         // Hashtable rejects null keys, so a null name throws NullPointerException here and in the
         // remove branch above.
         attrs.put(name, value);
      }
   }

   /**
    * Get the names of the attributes set on this node.
    */
   public Enumeration getAttributeNames() {
      // Hashtable gives no order, so the order in which writeXML writes attributes is not fixed.
      return attrs.keys();
   }

   /**
    * Get the parent node.
    * @return the node this node was last added to, or null.
    */
   public XNode getParent() {
      return parent;
   }

   /**
    * Get the number of child nodes.
    */
   public int getChildCount() {
      return children.size();
   }

   /**
    * Get a child node by index.
    */
   public XNode getChild(int idx) {
      return (XNode) children.elementAt(idx);
   }

   /**
    * Get the first child node with the given name.
    * @return the child, or null if none has the name.
    */
   public XNode getChild(String name) {
      for(int i = 0; i < children.size(); i++) {
         XNode child = getChild(i);

         if(name.equals(child.getName())) {
            return child;
         }
      }

      return null;
   }

   /**
    * Add a child node at the end.
    */
   public void addChild(XNode child) {
      insertChild(children.size(), child);
   }

   /**
    * Insert a child node.
    * @param idx the position of the new child.
    */
   public void insertChild(int idx, XNode child) {
      // idx may be from 0 to getChildCount(). A node added to a second parent stays in the first
      // parent's list, and its parent becomes the last node it was added to.
      children.insertElementAt(child, idx);
      child.parent = this;
   }

   /**
    * Remove a child node.
    * @param idx the position of the child.
    */
   public void removeChild(int idx) {
      // The removed child keeps its parent reference.
      children.removeElementAt(idx);
   }

   /**
    * Write this node and its children as XML: an element named as the node,
    * with the attributes, the value as text and the children as elements.
    */
   public void writeXML(PrintWriter writer) {
      // Only attribute values and the value text are escaped. The node name and the attribute
      // names are written as they are.
      writer.print("<" + name);

      for(Enumeration keys = attrs.keys(); keys.hasMoreElements(); ) {
         String key = (String) keys.nextElement();
         writer.print(" " + key + "=\"" + Tool.escape(getAttribute(key)) + "\"");
      }

      writer.print(">");

      // A null value writes no text, so getValueString is only called with a value.
      if(value != null) {
         writer.print(Tool.escape(getValueString()));
      }

      for(int i = 0; i < children.size(); i++) {
         getChild(i).writeXML(writer);
      }

      writer.println("</" + name + ">");
   }

   /**
    * Get the value as it is written in XML.
    */
   protected String getValueString() {
      // Subclasses override this to change how the value is written.
      return value.toString();
   }

   /**
    * Copy this node. The copy has its own attributes and child list, but
    * shares the child nodes, so a tree whose nodes have several parents
    * (as XUtil builds for objects referring to each other) can be copied.
    */
   public Object clone() {
      try {
         XNode node = (XNode) super.clone();

         // The copy starts without a parent. The shared children still name the original as their
         // parent.
         node.parent = null;
         node.attrs = (Hashtable) attrs.clone();
         node.children = (Vector) children.clone();
         return node;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private String name;
   private Object value;
   private Hashtable attrs = new Hashtable();
   private Vector children = new Vector();
   private XNode parent;
}
