package fendato.report.internal;

import fendato.report.Common;
import fendato.report.Hyperlink;
import fendato.report.ReportSheet;
import fendato.report.StylePage;
import fendato.report.TableElement;
import fendato.report.TableLens;
import fendato.report.lens.DefaultTableLens;
import fendato.util.Tool;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.util.Hashtable;

/**
 * A table element prints a table lens. The table is laid out across pages:
 * each page gets the header rows again, then as many data rows as fit.
 */
public class TableElementDef extends BaseElement implements TableElement {
   /**
    * Create a table element over the table.
    */
   public TableElementDef(ReportSheet report, DefaultTableLens table) {
      super(report, true);
      this.table = table;
   }

   /**
    * Get the table printed by this element.
    */
   public TableLens getTable() {
      return table;
   }

   /**
    * Set the table printed by this element.
    */
   public void setTable(TableLens table) {
      this.table = table;
      // setTable restarts the run, so the next print lays out the new table instead of reusing the
      // old sizes.
      resetPrint();
   }

   /**
    * Get the table before any filtering.
    */
   public TableLens getRootTable() {
      return table;
   }

   /**
    * Set the number of header rows, which repeat on each page.
    */
   public void setHeaderRowCount(int count) {
      // Only a DefaultTableLens takes a header count; for any other table this does nothing.
      if(table instanceof DefaultTableLens) {
         ((DefaultTableLens) table).setHeaderRowCount(count);
      }
   }

   /**
    * Set the text of a header cell.
    * @param col the column, named by its row 0 text.
    * @param row the header row.
    * @param text the header text.
    */
   public void setHeader(Object col, int row, String text) {
      // Columns are found by the row 0 text. A name that matches no column leaves the table
      // unchanged, and so does a table that is not a DefaultTableLens.
      int c = FilterAttr.findColumn(table, col == null ? null : col.toString());

      if(c >= 0 && table instanceof DefaultTableLens) {
         ((DefaultTableLens) table).setObject(row, c, text);
      }
   }

   /**
    * Set fixed column widths in points; they take the place of the table's.
    */
   public void setFixedWidths(int[] widths) {
      this.fixedWidths = widths;
   }

   /**
    * Get the fixed column widths in points, null if none are set.
    */
   public int[] getFixedWidths() {
      return fixedWidths;
   }

   /**
    * Set the width of the table in inches; columns are scaled to it.
    */
   public void setTableWidth(Double width) {
      this.tableWidth = width;
   }

   /**
    * Get the width of the table in inches, null if not set.
    */
   public Double getTableWidth() {
      return tableWidth;
   }

   /**
    * Set the layout option of the table.
    */
   public void setLayout(int layout) {
      this.layout = layout;
   }

   /**
    * Get the layout option of the table.
    */
   public int getLayout() {
      return layout;
   }

   /**
    * Set the space in points left below the table.
    */
   public void setTableAdvance(int adv) {
      this.tableAdvance = adv;
   }

   /**
    * Get the space in points left below the table.
    */
   public int getTableAdvance() {
      return tableAdvance;
   }

   /**
    * Keep a single data row from being left alone at the bottom of a page.
    */
   public void setOrphanControl(boolean orphan) {
      this.orphanControl = orphan;
   }

   /**
    * Check if orphan control is on.
    */
   public boolean isOrphanControl() {
      return orphanControl;
   }

   /**
    * Set the padding inside each cell.
    */
   public void setPadding(Insets padding) {
      this.padding = padding;
   }

   /**
    * Get the padding inside each cell, null if not set.
    */
   public Insets getPadding() {
      return padding;
   }

   /**
    * Set the cells that react to a click.
    */
   public void setOnClickRange(Point[] range) {
      this.onClickRange = range;
   }

   /**
    * Get the cells that react to a click, null if none are set.
    */
   public Point[] getOnClickRange() {
      return onClickRange;
   }

   /**
    * Get the hyperlink of a column.
    */
   public Hyperlink getHyperlink(String col) {
      return (Hyperlink) links.get(col);
   }

   /**
    * Get the hyperlink of a cell; cells have no links of their own here.
    */
   public Hyperlink.Ref getHyperlink(int row, int col) {
      return null;
   }

   /**
    * Get the text ID of a header text, for localisation.
    */
   public String getTextID(String text) {
      return (String) textIDs.get(text);
   }

   /**
    * Start printing again from the first row.
    */
   public void resetPrint() {
      super.resetPrint();
      // With colWidth null, the next print lays the table out again. print raises next and col to
      // the header counts.
      next = col = 0;
      colWidth = null;
   }

   /**
    * Print the header rows and the data rows that fit from the print head;
    * with horizontal wrap, in the columns of the range that fit the page.
    * @return true if rows or column ranges remain for the next page.
    */
   public boolean print(StylePage page, ReportSheet report) {
      super.print(page, report);
      TableLens lens = getTable();

      // A table without row 0 prints nothing and asks for no further page.
      if(!checkVisible() || lens == null || !lens.moreRows(0)) {
         return false;
      }

      // The layout is worked out once per run over every row, and the later pages reuse it.
      if(colWidth == null) {
         layout(lens, report);
      }

      int hr = lens.getHeaderRowCount();
      int hc = lens.getHeaderColCount();
      // The paintable repeats the header rows and header columns on each page, so the body starts
      // after them.
      next = Math.max(next, hr);
      col = Math.max(col, hc);
      float h = 0;

      // The header height counts against the room left; the length check keeps a header count
      // larger than the row count in bounds.
      for(int i = 0; i < hr && i < rowHeight.length; i++) {
         h += rowHeight[i];
      }

      float headerH = h;
      float avail = report.printBox.height - report.printHead.y;
      int start = next;

      // at least one row on an empty page, so a tall row cannot stall printing
      while(next < rowHeight.length &&
         (h + rowHeight[next] <= avail || next == start && report.printHead.y <= 0))
      {
         h += rowHeight[next++];
      }

      boolean more = next < rowHeight.length;

      // When the head is below the top of the page, the page is given up before anything is
      // printed if no body row fits, or if orphan control is on and only one row would fit with
      // more to follow. The same rows then start the next page.
      if(report.printHead.y > 0 && (next == start && more ||
         orphanControl && more && next - start == 1))
      {
         next = start;
         return true;
      }

      float headerW = 0;

      for(int i = 0; i < hc; i++) {
         headerW += colWidth[i];
      }

      // The first column of the range is always taken so every page makes progress; without
      // horizontal wrap, all remaining columns go on the page.
      int end = col;

      // with horizontal wrap, the columns that fit beside the header columns
      for(float w = headerW; end < colWidth.length && (end == col ||
         !report.isHorizontalWrap() || w + colWidth[end] <= report.printBox.width); end++)
      {
         w += colWidth[end];
      }

      // The region is columns (x, width) by body rows (y, height) printed on this page.
      java.awt.Rectangle reg = new java.awt.Rectangle(col, start,
         end - col, next - start);
      page.addPaintable(new TablePaintable(reg, 0, report.printHead.y,
         report.printBox, headerW, headerH, 0, colWidth, rowHeight, lens, this,
         new Hashtable(), spanmap, presenters, formats, padding, rowBorderH,
         colBorderW));
      report.printHead.x = 0;
      // The head goes to the left edge below the table, leaving tableAdvance points of space.
      report.printHead.y += h + tableAdvance;

      // the next column range starts on a new page from the first row
      if(!more && end < colWidth.length) {
         col = end;
         // The next range starts again at the first body row.
         next = hr;
         return true;
      }

      return more;
   }

   /**
    * Work out the column widths, the row heights, the border widths and the
    * spans of the whole table.
    */
   private void layout(TableLens lens, ReportSheet report) {
      int rows = 0;

      // Rows are counted through moreRows, so the whole table is read before the first page
      // prints.
      while(lens.moreRows(rows)) {
         rows++;
      }

      int cols = lens.getColCount();
      int padw = padding == null ? 0 : padding.left + padding.right;
      int padh = padding == null ? 0 : padding.top + padding.bottom;
      colWidth = new float[cols];
      colBorderW = new float[cols];
      rowHeight = new float[rows];
      rowBorderH = new float[rows];
      spanmap = new SpanMap();
      float total = 0;
      int nfill = 0;

      for(int c = 0; c < cols; c++) {
         // A fixed width takes the place of the table's. Integer.MAX_VALUE marks a column that
         // fills what is left, and a negative width fits the widest cell.
         int w = fixedWidths != null && c < fixedWidths.length ?
            fixedWidths[c] : lens.getColWidth(c);
         colBorderW[c] = Common.getLineWidth(lens.getColBorder(0, c));

         if(w == Integer.MAX_VALUE) {
            nfill++;
            continue;
         }

         colWidth[c] = w;

         // a negative width fits the widest cell
         for(int r = 0; w < 0 && r < rows; r++) {
            float tw = 0;
            String[] lines = Tool.split(getText(lens, r, c), '\n');

            for(int k = 0; k < lines.length; k++) {
               tw = Math.max(tw, Common.stringWidth(lines[k], getFont(lens, r, c)));
            }

            // The width is the widest line plus padding, border and 4 points: text of 60 points
            // with 4 points of padding and a 1-point border gives 69.
            colWidth[c] = Math.max(colWidth[c], tw + padw + colBorderW[c] + 4);
         }

         // total counts only the columns that do not fill.
         total += colWidth[c];
      }

      float width = tableWidth != null ? (float) (tableWidth.doubleValue() * 72) :
         report.printBox.width;

      // the rest of the width goes to the filling columns, a table too wide
      // for the page shrinks to it unless it wraps, and a set table width is kept
      for(int c = 0; c < cols; c++) {
         // A fixed width overrides a filling width from the table, so such a column is not filled.
         // Example: with a width of 468, 300 points taken and two filling columns, each filling
         // column gets 84. A table already wider than the width leaves its filling columns at 0.
         if(nfill > 0 && lens.getColWidth(c) == Integer.MAX_VALUE &&
            (fixedWidths == null || c >= fixedWidths.length))
         {
            colWidth[c] = Math.max(0, width - total) / nfill;
         }
         else if(nfill == 0 && total > 0 &&
            (total > width && !report.isHorizontalWrap() || tableWidth != null))
         {
            // Scaling happens only when no column fills. Columns of 300 and 400 points on a
            // 504-point page become 216 and 288.
            colWidth[c] = colWidth[c] * width / total;
         }
      }

      for(int r = 0; r < rows; r++) {
         // A negative row height fits the tallest cell; a height of zero or more is kept as it is.
         int h = lens.getRowHeight(r);
         rowBorderH[r] = Common.getLineWidth(lens.getRowBorder(r, 0));
         rowHeight[r] = h;

         for(int c = 0; c < cols; c++) {
            Dimension span = lens.getSpan(r, c);

            // Spans are recorded before the fixed-height skip, so the spans of every row reach the
            // map.
            if(span != null) {
               spanmap.add(r, c, span.height, span.width);
            }

            if(h >= 0) {
               continue;
            }

            Font font = getFont(lens, r, c);
            String[] lines = Tool.split(getText(lens, r, c), '\n');
            // This is the room for text once padding, border and the 4 points are taken off.
            float cw = colWidth[c] - padw - colBorderW[c] - 4;
            int n = 0;

            for(int k = 0; k < lines.length; k++) {
               float tw = Common.stringWidth(lines[k], font);
               // A wrapping cell with room takes ceil(text / room) lines per line of text: 250
               // points of text in 100 points of room take 3 lines.
               n += lens.isLineWrap(r, c) && cw > 0 ? Math.max(1, (int) Math.ceil(tw / cw)) : 1;
            }

            Insets ins = lens.getInsets(r, c);
            // At least one line high, plus padding, the row border and the cell insets.
            float ch = Math.max(1, n) * Common.getHeight(font, null) + padh + rowBorderH[r] +
               (ins == null ? 0 : ins.top + ins.bottom);
            rowHeight[r] = Math.max(rowHeight[r], ch);
         }
      }
   }

   private String getText(TableLens lens, int r, int c) {
      Object val = lens.getObject(r, c);
      // A null value shows as empty text.
      return val == null ? "" : Tool.toString(val);
   }

   private Font getFont(TableLens lens, int r, int c) {
      Font font = lens.getFont(r, c);
      return font != null ? font : getFont();
   }

   /**
    * Clone the element; it starts printing from the first row.
    */
   public Object clone() {
      TableElementDef elem = (TableElementDef) super.clone();
      // Hashtable.clone is shallow: the clone gets its own maps, but the link and text ID objects
      // are shared. The clone lays out again from row 0.
      elem.links = (Hashtable) links.clone();
      elem.textIDs = (Hashtable) textIDs.clone();
      elem.next = elem.col = 0;
      elem.colWidth = null;
      return elem;
   }

   TableLens table;
   Hashtable presenters = new Hashtable();
   Hashtable formats = new Hashtable();
   Hashtable links = new Hashtable();
   Hashtable textIDs = new Hashtable();
   private int[] fixedWidths;
   private Double tableWidth;
   private int layout;
   /**
    * The default space below the table is 3 points.
    */
   private int tableAdvance = 3;
   private boolean orphanControl = false;
   private Insets padding;
   private Point[] onClickRange;
   // layout of the current run: the next row to print, the first column of
   // the range printed and the sizes
   private transient int next = 0, col = 0;
   private transient float[] colWidth, colBorderW, rowHeight, rowBorderH;
   private transient SpanMap spanmap;
}
