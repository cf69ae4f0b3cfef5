package fendato.report.io.excel;

import java.io.IOException;
import java.util.Vector;

/**
 * The block of column, row and cell records in BIFF8, whose DIMENSIONS
 * record holds 32-bit row numbers.
 */
public class BlockElement8 extends BlockElement {
   /**
    * Create the block.
    */
   protected BlockElement8() {
   }

   /**
    * The DBCELL offsets; the DIMENSIONS record is 4 bytes longer than in BIFF5.
    */
   public int[] getIndexArray() {
      // Each offset from the superclass moves by the 4 extra bytes of the 32-bit row fields.
      int[] arr = super.getIndexArray();

      for(int i = 0; i < arr.length; i++) {
         arr[i] += 4;
      }

      return arr;
   }

   /**
    * Write the DIMENSIONS record: first row and one past the last row (4
    * bytes each), first column and one past the last column, reserved.
    */
   protected void getDimensions(DataOutputStreamLfirst xos) throws IOException {
      // With no rows or columns both stay 0; row numbers 0 and 4 give lastrow 5.
      int lastrow = 0;
      int lastcol = 0;
      Vector rows = getRowVector();
      Vector cols = getColVector();

      for(int i = 0; i < rows.size(); i++) {
         lastrow = Math.max(lastrow,
                            ((RowBiffElement) rows.elementAt(i)).getRowNumber() + 1);
      }

      for(int i = 0; i < cols.size(); i++) {
         lastcol = Math.max(lastcol,
                            ((ColInfoBiffElement) cols.elementAt(i)).getColNumber() + 1);
      }

      // Type 0x200 with 14 content bytes: two 4-byte row fields, two 2-byte column fields and 2
      // reserved bytes.
      xos.writeShort(0x200);
      xos.writeShort(14);
      xos.writeInt(0);
      xos.writeInt(lastrow);
      xos.writeShort(0);
      xos.writeShort(lastcol);
      xos.writeShort(0);
   }
}
