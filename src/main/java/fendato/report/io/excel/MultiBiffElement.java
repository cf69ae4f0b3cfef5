package fendato.report.io.excel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A run of records written one after the other.
 */
public class MultiBiffElement extends AbstractBiffElement {
   /**
    * Create an empty run; the type names the kind of records it holds.
    */
   public MultiBiffElement(int type) {
      // The run has no content length of its own; toBinary writes the held records instead.
      super(type, 0);
   }

   /**
    * Append a record.
    */
   public void addElement(BiffElement element) {
      elements.addElement(element);
   }

   /**
    * Get the number of records held.
    */
   public int getCount() {
      return elements.size();
   }

   /**
    * Get the records held.
    */
   public Vector getElements() {
      // This is the live vector, so records added or removed through it change what toBinary
      // writes.
      return elements;
   }

   /**
    * Write the records in the order they were added.
    */
   public byte[] toBinary() throws IOException {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();

      for(int i = 0; i < elements.size(); i++) {
         // Each record's bytes follow the last with nothing between them; an empty run gives an
         // empty array.
         bos.write(((BiffElement) elements.elementAt(i)).toBinary());
      }

      return bos.toByteArray();
   }

   private Vector elements = new Vector();
}
