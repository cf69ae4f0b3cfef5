package fendato.uql;

import java.io.PrintWriter;

/**
 * XSequenceNode holds the repeated occurrences of one element: its
 * children are the occurrences and carry the sequence's name.
 */
public class XSequenceNode extends XNode {
   /**
    * Create a sequence.
    * @param name the name of the repeated element.
    */
   public XSequenceNode(String name) {
      super(name);
   }

   /**
    * Write the occurrences one after another; the sequence itself has no
    * element of its own.
    */
   public void writeXML(PrintWriter writer) {
      // With no children nothing is written, so an empty sequence leaves no trace in the output.
      for(int i = 0; i < getChildCount(); i++) {
         getChild(i).writeXML(writer);
      }
   }
}
