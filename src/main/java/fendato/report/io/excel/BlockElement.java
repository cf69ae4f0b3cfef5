package fendato.report.io.excel;

import fendato.util.Tool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class BlockElement extends AbstractBiffElement {

   protected BlockElement() {
      super(0, 14);
   }

   public static BlockElement getBlockElement() {
      if (blocks == null) {
         throw new NullPointerException("Block Biff is NULL");
      }

      return blocks;
   }

   /**
    * For creating the Block element.
    * @return a new BlockElement if doesn't exist.
    */
   public static BlockElement createBlockElement() {
      // Only one block may exist until destroy() resets the flag. The BIFF version picks the
      // subclass.
      if (instance == false) {
         instance = true;
         if(BiffConstants.getVersion()==5) {
            blocks = new BlockElement();
         } else {
            blocks = new BlockElement8();
         }
         return blocks;
      } else {
         throw new ExcelSingletonException("Block biff element already exists.");
      }
   }

   /**
    * Write the column info, the dimensions and the row blocks.
    */
   public byte[] toBinary() throws IOException {

      byte[] dest = null;

      // Sections are written in a fixed order: column info, then dimensions, then rows.
      // getIndexArray() assumes this order when it adds the 15-byte-per-column and 14-byte prefix.
      ByteArrayOutputStream xbos = new ByteArrayOutputStream();
      DataOutputStreamLfirst xos = new DataOutputStreamLfirst(xbos);

      // sort cells by rows
      sortCells();

      //first write the col info data
      writeColInfo(xos);

      //write the dimensions
      getDimensions(xos);

      //write the rows
      writeRows(xos);

      //get the byte array for destination
      dest = xbos.toByteArray();

      xos.close();
      xbos.close();

      //return the full byte array
      return dest;
   }

   private void sortCells() {
      CellBiffElement[] arr =
	 (CellBiffElement[]) cells.toArray(new CellBiffElement[0]);

      // Cells are sorted by row so that each block's cells can be written together after that
      // block's rows.
      Tool.qsort(arr, 0, arr.length - 1, true, new CellBiffElementComparer());

      cells = ExcelUtil.copyArrayToVector(arr);
   }

   /**
    * get the binary length of block element
    */
   public int getBinaryLength() {
      return getLength();
   }

   /**
    * add a column info biff element into the block
    */
   public void addCol(ColInfoBiffElement element) {
      cols.addElement(element);
      //recalc the length of the block
      setLength(getLength()+element.getBinaryLength());
   }

   /**
    * add a row info biff element into the block
    */
   public void addRow(RowBiffElement element) {
      rows.addElement(element);
      //recalc the length of the block
      setLength(getLength() + element.getBinaryLength());

      // every row does not have a DBCELL, there is only one DBCELL
      // per block of rows: 8 bytes per block plus 2 bytes per row.
      int index = rows.size() - 1;
      boolean newBlock = index == 0 ||
         (index != 1 && ((index - 1) % (maxRowsDbcell - 1)) == 0);
      setLength(getLength() + (newBlock ? 10 : 2));
   }

   public void addCell(CellBiffElement element) {
      cells.addElement(element);

      //recalc the length of the block
      setLength(getLength() + element.getBinaryLength() + 2);
   }

   /**
    * Get the DBCELL offsets, one for each block of rows.
    */
   public int[] getIndexArray() {
      Vector offsets = new Vector(); // holds the DBCell offsets

      int nextdbcell = 0; // new block
      Vector rowlengths = new Vector(); // row lengths (in rec & data) per block
      Vector cellLengths = new Vector();

      // cheat & keep track of the last rowNumber for each dbcell
      int lastrowbreak = -1;

      for(int i = 0; i < rows.size(); i++) {
         // add the row to the list
         RowBiffElement row = (RowBiffElement) rows.elementAt(i);
         // add row lengths
         rowlengths.addElement(new Integer(row.getLength() + 4));

         //if it's the last row in the block
         if(((i % (maxRowsDbcell - 1)) == 0 && i != 0) ||
            	// or, it's the end of the record
           (i == (rows.size() - 1))) {

            for(int j = 0; j < cells.size(); j++) {
                CellBiffElement fill = (CellBiffElement) cells.elementAt(j);
                int row0 = fill.getRow();

                if(row0 <= i && row0 > lastrowbreak) {
                    cellLengths.addElement(new Integer(fill.getLength() + 4));
                }
            }

            // sum the fields
            int sum = 0;

            for(int j = 0; j < rowlengths.size(); j++) {
            	sum += ((Integer) rowlengths.elementAt(j)).intValue();
            }

            for(int j = 0; j < cellLengths.size(); j++) {
               sum += ((Integer) cellLengths.elementAt(j)).intValue();
            }

            // find the whole amount, not just from the last one
            int size = offsets.size();
            int prev = 0;

            if(size > 0) {
               prev = ((Integer) offsets.elementAt(size - 1)).intValue();
            }

            // Offsets add up: each is the previous offset plus this block's rows and cells plus
            // the previous DBCELL size.
            offsets.addElement(new Integer(prev + sum + nextdbcell));

            // This is the DBCELL record size: a 2-byte code, a 2-byte length, 2 bytes per row and
            // a 4-byte offset. For 30 rows that is 68.
            nextdbcell = 2 + (rowlengths.size() * 2) + 2 + 4;
            rowlengths.removeAllElements();
            cellLengths.removeAllElements();
            lastrowbreak = i;
         }
      }

      // add the column info records and the dimensions record
      int calculated = cols.size() * 15;
      // 14 is the full DIMENSIONS record: a 4-byte header and 10 bytes of data.
      calculated += 14;

      // now, just transform some numbers...
      int[] arr = new int[offsets.size()];

      for(int i = 0; i < arr.length; i++) {
         arr[i] = ((Integer) offsets.elementAt(i)).intValue() + calculated;
      }

      return arr;
   }

   /**
    * Write the DIMENSIONS record:
    * biff code (2 bytes)
    * biff length (2 bytes)
    * FirstRow  (2 bytes)
    * LastRow (2 bytes)
    * FirstCol (2 bytes)
    * LastCol (2 bytes)
    * RESERVED (2 bytes)
    */
   protected void getDimensions(DataOutputStreamLfirst xos) throws IOException {
      int biffcode = 0x200; // DIMENSIONS
      int biffLen = 10;
      int firstrow;
      int lastrow;
      int firstcol;
      int lastcol;
      int reserved = 0x0;

      // find the length of rows
      firstrow = 0;
      lastrow = 0;

      for(int i = 0; i < rows.size(); i++) {
         RowBiffElement row = (RowBiffElement) rows.elementAt(i);
         int rownum = row.getRowNumber();

         // The last row and column are written one past the highest index. With no rows or
         // columns, both stay 0.
         if(lastrow <= rownum) {
            lastrow = rownum + 1; // lastrow value is one beyond the real one
         }
      }

      // find the length of cols
      firstcol = 0;
      lastcol = 0;

      for(int i = 0; i < cols.size(); i++) {
         ColInfoBiffElement col = (ColInfoBiffElement) cols.elementAt(i);
         int colnum = col.getColNumber();

         if(lastcol <= colnum) {
            // last col value is also one beyond
            lastcol = colnum + 1;
         }
      }

     //biff code
     xos.writeShort(biffcode);
     //biff length
     xos.writeShort(biffLen);
     //first row
     xos.writeShort(firstrow);
     //last row
     xos.writeShort(lastrow);
     //first col
     xos.writeShort(firstcol);
     //last col
     xos.writeShort(lastcol);
     //reserved
     xos.writeShort(reserved);
   }

   protected void writeColInfo(DataOutputStreamLfirst xos) throws IOException {
       for (int i=0; i < cols.size(); i++) {
         byte[] tmp =((ColInfoBiffElement)cols.elementAt(i)).toBinary();
         xos.write(tmp,0,tmp.length);
      }
   }

   protected void writeRows(DataOutputStreamLfirst xos) throws IOException {
      // each block of rows is written as its rows, its cells and
      // a DBCELL record holding the offsets

      Vector xrows = new Vector();
      Vector xcells = new Vector();

      // cheat & keep track of the last rowNumber for each dbcell
      int lastrowbreak = -1;

      for(int i = 0; i < rows.size(); i++) {
         // add the row to the list
         RowBiffElement row = (RowBiffElement) rows.elementAt(i);
         xrows.addElement(row);

         //if it's the last row in the block
         if(((i % (maxRowsDbcell - 1)) == 0 && i != 0) ||
            (i == (rows.size() - 1))) { // or, it's the end of the record
            // 1st write the rows of the block
            for(int k = lastrowbreak + 1; k <= i; k++) {
               RowBiffElement trow = (RowBiffElement) rows.elementAt(k);
               xos.write(trow.toBinary());
            }

            // also write out all of the cells...
            for(int j = 0; j < cells.size(); j++) {
               CellBiffElement fill = (CellBiffElement) cells.elementAt(j);
               int row0 = fill.getRow();

               if(row0 <= i && row0 > lastrowbreak) {
                  byte[] tmp = fill.toBinary();
                  xcells.addElement(fill);
                  xos.write(tmp);
               }
            }

            //Now write out the DBCELL record
            xos.writeShort(0xD7);
            xos.writeShort(2 * xrows.size() + 4);

            //first field added
            int sum = 0;

            for(int j = 0; j < xrows.size(); j++) {
               RowBiffElement erow = (RowBiffElement) rows.elementAt(i);
               sum += erow.toBinary().length;
             }

             for(int j = 0; j < xcells.size(); j++) {
            	CellBiffElement fill = (CellBiffElement) xcells.elementAt(j);
            	sum += fill.toBinary().length;
             }

            xos.writeInt(sum);

            int sum2 = 0;

            for(int j = 1; j < xrows.size(); j++) {
               RowBiffElement erow = (RowBiffElement) rows.elementAt(i);
               sum2 += erow.toBinary().length;
            }

            xos.writeShort(sum2);

            int sum3 = 0;

            for(int j = lastrowbreak + 1; j < i; j++) {
               int sum4 = 0;

               for(int k = 0; k < xcells.size(); k++) {
                  if(j == ((CellBiffElement) xcells.elementAt(k)).getRow()) {
                     sum4 +=
                        ((CellBiffElement) xcells.elementAt(k)).toBinary().length;
                  }
               }
               xos.writeShort(sum4);
            }

            xrows.removeAllElements();
            xcells.removeAllElements();
            lastrowbreak = i;
         }
      }
   }

   protected Vector getColVector() {
      return cols;
   }

   protected Vector getRowVector() {
      return rows;
   }

   protected Vector getCellVector() {
      return cells;
   }

   protected static void destroy() {
      instance = false;
      blocks = null;
   }

   private static boolean instance = false;
   private Vector cols = new Vector();
   private Vector rows = new Vector();
   private Vector cells = new Vector();
   private int maxRowsDbcell = 0x1e;  // max number of rows in a dbrecord
   private static BlockElement blocks = null;

   public void setMaxRowsDbcell(int rowsPerDbcell) {
      // Values of 31 or more are capped at 30. Values below 31, including 0 or negative ones, are
      // kept as given.
      maxRowsDbcell = (rowsPerDbcell < 31) ? rowsPerDbcell : 30;
   }

   public int getMaxRowsDbcell() {
      return maxRowsDbcell;
   }
}
