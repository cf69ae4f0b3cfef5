package fendato.uql.path;

import fendato.uql.VariableTable;
import fendato.uql.XNode;
import fendato.uql.XSequenceNode;
import fendato.util.Tool;

import java.util.Vector;

/**
 * XNodePath picks nodes out of an XNode tree by a path of names separated
 * by dots. The first name is the root node, by its name or as "this"; each
 * later name steps to the children of that name (the occurrences of a
 * sequence of that name count as children). A step may keep only the nodes
 * whose child (or, with @, attribute) has a value, and the value may be a
 * variable: "orders.order[status=open]", "orders.order[@id=$(id)]".
 */
public class XNodePath {
   /**
    * Create a path.
    * @param path the path string.
    */
   public XNodePath(String path) {
      this.path = path;
   }

   /**
    * Select the nodes of the path.
    * @param root the root of the tree.
    * @param vars the variables used in the conditions of the path.
    * @return a sequence of the nodes selected, named as the last step.
    */
   public XNode select(XNode root, VariableTable vars) throws Exception {
      Vector steps = new Vector();
      int start = 0;
      int depth = 0;

      // The loop runs one position past the end and treats that position as a dot, so the last
      // step is added too. For example, "a.b[x=1.5]" gives the steps "a" and "b[x=1.5]".
      for(int i = 0; i <= path.length(); i++) {
         char ch = i < path.length() ? path.charAt(i) : '.';
         // Bracket depth is tracked so that a dot inside a condition, as in a value like 1.5, does
         // not split the step.
         depth += ch == '[' ? 1 : (ch == ']' ? -1 : 0);

         if(ch == '.' && depth == 0) {
            steps.addElement(path.substring(start, i));
            start = i + 1;
         }
      }

      Vector nodes = new Vector();
      String name = null;

      nodes.addElement(root);

      for(int i = 0; i < steps.size(); i++) {
         String step = (String) steps.elementAt(i);
         int idx = step.indexOf('[');
         // The name is kept after the loop, because the result sequence is named as the last step.
         name = idx < 0 ? step : step.substring(0, idx);
         Vector found = new Vector();

         for(int j = 0; j < nodes.size(); j++) {
            XNode node = (XNode) nodes.elementAt(j);

            // The first step matches the root itself, by its name or "this", and never its
            // children.
            if(i == 0) {
               if(name.equals("this") || name.equals(node.getName())) {
                  found.addElement(node);
               }

               continue;
            }

            for(int k = 0; k < node.getChildCount(); k++) {
               XNode child = node.getChild(k);

               if(!name.equals(child.getName())) {
                  continue;
               }

               // A sequence child adds its occurrences, not the sequence node itself.
               if(child instanceof XSequenceNode) {
                  for(int m = 0; m < child.getChildCount(); m++) {
                     found.addElement(child.getChild(m));
                  }
               }
               else {
                  found.addElement(child);
               }
            }
         }

         // The condition is the text between the '[' and the last character, so
         // "order[status=open]" gives "status=open".
         nodes = idx < 0 ? found :
            filter(found, step.substring(idx + 1, step.length() - 1), vars);
      }

      XNode seq = new XSequenceNode(name);

      for(int i = 0; i < nodes.size(); i++) {
         seq.addChild((XNode) nodes.elementAt(i));
      }

      return seq;
   }

   /**
    * Keep the nodes meeting a condition of the form name=value.
    */
   private Vector filter(Vector nodes, String cond, VariableTable vars)
      throws Exception
   {
      // A condition must contain '='; without one, substring throws
      // StringIndexOutOfBoundsException.
      int idx = cond.indexOf('=');
      String key = cond.substring(0, idx).trim();
      Object val = cond.substring(idx + 1).trim();
      Vector found = new Vector();

      if(Tool.isVariable((String) val)) {
         String str = (String) val;
         // Drops the first two characters and the last one, so "$(id)" looks up "id".
         val = vars.get(str.substring(2, str.length() - 1));
      }

      for(int i = 0; i < nodes.size(); i++) {
         XNode node = (XNode) nodes.elementAt(i);
         // A key starting with @ reads an attribute; any other key reads a child value through a
         // "this." path.
         Object nval = key.startsWith("@") ?
            node.getAttribute(key.substring(1)) : node.getValue("this." + key);

         // Values are compared by their string forms. A null on either side never matches, even
         // null against null.
         if(nval != null && val != null &&
            nval.toString().equals(val.toString()))
         {
            found.addElement(node);
         }
      }

      return found;
   }

   /**
    * Get the path string.
    */
   public String toString() {
      return path;
   }

   private String path;
}
