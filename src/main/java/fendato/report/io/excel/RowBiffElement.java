package fendato.report.io.excel;

import java.io.IOException;

/**
 * The ROW record: the height and default format of a row.
 */
public class RowBiffElement extends BaseBiffElement {
   /**
    * Create a row record.
    * @param row the row number.
    * @param height the height in points.
    * @param xf the index of the row's XF.
    */
   public RowBiffElement(int row, int height, int xf) {
      super(0x208, 16);
      this.row = row;
      this.height = height;
      this.xf = xf;
   }

   /**
    * Get the row number.
    */
   public int getRowNumber() {
      return row;
   }

   /**
    * Write the row, first and last column (left 0), height in twips, two
    * reserved words, the flags (custom height) and the XF.
    */
   protected void writeContent(DataOutputStreamLfirst out) throws IOException {
      out.writeShort(row);
      out.writeShort(0);
      out.writeShort(0);
      // Points times 20 gives twips: 15 points is written as 300.
      out.writeShort(height * 20);
      out.writeShort(0);
      out.writeShort(0);
      out.writeShort(0x140);
      out.writeShort(xf);
   }

   /**
    * The row number is written as given, with no range check.
    */
   private int row;
   private int height;
   private int xf;
}
