package fendato.report.io.excel;

import java.io.IOException;

/**
 * The OBJ record of a drawing object anchored to cells. Column offsets are
 * in 1/1024 of the column width, row offsets are given in 1/1024 of the row
 * height and written in the 1/256 the format takes.
 */
public abstract class OBJBiffElement extends BaseBiffElement {
   /**
    * Object type of a chart.
    */
   public static final int CHART = 5;
   /**
    * Object type of a picture.
    */
   public static final int PICTURE = 8;

   protected OBJBiffElement() {
      super(0x5D, 56);
   }

   /**
    * Set the anchor's top row.
    */
   public void setRowTop(int row) {
      rowT = row;
   }

   /**
    * Set the anchor's bottom row.
    */
   public void setRowBottom(int row) {
      rowB = row;
   }

   /**
    * Set the anchor's left column.
    */
   public void setColLeft(int col) {
      colL = col;
   }

   /**
    * Set the anchor's right column.
    */
   public void setColRight(int col) {
      colR = col;
   }

   /**
    * Set the offset in the left column.
    */
   public void setDxL(int dx) {
      dxL = dx;
   }

   /**
    * Set the offset in the right column.
    */
   public void setDxR(int dx) {
      dxR = dx;
   }

   /**
    * Set the offset in the top row.
    */
   public void setDyT(int dy) {
      dyT = dy;
   }

   /**
    * Set the offset in the bottom row.
    */
   public void setDyB(int dy) {
      dyB = dy;
   }

   /**
    * Set the object's index on the sheet; its id is index + 1.
    */
   public void setIndex(int index) {
      this.index = index;
   }

   /**
    * Set the object type, CHART or PICTURE.
    */
   public void setObjectType(int type) {
      objType = type;
   }

   /**
    * Write the content of the BIFF5 OBJ record of a bitmap picture: the
    * count, type, id and flags, the anchor, no macro and no name, the fill
    * and line (none) and the clipboard format 9 (bitmap).
    */
   protected void writeContent(DataOutputStreamLfirst out) throws IOException {
      int[] v = getAnchor();
      // Ids start at 1, so index 0 is written as id 1; the same id is repeated after the type.
      out.writeInt(index + 1);
      out.writeShort(objType);
      out.writeShort(index + 1);
      out.writeShort(0x14);

      // The eight anchor values go out as 16-bit words in getAnchor's order.
      for(int i = 0; i < v.length; i++) {
         out.writeShort(v[i]);
      }

      out.write(new byte[8]);
      out.write(new byte[] {9, 8, 0, 0, 8, 5, 0, 0, 0, 0});
      out.writeShort(9);
      out.write(new byte[10]);
   }

   /**
    * Get the object's index on the sheet.
    */
   protected int getIndex() {
      return index;
   }

   /**
    * Get the anchor: left column, offset, top row, offset, right column,
    * offset, bottom row, offset, with the row offsets in 1/256 of the row.
    */
   protected int[] getAnchor() {
      // Dividing by 4 turns 1/1024 of the row into 1/256, truncating: 512 (half the row) gives
      // 128, 1023 gives 255. Only the right and bottom offsets are clamped, so negative values
      // there become 0, while negative left and top offsets pass through.
      return new int[] {colL, dxL, rowT, dyT / 4, colR, Math.max(0, dxR), rowB,
                        Math.max(0, dyB / 4)};
   }

   private int rowT, rowB, colL, colR, dxL, dxR, dyT, dyB;
   private int index;
   /**
    * Defaults to a picture, so setObjectType is only needed for another type.
    */
   private int objType = PICTURE;
}
