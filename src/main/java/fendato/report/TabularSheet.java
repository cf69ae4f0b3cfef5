package fendato.report;

import fendato.report.internal.BaseElement;
import fendato.report.internal.BasePaintable;
import fendato.report.internal.ShapePaintable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * A tabular sheet lays its elements out in a grid of cells, row after row
 * down the pages. A cell has a background, borders and may span columns;
 * the cells it covers are not printed. A row is as high as its tallest
 * cell and at least its minimum height, and goes to the next page whole
 * when it does not fit; a row taller than a page goes on over pages. Rows
 * with repeated cells are printed again, with those cells only, at the top
 * of each later page. The shapes are drawn on every page.
 */
public class TabularSheet extends ReportSheet {
   /**
    * Create an empty grid.
    */
   public TabularSheet(int rows, int cols) {
      // Every cell is created here, so a cell is never null. Widths start null, so columns share
      // the body equally; minimum heights start at 0 and alignment at left.
      cells = new Cell[rows][cols];
      colWidths = new String[cols];
      minHeights = new int[rows];
      going = new int[cols];
      orients = new Integer[rows];

      for(int r = 0; r < rows; r++) {
         for(int c = 0; c < cols; c++) {
            cells[r][c] = new Cell();
         }
      }
   }

   /**
    * Get the number of rows in the grid.
    */
   public int getRowCount() {
      return cells.length;
   }

   /**
    * Get the number of columns in the grid.
    */
   public int getColCount() {
      return colWidths.length;
   }

   /**
    * Add an element to the end of a cell.
    */
   public void addElement(int row, int col, ReportElement elem) {
      cells[row][col].elems.addElement(elem);
   }

   /**
    * Get the number of elements in a cell.
    */
   public int getElementCount(int row, int col) {
      return cells[row][col].elems.size();
   }

   /**
    * Get an element of a cell.
    */
   public ReportElement getElement(int row, int col, int idx) {
      return (ReportElement) cells[row][col].elems.elementAt(idx);
   }

   /**
    * Get the background color of a cell, null for none.
    */
   public Object getCellBackground(int row, int col) {
      return cells[row][col].bg;
   }

   /**
    * Set the background color of a cell, null for none.
    */
   public void setCellBackground(int row, int col, Color bg) {
      cells[row][col].bg = bg;
   }

   /**
    * Get the line styles of the top, left, bottom and right borders.
    */
   public Insets getCellBorders(int row, int col) {
      return cells[row][col].borders;
   }

   /**
    * Set the line styles of the top, left, bottom and right borders.
    */
   public void setCellBorders(int row, int col, Insets borders) {
      cells[row][col].borders = borders;
   }

   /**
    * Get the color of the borders of a cell.
    */
   public Color getCellBorderColor(int row, int col) {
      return cells[row][col].borderColor;
   }

   /**
    * Set the color of the borders of a cell.
    */
   public void setCellBorderColor(int row, int col, Color color) {
      cells[row][col].borderColor = color;
   }

   /**
    * Get the span of a cell, its width in columns and height in rows, or
    * null if the cell does not span.
    */
   public Rectangle getCellSpan(int row, int col) {
      return cells[row][col].span;
   }

   /**
    * Set the span of a cell, its width in columns and height in rows.
    */
   public void setCellSpan(int row, int col, Rectangle span) {
      cells[row][col].span = span;
   }

   /**
    * Check if a cell is printed again at the top of each later page.
    */
   public boolean isCellRepeat(int row, int col) {
      return cells[row][col].repeat;
   }

   /**
    * Set whether a cell is printed again at the top of each later page.
    */
   public void setCellRepeat(int row, int col, boolean repeat) {
      cells[row][col].repeat = repeat;
   }

   /**
    * Get the width of a column: points, or a percentage of the body width
    * ending with '%', or null to share the rest of the width equally.
    */
   public String getColWidth(int col) {
      return colWidths[col];
   }

   /**
    * Set the width of a column: points, or a percentage ending with '%', or
    * null to share the rest.
    */
   public void setColWidth(int col, String width) {
      colWidths[col] = width;
   }

   /**
    * Get the minimum height of a row in points.
    */
   public int getMinRowHeight(int row) {
      return minHeights[row];
   }

   /**
    * Set the minimum height of a row in points.
    */
   public void setMinRowHeight(int row, int height) {
      minHeights[row] = height;
   }

   /**
    * Get the alignment of a row narrower than the body (PageLayout's
    * HALIGN_LEFT, HALIGN_CENTER or HALIGN_RIGHT), or null for left.
    */
   public Integer getRowOrientation(int row) {
      return orients[row];
   }

   /**
    * Set the alignment of a row narrower than the body, null for left.
    */
   public void setRowOrientation(int row, Integer align) {
      orients[row] = align;
   }

   /**
    * Add a shape drawn on every page.
    */
   public void addShape(PageLayout.Shape shape) {
      shapes.addElement(shape);
   }

   /**
    * Get the number of shapes drawn on every page.
    */
   public int getShapeCount() {
      return shapes.size();
   }

   /**
    * Get a shape drawn on every page.
    */
   public PageLayout.Shape getShape(int idx) {
      return (PageLayout.Shape) shapes.elementAt(idx);
   }

   /**
    * Get the elements of all cells, row by row.
    */
   public Vector getAllElements() {
      Vector elems = new Vector();

      for(int r = 0; r < cells.length; r++) {
         for(int c = 0; c < colWidths.length; c++) {
            elems.addAll(cells[r][c].elems);
         }
      }

      return elems;
   }

   /**
    * Start again from the first row.
    */
   public void reset() {
      super.reset();
      // going need not be cleared, as it is read only while cont is true.
      row = 0;
      cont = false;
   }

   /**
    * Print the rows that fit on the page from where the last page stopped.
    * @return true if more rows remain.
    */
   public boolean printNextPage(StylePage page) {
      // Columns are worked out again on each page from the body printBox holds at its start, which
      // getColumns also keeps in body.
      int[] xs = getColumns();
      int y = 0;
      boolean top = true;

      // Shapes are added first, so the cells paint over them.
      for(int i = 0; i < shapes.size(); i++) {
         page.addPaintable(new ShapePaintable(getShape(i)));
      }

      // Repeated rows are measured first so all their cells get one height. Repeat-only prints
      // leave going alone, so a continued row is not disturbed.
      for(int r = 0; r < row; r++) {
         if(hasRepeat(r)) {
            y += printRow(page, r, xs, y, true, printRow(null, r, xs, y, true, 0));
         }
      }

      // Measuring a continued row would print its unfinished element without a reset and move it
      // on, so such a row is not measured and h is 0.
      for(; row < cells.length; row++, top = false) {
         // a row going on from the last page is not measured again
         int h = cont ? 0 : printRow(null, row, xs, y, false, 0);

         // The first row of a page always prints, or a row taller than a page would never print. A
         // later row that is too high, or whose contents would not all fit, waits for the next
         // page whole.
         if(!top && (y + h > printBox.height || more)) {
            return true;
         }

         y += printRow(page, row, xs, y, false, h);

         // row is not advanced on the return below, so the next page starts with this row again.
         cont = more;

         // a row taller than a page goes on over the next
         if(cont) {
            return true;
         }
      }

      return false;
   }

   // true if a cell of the row repeats
   private boolean hasRepeat(int r) {
      for(int c = 0; c < colWidths.length; c++) {
         if(cells[r][c].repeat) {
            return true;
         }
      }

      return false;
   }

   /**
    * Print a row at y in the body at least at its measured height, or only
    * measure it if page is null; measuring uses up no heading numbers. Sets
    * more if contents remain past the page.
    * @return the row height.
    */
   private int printRow(StylePage page, int r, int[] xs, int y, boolean repeatOnly,
                        int height) {
      // the contents go over the cells, painted once the row's height is known
      StylePage into = new StylePage(new Dimension(pageBox.width, pageBox.height));
      // The shift is taken while printBox is still the body, before it is narrowed to each cell.
      int shift = getShift(r, xs);
      int h = (page != null) ? height : minHeights[r];
      // Heading numbers are saved so that a measuring run can put them back at the end.
      int[] nums = headnums.clone();
      Vector boxes = new Vector();
      more = false;

      for(int c = 0; c < colWidths.length; c++) {
         Cell cell = cells[r][c];
         // c plus the span width must stay within the column count, as xs holds one entry per
         // column plus one.
         int c2 = (cell.span == null) ? c + 1 : c + cell.span.width;

         // Cells covered by a span print nothing, even if they hold elements.
         if(covered(r, c) || repeatOnly && !cell.repeat) {
            continue;
         }

         Rectangle box = new Rectangle(body.x + shift + xs[c], body.y + y,
                                       xs[c2] - xs[c], h);
         boxes.addElement(new Object[] {cell, box});

         // the contents may take the rest of the page
         printBox = new Rectangle(box.x, box.y, box.width, Math.max(h, body.height - y));
         printHead = new Position(0, 0);

         // a row going on from the last page goes on from where each cell stopped
         int from = (cont && !repeatOnly) ? going[c] : -1;
         // With from at -1 every element is reset and starts over. Otherwise the element at from
         // resumes where it stopped and those after it start fresh.
         int i = Math.max(from, 0);

         for(; i < cell.elems.size(); i++) {
            BaseElement elem = (BaseElement) cell.elems.elementAt(i);

            if(i > from) {
               elem.resetPrint();
            }

            newline();

            if(elem.print(into, this)) {
               more = true;
               break;
            }
         }

         // i is the unfinished element, or the element count if all fit.
         going[c] = repeatOnly ? going[c] : i;
         newline();
         // printHead starts at 0 in each cell, so its y is the height the cell's contents used.
         h = Math.max(h, (int) printHead.y);
      }

      // Every cell of the row gets the final, tallest height. Backgrounds and borders go to the
      // page before the contents, so the contents are drawn over them.
      for(int i = 0; page != null && i < boxes.size(); i++) {
         Object[] cb = (Object[]) boxes.elementAt(i);
         ((Rectangle) cb[1]).height = h;
         paintCell(page, (Cell) cb[0], (Rectangle) cb[1]);
      }

      for(int i = 0; page != null && i < into.getPaintableCount(); i++) {
         page.addPaintable((BasePaintable) into.getPaintable(i));
      }

      // printBox goes back to the body for the next row and for the page loop's fit check.
      printBox = body;
      headnums = (page != null) ? headnums : nums;
      return h;
   }

   // draw the background and the borders of a cell
   private void paintCell(StylePage page, Cell cell, Rectangle box) {
      PageLayout.Rectangle back = new PageLayout.Rectangle(box.x, box.y,
                                                           box.width, box.height);
      Insets b = cell.borders;

      back.setFillColor(cell.bg);
      back.setStyle(0);
      page.addPaintable(new ShapePaintable(back));

      if(b == null) {
         return;
      }

      int x2 = box.x + box.width, y2 = box.y + box.height;
      // Insets hold line styles here, not sizes. Each border is drawn on the box edge, so
      // neighbouring cells both draw their shared edge on the same x or y.
      int[][] lines = {{b.top, box.x, box.y, x2, box.y}, {b.left, box.x, box.y, box.x, y2},
                       {b.bottom, box.x, y2, x2, y2}, {b.right, x2, box.y, x2, y2}};

      for(int i = 0; i < lines.length; i++) {
         PageLayout.Line line = new PageLayout.Line(lines[i][1], lines[i][2],
                                                    lines[i][3], lines[i][4]);
         line.setStyle(lines[i][0]);
         line.setColor(cell.borderColor);
         page.addPaintable(new ShapePaintable(line));
      }
   }

   // true if a cell is covered by the span of a cell before it
   private boolean covered(int r, int c) {
      // Only cells above and left of this one are checked, since a span reaches down and right
      // from its own cell.
      for(int i = 0; i <= r; i++) {
         for(int k = 0; k <= c; k++) {
            Rectangle span = cells[i][k].span;

            if((i != r || k != c) && span != null && i + span.height > r &&
               k + span.width > c)
            {
               return true;
            }
         }
      }

      return false;
   }

   // the offset of a row narrower than the body
   private int getShift(int r, int[] xs) {
      // Example: with a body 540 wide and columns ending at 500, center shifts by 20 and right by
      // 40. room is negative when the columns are wider than the body.
      int room = printBox.width - xs[xs.length - 1];
      int align = (orients[r] == null) ? PageLayout.HALIGN_LEFT : orients[r].intValue();

      return (align == PageLayout.HALIGN_CENTER) ? room / 2 :
         (align == PageLayout.HALIGN_RIGHT) ? room : 0;
   }

   // the left of each column from the body's left, and the right of the last
   private int[] getColumns() {
      body = printBox;
      int[] xs = new int[colWidths.length + 1];
      int rest = printBox.width;
      int shared = 0;

      // Example: body 500 with widths "100", "20%", null, null. rest is 500 - 100 - 100 = 300, so
      // each shared column is 150 and xs is 0, 100, 200, 350, 500.
      for(int c = 0; c < colWidths.length; c++) {
         String w = colWidths[c];

         if(w == null) {
            shared++;
         }
         else {
            rest -= colWidth(w);
         }
      }

      for(int c = 0; c < colWidths.length; c++) {
         String w = colWidths[c];
         // Shared columns get 0 when fixed widths use up the body, and the remainder of the
         // division is dropped. shared is never 0 when w is null.
         xs[c + 1] = xs[c] + ((w == null) ? Math.max(0, rest) / shared : colWidth(w));
      }

      return xs;
   }

   private int colWidth(String w) {
      // Percentages are of the printBox width, the body while columns are worked out, and any
      // fraction of a point is dropped.
      return w.endsWith("%") ?
         (int) (printBox.width * Double.parseDouble(w.substring(0, w.length() - 1)) / 100) :
         Integer.parseInt(w);
   }

   /**
    * The contents and look of a cell.
    */
   private static class Cell {
      Vector elems = new Vector();
      Color bg;
      Insets borders;
      Color borderColor = Color.black;
      Rectangle span;
      boolean repeat;
   }

   private Cell[][] cells;
   private String[] colWidths;
   private int[] minHeights;
   private Integer[] orients;
   private Vector shapes = new Vector();
   private int row = 0;
   // the row goes on from the last page; contents remain past the page;
   // the element each cell of the row printed last stopped at
   private boolean cont, more;
   private int[] going;
   private Rectangle body;
}
