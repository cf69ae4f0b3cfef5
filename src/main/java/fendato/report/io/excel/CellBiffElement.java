package fendato.report.io.excel;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * A cell record: a text (LABEL), a number (NUMBER), or one or more styled
 * blank cells (BLANK, MULBLANK).
 */
public class CellBiffElement extends BaseBiffElement {
   private CellBiffElement(int type, int row, int col, int xf, int length) {
      super(type, length);
      this.row = row;
      this.col = col;
      this.xf = xf;
   }

   /**
    * Create a text cell. The text is cut to the 255 characters a LABEL
    * holds; BIFF5 stores it in the workbook's code page (936), BIFF8 as
    * UTF-16.
    */
   public static CellBiffElement createCellBiff(int row, int col, int xf,
                                                String text) {
      if(text.length() > 255) {
         text = text.substring(0, 255);
      }

      boolean biff5 = BiffConstants.getVersion() == 5;
      // GBK takes one or two bytes a character, so a BIFF5 label of 255 characters may hold up to
      // 510 bytes. LABEL content is row, column and XF (6) plus the 2-byte count, so "abc" in
      // BIFF8 is 9 + 6 = 15 bytes.
      byte[] bytes = text.getBytes(Charset.forName(biff5 ? "GBK" : "UTF-16LE"));

      // BIFF8 adds a flag byte before the characters
      CellBiffElement cell = new CellBiffElement(0x204, row, col, xf,
         (biff5 ? 8 : 9) + bytes.length);
      // BIFF5 counts bytes, BIFF8 characters
      cell.chars = biff5 ? bytes.length : text.length();
      cell.text = bytes;
      return cell;
   }

   /**
    * Create a number cell.
    */
   public static CellBiffElement createCellBiff(int row, int col, int xf,
                                                double num) {
      // NUMBER content is row, column and XF (6) plus an 8-byte double.
      CellBiffElement cell = new CellBiffElement(0x203, row, col, xf, 14);
      cell.num = num;
      return cell;
   }

   /**
    * Create count blank cells from col on with the same XF; a count below 2
    * makes one blank cell.
    */
   public static CellBiffElement createCellBiff(int row, int col, int xf,
                                                int count) {
      if(count < 2) {
         // BLANK content is only row, column and XF.
         return new CellBiffElement(0x201, row, col, xf, 6);
      }

      // MULBLANK content is row and first column (4), one XF per cell, then the last column (2);
      // count 3 gives 12 bytes.
      CellBiffElement cell =
         new CellBiffElement(0xBE, row, col, xf, 6 + count * 2);
      cell.count = count;
      return cell;
   }

   /**
    * Get the row.
    */
   public int getRow() {
      return row;
   }

   /**
    * Get the (first) column.
    */
   public int getCol() {
      return col;
   }

   /**
    * Write the cell's content.
    */
   protected void writeContent(DataOutputStreamLfirst out) throws IOException {
      out.writeShort(row);
      out.writeShort(col);

      if(getType() == 0xBE) {
         for(int i = 0; i < count; i++) {
            out.writeShort(xf);
         }

         // The last column covered: col 2 and count 3 give 4.
         out.writeShort(col + count - 1);
      }
      else {
         out.writeShort(xf);
      }

      if(getType() == 0x203) {
         // The double goes out as its IEEE 754 bits, low byte first.
         out.writeLong(Double.doubleToLongBits(num));
      }
      else if(getType() == 0x204) {
         out.writeShort(chars);

         // BIFF8: the flag of an uncompressed (UTF-16) string
         if(getLength() > 8 + text.length) {
            out.writeByte(1);
         }

         out.write(text);
      }
   }

   private int row;
   private int col;
   private int xf;
   private int count;
   private int chars;
   private byte[] text;
   private double num;
}
