/*
 * Lays out and paints one page slice of a report table: the header rows and columns, the body rows
 * and columns inside the region reg, and, when trailerH is positive, one summary row taken from a
 * SummaryTableLens. The constructor gathers group targets, a row map to base-table rows and
 * hyperlinks, then calls init(), which derives the size, the horizontal placement, the cell-bounds
 * cache and the border grids hor and ver. paint() makes three passes: it measures shared widths
 * for aligned text, draws each cell's background and content, then draws all borders from the
 * grids. getCellBounds and getPrintBounds supply the geometry for plain and spanned cells, and
 * locate maps a point back to a cell or border. State is saved through Java serialization or as
 * XML; readObject and parseXML rebuild the lens and then call init(), because the grids and caches
 * are transient and must exist before paint() runs.
 */
package fendato.report.internal;

import fendato.report.Common;
import fendato.report.Hyperlink;
import fendato.report.Painter;
import fendato.report.Presenter;
import fendato.report.ReportElement;
import fendato.report.Size;
import fendato.report.StyleFont;
import fendato.report.SummaryTableLens;
import fendato.report.TableElement;
import fendato.report.TableLens;
import fendato.report.filter.GroupedTable;
import fendato.report.lens.AttributeTableLens;
import fendato.report.lens.DefaultTableLens;
import fendato.report.painter.ComponentPainter;
import fendato.report.painter.ImagePainter;
import fendato.report.painter.PresenterPainter;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.text.Format;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Three index spaces meet in this class. Table rows and columns are the lens indices. Grid indices
 * i and j address hor and ver, where slot 0 is the top or left outer edge, so grid row i stands
 * for table row i-1 in the header and i-headerR+reg.y-1 in the body. Cache indices of cellbounds
 * have no edge slot. Row heights are read only through getRowHeight, which maps a table row into
 * the packed array built by copyRowHeight.
 */
public class TablePaintable extends BasePaintable {
   /**
    * Leaves every layout field unset; parseXML fills them and calls init() before the object can
    * paint.
    */
   public TablePaintable() {
   }

   /**
    * reg selects the body columns (x, width) and body rows (y, height) of the lens that this slice
    * shows. colWidth is indexed by table column, and rowHeight and rowBorderH are indexed by table
    * row before they are repacked.
    */
   public TablePaintable(Rectangle reg, float x, float y, Rectangle printBox,
		  float headerW, float headerH,
			 float trailerH, float[] colWidth, float[] rowHeight,
			 TableLens lens, ReportElement elem,
			 Hashtable sumspan, SpanMap spanmap, Hashtable presenters,
			 Hashtable formats, Insets padding, float[] rowBorderH,
   float[] colBorderW)
   {
      super(elem);

      this.reg = reg;
      this.x = x;
      this.y = y;
      // Copied so that later changes to the caller's rectangle do not move this table.
      this.printBox = new Rectangle(printBox);
      this.headerW = headerW;
      this.headerH = headerH;
      this.trailerH = trailerH;
      this.colWidth = colWidth;
      this.lens = lens;
      this.sumspan = sumspan;
      this.spanmap = spanmap;
      this.padding = padding;
      this.colBorderW = colBorderW;
      this.presenters = presenters;
      this.formats = formats;

      // The design-time flag comes from the owning report and makes paint() draw zero-style
      // borders as shaded guide lines; the cast requires elem to be a BaseElement.
      designtime = ((BaseElement) elem).getReport().designtime;

      // headerR must be set before copyRowHeight runs, because that method sizes its result from
      // it; init() reads the value again later.
      headerR = lens.getHeaderRowCount();

      // Both arrays are repacked so that rows pulled in by spans reaching above or below the
      // region can still be looked up.
      this.rowHeight = copyRowHeight(rowHeight);
      this.rowBorderH = copyRowHeight(rowBorderH);

      // populate tableTargets
      Vector v = new Vector();

      // Group targets are built only for grouped lenses; for any other lens, targets stays null.
      if(lens instanceof GroupedTable) {
	 GroupedTable fl = (GroupedTable) lens;
	 int groupCols = fl.getGroupColCount();

	 for(int i = reg.y; i < reg.y + reg.height; i++) {
	    int level = fl.getGroupLevel(i);

	    // A row whose group level is negative belongs to no group and adds no target.
	    if(level < 0) {
	       continue;
	    }

	    // A group header row yields one target at its own level, stored one-based. Any other row
	    // yields one target for each level j from its own level up to getGroupColCount() minus
	    // one, stored as j+1. For example, level 1 with a count of 3 gives targets at levels 2 and
	    // 3.
	    if(fl.isGroupHeaderRow(i)) {
	       String text = getGroupHeader(fl, i, level);
	       TableTarget target = new TableTarget(text, (short) (level+1),
						    (short) i);
	       v.addElement(target);
            }
	    else {
	       for(int j = level; j < groupCols; j++) {
		  String text = getGroupHeader(fl, i, j);
		  TableTarget target = new TableTarget(text, (short) (j+1),
						       (short) i);
		  v.addElement(target);
	       }
	    }
	 }

	 targets = new TableTarget[v.size()];
	 v.copyInto(targets);
      }

      // elem must be a TableElement here, because it supplies both the column and the cell
      // hyperlinks.
      TableElement te = (TableElement) elem;

      // number of non-contiguous base rows? determine row map for
      // fast look up of base row index
      if(lens instanceof SpanTableLens) {
	 // rowmap covers rows 0 through the last region row and holds each row's index in the base
	 // table. If the mapping turns out to be the identity, it is dropped, and getBaseRowIndex then
	 // returns rows unchanged.
	 boolean contiguous = true;
	 rowmap = new int[reg.y + reg.height];

	 for(int i = 0; i < rowmap.length; i++) {
	    rowmap[i] = ((SpanTableLens) lens).getBaseRowIndex(i);
	    contiguous = contiguous && rowmap[i] == i;
	 }

	 if(contiguous) {
	    rowmap = null;
	 }
      }

      // Column hyperlinks are matched by the text of each column's value in row 0. A matching link
      // is bound to every region row, with the row translated to the base table so the link refers
      // to the underlying data row.
      for(int i = 0; i < lens.getColCount(); i++) {
	 Object col = lens.getObject(0, i);

	 // column hyperlink
	 if(col != null) {
	    Hyperlink hyperlink = te.getHyperlink(col.toString());

	    if(hyperlink != null) {
	       for(int j = reg.y; j < reg.y+reg.height; j++) {
                  // convert the row to base row index
		  int baseRow = getBaseRowIndex(j);

		  Hyperlink.Ref link = new Hyperlink.Ref(hyperlink, lens, baseRow);
		  setHyperlink(j, i, link);
	       }
	    }
	 }
      }

      // Cell hyperlinks are set after the column links, so a cell link replaces a column link on
      // the same cell. The loop visits header rows and region rows and skips rows after the header
      // count that come before reg.y, and columns are filtered the same way. Because the test uses
      // >, the row and column equal to the header count are still visited.
      for(int i = 0; i < reg.y+reg.height; i++) {
	 // invalid row
	 if(i > lens.getHeaderRowCount() && i < reg.y) {
	    continue;
	 }

	 // cell hyperlink
	 for(int j = 0; j < reg.x+reg.width; j++) {
	    // invalid col
	    if(j > lens.getHeaderColCount() && j < reg.x) {
	       continue;
	    }

	    // The link is looked up by base row but stored under the displayed row, which is what
	    // getHyperlink and paint use.
	    Hyperlink.Ref link = te.getHyperlink(getBaseRowIndex(i), j);

	    if(link != null) {
	       setHyperlink(i, j, link);
	    }
	 }
      }

      // complete the border before using it
      init();
   }

   /**
    * Returns the base-table row when a row map exists and covers the row. Rows past the end of the
    * map, and every row when the map is null, are returned unchanged.
    */
   public int getBaseRowIndex(int row) {
      if(rowmap != null && row < rowmap.length) {
	 return rowmap[row];
      }

      return row;
   }

   /**
    * Get the base table region based on the filtered region.
    */
   public Rectangle getBaseTableRegion() {
      // Maps the first and last region rows through the row map. For example, region rows 3 to 5
      // with 3→7 and 5→12 give y 7 and height 12-7+1 = 6.
      Rectangle region = new Rectangle(reg);

      if(rowmap != null) {
	 region.y = getBaseRowIndex(region.y);
	 region.height = this.getBaseRowIndex(reg.y+reg.height - 1) -
	    region.y + 1;
      }

      return region;
   }

   /**
    * Rebuilds everything transient from the current fields, so it is safe to call again after
    * readObject or parseXML. Width is headerW plus the widths of the region columns. Height is
    * headerH plus trailerH plus the heights of the region rows.
    */
   public void init() {
      this.headerR = lens.getHeaderRowCount();
      this.headerC = lens.getHeaderColCount();

      // summary is set only for a SummaryTableLens. The summary-row branches here and in paint()
      // dereference it whenever trailerH is positive.
      if(lens instanceof SummaryTableLens) {
	 this.summary = (SummaryTableLens) lens;
      }

      width = headerW;

      for(int i = reg.x; i < reg.x+reg.width; i++) {
	 width += colWidth[i];
      }

      height = headerH + trailerH;

      for(int i = reg.y; i < reg.y+reg.height; i++) {
	 height += getRowHeight(i);
      }

      // The y offset comes from printBox.y plus y, and the x coordinate is chosen by the alignment
      // test below.
      box = new Bounds(0, printBox.y+y, width, height);

      // A summary row exists exactly when trailerH is positive; it then takes the last used grid
      // row.
      summaryR = trailerH > 0 ? 1 : 0;
      // Each grid has one leading slot for the top or left edge and one spare trailing slot. The
      // loops stop before the spare slot, but lookups such as ver[i+1][j-1] in paint() still land
      // inside the array. For example, headerR 1, reg.height 3 and a summary row give 1+3+1+2 = 7
      // rows: slot 0 is the edge, 1 the header, 2 to 4 the body, 5 the summary and 6 the spare.
      hor = new int[headerR + reg.height + summaryR + 2][headerC + reg.width + 2];
      ver = new int[headerR + reg.height + summaryR + 2][headerC + reg.width + 2];
      linescache = new Hashtable();
      // One cached bound per real cell, indexed without the edge slots.
      cellbounds = new Bounds[headerR + reg.height + summaryR][headerC + reg.width];

      // horizontal alignment: 2 is center, 4 is right
      if((elem.getAlignment() & 2) != 0) {
	 box.x = printBox.x + (printBox.width - box.width)/2;
      }
      else if((elem.getAlignment() & 4) != 0) {
	 box.x = printBox.x + printBox.width - box.width;
      }
      else {
	 // Left alignment places the table at printBox.x plus the element indent scaled by 72, plus
	 // one.
	 box.x = printBox.x + (float) (elem.getIndent()) * 72 + 1;
      }

      // For each grid slot, hor receives the border below that cell and ver the border to its
      // right. Row -1 and column -1 address the top and left outer edges in the lens.
      for(int i = 0; i < hor.length-1; i++) {
	 for(int j = 0; j < hor[i].length-1; j++) {
	    int row = i <= headerR ? i-1 : i-headerR + reg.y -1;
	    int col = j <= headerC ? j-1 : j-headerC + reg.x -1;
	    int row2 = row;

	    // The summary row's spans come from sumspan, which is keyed by the column alone.
	    boolean isSummary = i == hor.length-2 && summaryR == 1;
	    Rectangle val = null;

	    if(isSummary) {
	       val = (Rectangle) sumspan.get(new Integer(col));
	    }
	    else {
	       val = spanmap.get(row2, col);
	    }

	    if(val != null) {
	       // A span writes borders over its whole area only when reached from its anchor (offset
	       // 0) or from a header grid row or column or the first body one, which is where a span
	       // cut off by the region first shows. Inside the span, only the last row gets the bottom
	       // border and only the last column the right border, so no lines cross the merged area.
	       // A span that runs past the last used grid row or column still gets its border there.
	       boolean visible = (val.y == 0 || i <= headerR+1) &&
		  (val.x == 0 || j <= headerC+1);

	       if(visible) {
		  int rowmask = 0;
		  int colmask = 0;
		  rowmask = isSummary ? summary.getSummaryRowBorder(col) :
		     lens.getRowBorder(row2, col);
		  colmask = isSummary ? summary.getSummaryColBorder(col) :
		     lens.getColBorder(row2, col);

		  for(int x = 0; x < val.height && i + x < hor.length - 1; x++) {
		     for(int y=0; y<val.width && j+y <hor[i].length-1; y++) {
			// apply bottom and right borders
			hor[i+x][j+y] = x == val.height-1 ||
			   i+x == hor.length-2 ? rowmask : 0;
			ver[i+x][j+y] = y == val.width-1 ||
			   j+y == hor[i].length-2 ? colmask : 0;
			   }
		  }
	       }
	    }
	    else {
	       // Unspanned cells take their borders straight from the lens. The edge column j==0 gets
	       // no bottom border and the edge row i==0 no right border, because those slots only
	       // carry the outer left and top lines.
	       hor[i][j] = j != 0 ? (isSummary ? summary.getSummaryRowBorder(col)
				     : lens.getRowBorder(row2, col)) : 0;
	       ver[i][j] = i != 0 ? (isSummary ? summary.getSummaryColBorder(col)
				     : lens.getColBorder(row2, col)) : 0;
	    }
	 }
      }

      // column border should be the same on each row, so take the col border
      // from last column
      int lastcol = hor[0].length-2;

      // Each row's right outer border is merged with the lens border of the table's last column,
      // so a region that ends before that column is still closed with the table's right border
      // style.
      for(int i=1; i<hor.length-1; i++) {
	 int row = i <= headerR ? i-1 : i-headerR+reg.y-1;
	 int v = lens.getColBorder(row, lens.getColCount()-1);
	 ver[i][lastcol] = Util.mergeLineStyle(ver[i][lastcol], v);
      }

      // Without a summary row, the last used grid row is merged with the bottom border of the
      // table's last row, so a slice that ends mid-table still takes the table's bottom line
      // style.
      if(summaryR == 0) {
	 int lastrow = hor.length-2;

	 for(int i=1; i<hor[0].length-1; i++) {
	    int col = i <= headerC ? i-1 : i-headerC + reg.x -1;
	    int h = lens.getRowBorder(lens.getRowCount()-1, col);
	    hor[lastrow][i] = Util.mergeLineStyle(hor[lastrow][i], h);
	 }
      }
   }

   /**
    * Finds a level's group columns by skipping the column counts of all lower levels. For example,
    * counts [1, 2] and level 1 give columns 1 and 2. Their non-null formatted values are joined
    * with single spaces, and an empty string results when all of them are null.
    */
   private String getGroupHeader(GroupedTable fl, int row, int level) {
      int begin = 0;
      int end = 0;

      for(int i = 0; i < level; i++) {
	 begin += fl.getGroupColumns(i);
      }

      end = begin + fl.getGroupColumns(level);

      StringBuffer buf = new StringBuffer();

      for(int i = begin; i < end; i++) {
	 Object value = fl.getObject(row, i);

	 if(value != null) {
	    if(buf.length() > 0) {
	       buf.append(" ");
	    }

	    buf.append(formatObject(value).toString());
	 }
      }

      return buf.toString();
   }

   public float     getHeight() {
      return height;
   }

   /**
    * Null for non-grouped lenses and for XML input without Target nodes.
    */
   public TableTarget[] getTableTargets() {
      return targets;
   }

   /**
    * Saves the graphics color and font and restores them at the end. Within each cell, the color
    * is put back after drawing, and the clip is put back whenever a span changed it.
    */
   public void paint(Graphics g) {
      Rectangle clip = g.getClipBounds();
      // Added to every border coordinate below.
      float line_adj  = Common.getLineAdjustment(g);
      Color foriginal = g.getColor();
      Font foriginalfont = g.getFont();
      Hashtable alignwidths = new Hashtable();

      // pre-process align for vertical text
      for(int i = 0; i < hor.length - 2; i++) {
	 // Content passes use grid rows without an edge slot: row i maps to table row i in the header
	 // and to i-headerR+reg.y in the body, and the summary row is hor.length-3.
	 int row = i < headerR ? i : i - headerR + reg.y;
	 boolean isSummary = i == hor.length-3 && summaryR == 1;

	 for(int j = 0; j < hor[i].length - 2; j++) {
	    int col = j < headerC ? j : j - headerC + reg.x;
	    Object val = isSummary ? summary.getSummary(col,reg.y,reg.height):
	       lens.getObject(row, col);
	    int alignment = isSummary ? summary.getSummaryAlignment(col)
	       : lens.getAlignment(row, col);
	    Rectangle val2 = isSummary ? (Rectangle) sumspan.get(new Integer(col))
	       : spanmap.get(row, col);
	    boolean visible = true;

	    if(val2 != null) {
	       // A spanned cell is drawn once: by its anchor, or by the first body column or row when
	       // the anchor lies at or after the header but outside the region.
	       visible = (val2.x == 0 || j == headerC && col + val2.x >= headerC)
		  && (val2.y == 0 || i == headerR && row + val2.y >= headerR);
	    }

	    Presenter pres = val == null ? null:
	       StyleCore.getPresenter(presenters, val.getClass());

	    // skip spanned cells
	    if(!visible) {
	       continue;
	    }

	    // skip presenter, image and painter
	    if(pres != null || val == null || val instanceof Component ||
	       val instanceof Image || val instanceof Painter) {
	       continue;
	    }

	    String str = Tool.toString(formatObject(val));

	    if((alignment & 0x80) != 0) {
	       // calc width of one cell
	       Font font = lens.getFont(row, col);
	       font = font != null ? font : elem.getFont();
	       float twidth = Common.preProcessTextAlign(str, font);

	       // get base column
	       Float width = (Float) alignwidths.get(new Point(0, j));

	       // The key uses only the column, so every row in column j shares one width.
	       if(width == null || width < twidth) {
		  alignwidths.put(new Point(0, j), new Float(twidth));
	       }
	    }
	 }
      }

      // The label lets a cell found below the clip end the whole content pass at once.
      rows:
      for(int i = 0; i < hor.length - 2; i++) {
	 int row = i < headerR ? i : i - headerR + reg.y;
	 boolean isSummary = i == hor.length-3 && summaryR == 1;

	 for(int j = 0; j < hor[i].length - 2; j++) {
	    int col = j < headerC ? j : j - headerC + reg.x;
	    // region start row/col
	    int srow = row;
	    int scol = col;
            Color orig = g.getColor();
	    Object val = isSummary ? summary.getSummary(col,reg.y,reg.height):
	       lens.getObject(row, col);
	    boolean lineWrap = isSummary ? summary.isSummaryLineWrap(col) :
	       lens.isLineWrap(row, col);
	    Rectangle val2 = isSummary ? (Rectangle) sumspan.get(new Integer(col))
	       : spanmap.get(row, col);
	    // The suppression flags come from the summary lens for the summary row and from an
	    // AttributeTableLens for body cells; for any other lens they stay false.
	    boolean suppress_zero = false;
	    boolean suppress_duplicate = false;

	    // Check whether the suppress if zero flag is set and suppress.
	    if(isSummary) {
		 suppress_zero = summary.isColSuppressIfZero(col);
	    }
	    else if(lens instanceof AttributeTableLens) {
	       suppress_zero = ((AttributeTableLens) lens).isColSuppressIfZero(col);
	    }

	    // Check whether the suppress if duplicate flag is set and suppress.
	    if(isSummary) {
		 suppress_duplicate = summary.isColSuppressIfDuplicate(col);
	    }
	    else if(lens instanceof AttributeTableLens) {
	       suppress_duplicate =
		  ((AttributeTableLens) lens).isColSuppressIfDuplicate(col);
	    }

	    // Begin printing the value.
	    boolean visible = true;

	    if(val2 != null) {
	       visible = (val2.x == 0 || j == headerC && col + val2.x >= headerC)
		  && (val2.y == 0 || i == headerR && row + val2.y >= headerR);
	    }

	    // skip spanned cells
	    if(!visible) {
	       continue;
	    }

	    // getCellBounds returns a copy, so insets and padding below can shrink cbox without
	    // touching the cache.
	    Bounds cbox = getCellBounds(row, col, isSummary);

	    // the remaining cells are below the clip area
	    if(clip != null && cbox.y > clip.y+clip.height) {
	       break rows;
	    }

	    if(clip != null && cbox.y+cbox.height < clip.y) {
	       continue;
	    }

	    Shape oclip = null;
	    Bounds pbox = null;

	    // For a span, the value, colors and font come from the anchor cell (srow, scol). Drawing
	    // is clipped to the span's part inside this slice, capped at the table's right and bottom
	    // edges, and kept right of and below the header borders when the cell is in the body.
	    if(val2 != null) {
	       float offsetx = Common.getLineWidth(lens.getColBorder(row,
								      headerC-1));
	       float offsety = Common.getLineWidth(lens.getRowBorder(headerR-1,
								      col));

	       val = isSummary ? summary.getSummary(col+val2.x,reg.y,reg.height) :
		  lens.getObject(row+val2.y, col+val2.x);
	       srow = row+val2.y;
	       scol = col+val2.x;

	       // calculate the print box
	       pbox = val2.x == 0 && val2.y == 0 ?
		  new Bounds(cbox) : getPrintBounds(row, col, isSummary);
	       pbox.width = Math.min(pbox.width, box.width+box.x-pbox.x);
	       pbox.height = Math.min(pbox.height, box.height+box.y-pbox.y);

	       offsetx += box.x + (col >= headerC ? headerW : 0);
	       offsety += box.y + (row >= headerR ? headerH : 0);

	       pbox.x = Math.max(pbox.x, offsetx);
	       pbox.y = Math.max(pbox.y, offsety);

	       oclip = g.getClip();
	       Common.clipRect(g, pbox);
	    }

	    // paint background
	    Color bg = isSummary ? summary.getSummaryBackground(col) :
	       lens.getBackground(srow, scol);

	    // Falls back to the element background, and the fill covers the whole cell box before
	    // insets are applied.
	    if(bg == null) {
	       bg = elem.getBackground();
	    }

	    if(bg != null) {
	       g.setColor(bg);
	       Common.fillRect(g, cbox.x, cbox.y, cbox.width, cbox.height);
	       g.setColor(orig);
	    }

	    Color fg = isSummary ? summary.getSummaryForeground(col) :
	       lens.getForeground(srow, scol);
	    // Null lens colors and fonts fall back to the element's own values.
	    g.setColor(fg != null ? fg : elem.getForeground());

	    Font font = isSummary ? summary.getSummaryFont(col) :
	       lens.getFont(srow, scol);
	    g.setFont(font != null ? font : elem.getFont());
	    FontMetrics fm = Common.getFontMetrics(g.getFont());

	    if(val != null) {
	       int alignment = isSummary ? summary.getSummaryAlignment(col) :
		  lens.getAlignment(srow, scol);

	       Insets insets = isSummary ? summary.getSummaryInsets(col) :
		  lens.getInsets(srow, scol);

	       // Insets shrink only the content box; the background was already filled over the full
	       // cell.
	       if(insets != null) {
		  cbox.x += insets.left;
		  cbox.y += insets.top;
		  cbox.width -= (insets.left + insets.right);
		  cbox.height -= (insets.top + insets.bottom);
	       }

	       Presenter pres = StyleCore.getPresenter(presenters, val.getClass());

	       // A presenter that fills gets the whole content box; any other presenter is aligned to
	       // its preferred size.
	       if(pres != null) {
                  Dimension d = pres.getPreferredSize(val);

		  if(!pres.isFill()) {
		     cbox = Common.alignCell(cbox, new Size(d), alignment);
		  }

		  pres.setFont(g.getFont());
		  pres.paint(g, val, (int) cbox.x, (int) cbox.y,
			     (int) cbox.width, (int) cbox.height);
	       }
	       else if(val instanceof Component) {
		  // A component prints at its current size into an aligned, clipped box, with the origin
		  // moved there and moved back afterwards.
		  Component p = (Component) val;
		  Dimension d = p.getSize();
		  cbox = Common.alignCell(cbox, new Size(d), alignment);

		  // draw component
		  Shape shape = g.getClip();
		  Common.clipRect(g, cbox);
		  g.translate((int) cbox.x, (int) cbox.y);
		  p.printAll(g);
		  g.translate(-(int) cbox.x, -(int) cbox.y);
		  g.setClip(shape);
	       }
	       else if(val instanceof Image) {
		  Dimension d = null;

		  Image img = (Image) val;
                  // An image is aligned by its natural size, read with no observer.
                  d = new Dimension(img.getWidth(null), img.getHeight(null));
		  cbox = Common.alignCell(cbox, new Size(d), alignment);

		  // draw image
                  Common.drawImage(g, img, cbox.x, cbox.y,
				   cbox.width, cbox.height, null);
	       }
	       else if(val instanceof Painter) {
		  Painter painter = (Painter) val;
		  Dimension d = painter.getPreferredSize();
		  // A painter fills the box only when it wraps a presenter that fills; otherwise it is
		  // aligned to its preferred size.
		  boolean fill = painter instanceof PresenterPainter &&
		     ((PresenterPainter) painter).getPresenter().isFill();

		  if(!fill) {
		     cbox = Common.alignCell(cbox, new Size(d), alignment);
		  }

		  Common.paint(g, cbox.x, cbox.y, cbox.width, cbox.height,
			       painter, 0, 0, cbox.width,
			       cbox.height, cbox.width, cbox.height, fg, bg);
	       }
	       // try to draw the text
	       else text: if(val != null) {
		  // Zero suppression covers numbers and numeric strings; strings that do not parse as
		  // numbers are always drawn. A suppressed value skips its text only; the color and
		  // clip are still put back at the end of the loop body.
		  if(suppress_zero) {
		     if(val instanceof Number &&
			((Number) val).doubleValue() == 0)
		     {
			break text;
		     }

		     if(val instanceof String) {
			try {
			   if(Double.valueOf((String) val).doubleValue() == 0) {
			      break text;
			   }
			}
			catch(Exception ex) {
			   // not a number, do not suppress
			}
		     }
		  }

		  // Duplicate suppression compares a body cell with the lens value directly above it. In
		  // row 0, the comparison is against null, so a non-null value there is always drawn. For
		  // example, 5 below 5 is hidden, while 5 below 6 is drawn.
		  if(suppress_duplicate &&
		     val.equals(isSummary ?
				summary.getSummary(col, reg.y, reg.height) :
				row>=1 ? lens.getObject(row-1, col) : null))
		  {
		     break text;
		  }

		  // Padding applies after insets and only to text.
		  if(padding != null) {
		     cbox.x += padding.left;
		     cbox.y += padding.top;
		     cbox.width -= padding.left + padding.right;
		     cbox.height -= padding.top + padding.bottom;
		  }

		  String str = Tool.toString(formatObject(val));
		  // Line layouts are cached per grid cell across paint calls as lines, ranges and content
		  // box. A cached entry is ignored when the second value of its last line exceeds the
		  // current string length, for example when the formatted text has become shorter.
		  Object[] obj = (Object[]) linescache.get(new Point(i, j));
		  Bounds lbox = null;
		  Vector lines = null;
		  Vector linesranges = null;

		  if(obj != null) {
		     lines = (Vector) obj[0];
		     linesranges = (Vector) obj[1];
		     lbox = (Bounds) obj[2];

	             // lines may be obsolete
		     if(lines.size() > 0) {
			int[] v = (int[]) lines.elementAt(lines.size()-1);

			if(v[1] > str.length()) {
			   lines = null;
			}
		     }
		  }

		  // get content box
		  if(lines == null) {
		     lbox = new Bounds();
		     linesranges = new Vector();
		     // The column's shared width from the first pass, or 0 when no cell in that column
		     // needed it.
		     Float width = (Float) alignwidths.get(new Point(0, j));
		     float alignw = width == null ? 0 :
			width.floatValue();
		     lines = Common.processText(
			str, cbox, alignment, lineWrap,
			g.getFont(), lbox, linesranges, elem.getSpacing(), fm,
			alignw);

		     // save the lines to avoid calculating them next time
		     linescache.put(new Point(i, j),
				    new Object[]{lines, linesranges, lbox});
		  }

		  // prevent clipping text into the next row,
		  // if the text should only be printed on the visible part of
		  // the cell, shift text up, so it's visible
		  // if spanned vertically and should clip cell content, align
		  // last lines, for next cell
		  if(val2 != null &&  val2.height-val2.y > 1 &&
		     (pbox.y > lbox.y || pbox.y+pbox.height < lbox.y+lbox.height))
		  {
		     // use top align if should clip cell content, but filter
		     // out cell content which are outside the pbox
		     Bounds bbox = new Bounds(lbox);
		     // Text is laid out top-aligned from the cell top. Lines whose bottom, with half a
		     // unit of slack, lies above the visible part are dropped from the start, and the
		     // first line that runs past the visible bottom ends the list.
		     bbox.y = cbox.y;
		     // align bottom, based on the render Graphics
		     float lineh = Common.getHeight(g.getFont(), null);
		     int start = 0, end = lines.size();
		     float y = bbox.y;

		     for(int k = 0; k < lines.size(); k++) {
			// For example, with a line height of 12, no spacing, a text top of 100 and a visible
			// top of 130: lines at 100 and 112 end at 112.5 and 124.5, both below 130, so start
			// becomes 2, and the line at 124 (ending at 136.5) is kept.
			if((y + lineh + .5) < pbox.y) {
			   start = k + 1;
			}
			else if((y + lineh) > pbox.y + pbox.height + .5) {
			   end = k;
			   break;
			}


			y += lineh + elem.getSpacing();
		     }

		     // Trimmed copies are made so that the vectors stored in linescache keep the full
		     // layout for other slices.
		     if(start > 0 || end < lines.size()) {
			Vector newlines = new Vector();
			Vector newranges = new Vector();

			for(int k = start; k < end; k++) {
			   newlines.addElement(lines.elementAt(k));
			   newranges.addElement(linesranges.elementAt(k));
			}

			lines = newlines;
			linesranges = newranges;
		     }

		     // The clip is narrowed to the visible part below the text top, and lbox is replaced
		     // so drawing starts at that clipped top.
		     Bounds newpbox = new Bounds(pbox);
		     newpbox.y = Math.max(newpbox.y, bbox.y);
		     newpbox.height = (pbox.y + pbox.height) - newpbox.y;
		     Common.clipRect(g, newpbox); // clip to pbox

		      // print from top align
		     lbox = new Bounds(bbox.x, newpbox.y, bbox.width,
				       newpbox.height);
		  }

		  Common.paintText(g, str, lines, cbox, lbox, false,
			    linesranges, elem.getSpacing());

	       }
	    }

	    // Resets the color for the next cell.
	    g.setColor(orig);

	    // the old clip may be null, no clip
	    if(val2 != null) {
	       g.setClip(oclip);
	    }
	 }
      }

      // The border pass walks the grid lines. After grid row i, y is that row's bottom line and y2
      // = y - h is its top; x2 is the current cell's right line.
      float ex = box.x;
      float ey = box.y;

      float x = ex, y = ey;

      // draw borders
      for(int i=0; i < hor.length-1; i++) {
	 int row = i <= headerR ? i-1 : i-headerR+reg.y-1;
	 boolean isSummary = i == hor.length-2 && summaryR == 1;
	 // The summary row and the top edge row use trailerH. For the edge row, h only feeds the clip
	 // test, since vertical lines need i > 0.
	 float h = Common.round(isSummary || row < 0 ? trailerH :
				getRowHeight(row));
	 float x2 = box.x;
	 float y2 = y-h;

	 // clipped?
	 if(clip != null && y-h > clip.y + clip.height) {
	    break;
	 }

	 // The 5-unit margin keeps lines just above the clip top in the drawing.
	 if(clip == null || y + 5 > clip.y) {
	    for(int j=0; j < hor[i].length-1; j++) {
	       int col = j <= headerC ? j-1 : j-headerC+reg.x-1;
	       int hv = hor[i][j];
	       int vv = ver[i][j];
	       Color rcolor = isSummary ? summary.getSummaryRowBorderColor(col) :
		  lens.getRowBorderColor(row, col);
	       Color ccolor = isSummary ? summary.getSummaryColBorderColor(col) :
		  lens.getColBorderColor(row, col);

	       // The vertical line runs from the cell top to its bottom at the right edge, and it is
	       // given the horizontal styles above it so that the joins meet.
	       if(i > 0) {
		  g.setColor(ccolor != null ? ccolor : foriginal);

		  if(vv != 0) {
		     Common.drawVLine(g, x2+line_adj, y2, y, vv, hor[i-1][j],
				      hor[i-1][j+1]);

		     // fix right side missing sometimes
		     if(j == 0 && i == hor.length-2 && hor[i][1] != 0) {
			Common.drawVLine(g, x2 + line_adj, y,
					 y + Common.getLineWidth(hor[i][1]) - 1,
					 vv, 0, hor[i][1]);
		     }
		  }
		  else if(designtime) {
		      // In design mode, a zero border is shown as a light shaded guide line.
		      g.setColor(shadeColor);
		      Common.drawVLine(g, x2+line_adj, y2, y, 0x1001, hor[i-1][j],
				       hor[i-1][j+1]);
		  }
	       }

	       if(j > 0) {
		  g.setColor(rcolor != null ? rcolor : foriginal);

		  // The horizontal line runs from the cell's left edge (x minus its width) to its right
		  // edge along the row's bottom line.
		  if(hv != 0) {
		     Common.drawHLine(g, y+line_adj, x-colWidth[col], x2, hv,
				      ver[i][j-1], ver[i+1][j-1]);

		     // At the top-right corner, the top edge is extended right by the width of the right
		     // border.
		     if(i == 0 && j == hor[i].length-2 && ver[1][j] != 0) {
			Common.drawHLine(g, y+line_adj, x2,
					 x2 + Common.getLineWidth(ver[1][j]) - 1,
					 hv, 0, ver[1][j]);
		     }
		  }
		  else if(designtime) {
		     g.setColor(shadeColor);
		     Common.drawHLine(g, y+line_adj, x-colWidth[col], x2, 0x1001,
				      ver[i][j-1], ver[i+1][j-1]);
		  }
	       }


	       // right side
	       if(i > 0 && i == hor.length-2 && j > 0 && j == hor[i].length-2) {
		  g.setColor(ccolor != null ? ccolor : foriginal);
		  Common.drawVLine(g, x2+line_adj, y,
				   y + Common.getLineWidth(hor[i][j]) - 1, vv,
				   hor[i][j-1], 0);

		  g.setColor(rcolor != null ? rcolor : foriginal);
		  Common.drawHLine(g, y+line_adj, x2,
				   x2 + Common.getLineWidth(ver[i][j]) - 1, hv,
				   ver[i-1][j], 0);
	       }

	       // Advances x by the next column's width, jumping to reg.x after the last header column.
	       // For example, with headerC 1 and reg.x 5, slots 0, 1 and 2 add the widths of columns
	       // 0, 5 and 6.
	       if(j < hor[i].length-2) {
   		  int cw = j == headerC ? reg.x : col + 1;
		  x += colWidth[cw];
		  x2 = x;
	       }
	    }
	 }

	 // y advances by the next row's height, jumping to reg.y after the last header row, and by
	 // trailerH before the summary row.
	 if(summaryR == 1 && i == hor.length-2-summaryR) {
	    y += trailerH;
	 }
	 else if(i < hor.length-2-summaryR) {
	    int rw = i == headerR ? reg.y : row + 1;
	    y += getRowHeight(rw);
	 }

	 x = ex;
      }

      g.setColor(foriginal);
      g.setFont(foriginalfont);
   }

   /**
    * Widens the box by the thickest right border at the top or bottom and deepens it by the
    * thicker bottom border at the left or right. For example, width 100 with a 3-unit border gives
    * ceil(102) = 102.
    */
   public Rectangle getBounds() {
      int n = ver[0].length - 2;
      int f = ver.length - 2;
      float b1 = Math.max(Common.getLineWidth(ver[0][n]), Common.getLineWidth(ver[f][n]));
      float b2 = Math.max(Common.getLineWidth(hor[f][0]), Common.getLineWidth(hor[f][n]));
      return new Rectangle((int)box.x, (int)box.y, 
      			(int) Math.ceil(box.width+b1-1), 
      			(int) Math.ceil(box.height+b2-1));
   }

   /*
    * Set location of table.
    */
   public void setLocation(Point loc) {
      box.setLocation(loc);
   }

   /*
    * Locate the row and col from given location.
    */
   public Point locate(int x, int y) {
      return locate(x, y, false);
   }

   public Point locateBorder(int x, int y) {
      return locate(x, y, true);
   }

   /**
    * Converts a point to a cell, or to a border when genBorder is set. Header rows and columns are
    * searched first, then region rows and columns, and a point outside the box (with one unit of
    * slack) or missing size arrays give null.
    */
   private Point locate(int x, int y, boolean genBorder) {
      x = x - (int) box.x;
      y = y - (int) box.y;

      if(x < 0 || x > box.width+1 || y < 0 || y > box.height+1 ||
	 colWidth == null || colBorderW == null || rowHeight == null ||
	 rowBorderH == null ||
	 colWidth.length < lens.getColCount() ||
	 colBorderW.length < lens.getColCount())
      {
	 return null;
      }

      Point p = new Point(-1, -1);
      int hr = lens.getHeaderRowCount();
      int hc = lens.getHeaderColCount();

      for(int i = 0; i < hr; i++) {
	 // In border mode, a row matches when y falls between its bottom and its bottom plus the next
	 // border band, which is at least R units high.
	 float boundary = getRowHeight(i) +
	      (i < hr - 1 ? Math.max(R, getRowBorderH(i + 1)) : R);

	 // For example, with a header row of height 20 and y 25, the header does not match and y
	 // becomes 5; a first region row of height 15 then matches, because 5 < 15.
	 if((!genBorder && y < getRowHeight(i)) ||
	    (genBorder && y >= getRowHeight(i) && y <= boundary))
	 {
	    p.y = i;
	    break;
	 }
	 else {
	    y -= getRowHeight(i);
	 }
      }

      for(int i = 0; i < hc; i++) {
	 float boundary = colWidth[i] +
	      (i < hc - 1 ? Math.max(R, colBorderW[i + 1]) : R);

	 // Border mode accepts a point up to one unit before a column's right edge.
	 if((!genBorder && x < colWidth[i]) ||
	    (genBorder && x >= colWidth[i] - 1 && x <= boundary))
	 {
	    p.x = i;
	    break;
	 }
	 else {
	    x -= colWidth[i];
	 }
      }

      // Region columns are searched only when no header column matched, with x already reduced by
      // every header width.
      if(p.x < 0) {
	 int end = reg.x + reg.width;

	 p.x = -1;

	 for(int i = reg.x; i < end && i < colWidth.length; i++) {
	    float boundary = colWidth[i] +
	       (i < colBorderW.length - 1 ? Math.max(R, colBorderW[i + 1]) : R);

	    if((!genBorder && x < colWidth[i]) ||
	       (genBorder && x >= colWidth[i] - 1 && x <= boundary))
	    {
	       p.x = i;
	       break;
	    }
	    else {
	       x -= colWidth[i];
	    }
	 }
      }

      if(p.y < 0) {
	 int end = reg.y + reg.height;

	 p.y = -1;

	 for(int i = reg.y; i < end; i++) {
	    // The band below a region row uses the next row's border height, which getRowBorderH keeps
	    // at least R.
	    float boundary = getRowHeight(i) + getRowBorderH(i + 1);;

	    if((!genBorder && y < getRowHeight(i)) ||
	       (genBorder && y >= getRowHeight(i) && y <= boundary))
	    {
	       p.y = i;
	       break;
	    }
	    else {
	       y -= getRowHeight(i);
	    }
	 }
      }

      // In border mode, a hit on either a row or a column border is enough, and the other
      // coordinate stays -1. Plain mode needs both a row and a column.
      if((genBorder && p.x < 0 && p.y < 0) ||
	 (!genBorder && (p.x < 0 || p.y < 0)) ||
	 p.x > colWidth.length || p.y > lens.getRowCount())
      {
	 return null;
      }

      return p;
   }

   /**
    * Get the bounds of the content of a cell.
    * @param row the row index.
    * @param col the col index.
    * @param summary true if the cell is in the summary row.
    * @return the logic rectangle of the cell content.
    */
   public Bounds getCellBounds(int row, int col, boolean summary) {
      // index into the cell bounds cache
      int crow = row < headerR ? row : row + headerR - reg.y;
      int ccol = col < headerC ? col : col + headerC - reg.x;

      // Cache indices drop the skipped rows and columns. For example, with headerR 1 and reg.y 10,
      // row 12 maps to index 3. A copy is returned because callers shrink the result in place.
      if(cellbounds[crow][ccol] != null) {
	 return new Bounds(cellbounds[crow][ccol]);
      }

      // The neighbour on the left or above is the last header column or row when the cell is the
      // first one in the region.
      int leftCol = col == reg.x ? lens.getHeaderColCount()-1 : col - 1;
      int topRow = row == reg.y ? lens.getHeaderRowCount()-1 : row - 1;
      // shift by the left and top line
      float left = Common.getLineWidth(lens.getColBorder(row, leftCol));
      float top = Common.getLineWidth(lens.getRowBorder(topRow, col));
      // Width and height start negative by the border widths, so the sums below yield the size
      // inside the left and top lines.
      Bounds bounds = new Bounds(box.x+left, box.y+top, -left, -top);
      Rectangle span = summary ? (Rectangle) sumspan.get(new Integer(col)) :
	 spanmap.get(row, col);

      if(span != null) {
	 // Copied before its width and height are changed below.
	 span = new Rectangle(span);
      }

      if(span != null && (span.x != 0 || span.y != 0)) {
	 // only between headerCol and headerCol+width span is valid
	 if(col+span.x<reg.x && col+span.x >= lens.getHeaderColCount()) {
	    for(int i = col + span.x; i < col; i++) {
	       bounds.x -= colWidth[i];
	    }
	 }

	 if(row + span.y < reg.y && row+span.y >= lens.getHeaderRowCount()) {
	    for(int i = row+span.y; i < row; i++) {
	       bounds.y -= getRowHeight(i);
	    }
	 }

	 // From here on, row and col name the anchor, and the width and height count from it. For
	 // example, an x of -2 and a width of 2 become 4 columns.
	 row += span.y;
	 col += span.x;

	 span.width -= span.x;
	 span.height -= span.y;
      }

      // Header rows sum the header heights above them; body rows start after headerH and sum the
      // region rows before the anchor.
      if(row < lens.getHeaderRowCount()) {
	 for(int i=0; i < row; i++) {
	    bounds.y += getRowHeight(i);
	 }
      }
      else {
	 bounds.y += headerH;
      }

      for(int i=reg.y; i<row; i++) {
	 bounds.y += getRowHeight(i);
      }

      if(col < lens.getHeaderColCount()) {
	 for(int i=0; i<col; i++) {
	    bounds.x += colWidth[i];
	 }
      }
      else {
	 bounds.x += headerW;
      }

      for(int i=reg.x; i<col; i++) {
	 bounds.x += colWidth[i];
      }

      if(span != null) {
	 // Span width is clipped at the region's last column. Span height is not clipped, which is why
	 // copyRowHeight keeps rows beyond the region.
	 int xend = Math.min(col+span.width, reg.x+reg.width);

	 for(int i=col; i<xend; i++) {
	    bounds.width += colWidth[i];
	 }

	 if(summary) {
	    bounds.height += trailerH;
	 }
	 else {
	    int yend = row + span.height;

	    for(int i = row; i < yend; i++) {
	       bounds.height += getRowHeight(i);
	    }
	 }
      }
      else {
	 bounds.width += colWidth[col];
	 bounds.height += summary ? trailerH : getRowHeight(row);
      }

      // The cached copy keeps the values computed before any caller changes them.
      cellbounds[crow][ccol] = bounds;
      return new Bounds(bounds);
   }

   /**
    * Get the bounds of the printing of a cell.  This differs from getCellBounds
    * in that it does not include the spanned cell area and cell borders.
    */
   public Bounds getPrintBounds(int row, int col, boolean summary) {
      // Starting from the full span box, strips the rows and columns before the given cell and
      // those past the region end, leaving the part this slice prints from that cell on. Unspanned
      // cells return the cell bounds unrounded.
      Bounds cbounds = getCellBounds(row, col, summary);
      Rectangle span =
	 summary ? (Rectangle) sumspan.get(new Integer(col)) :
	   spanmap.get(row, col);

      if(span == null) {
	 return cbounds;
      }

      for(int i = col + span.x; i < col; i++) {
	 cbounds.width -= colWidth[i];
	 cbounds.x += colWidth[i];
      }

      for(int i = row+span.y; i < row; i++) {
	 cbounds.height -= getRowHeight(i);
	 cbounds.y += getRowHeight(i);
      }

      for(int i = reg.x+reg.width; i < col+span.width; i++) {
	 cbounds.width -= colWidth[i];
      }

      for(int i = reg.y+reg.height; i < row+span.height; i++) {
	 cbounds.height -= getRowHeight(i);
      }

      return cbounds.round();
   }

   /**
    * Get the region of the table.
    */
   public Rectangle getTableRegion() {
      return reg;
   }

   /**
    * Get the table.
    */
   public TableLens getTable() {
      return lens;
   }

   /**
    * Keys hold the column first and the row second.
    */
   public Hyperlink.Ref getHyperlink(int r, int c) {
      if(linkmap == null) {
	 return null;
      }

      return (Hyperlink.Ref) linkmap.get(new Point(c,r));
   }

   /**
    * A null link removes the entry, and an emptied map is dropped so that getHyperlink returns
    * null immediately.
    */
   public void setHyperlink(int r, int c, Hyperlink.Ref link) {
      if(link == null) {
	 if(linkmap != null) {
	    linkmap.remove(new Point(c,r));

	    if(linkmap.size() == 0) {
	       linkmap = null;
	    }
	 }
      }
      else {
	 if(linkmap == null) {
	    linkmap = new Hashtable();
	 }

	 linkmap.put(new Point(c,r), link);
      }
   }

   public void removeAllHyperlinks() {
      linkmap = null;
   }

   // Gets the span map
   public SpanMap getSpanMap() {
      return spanmap;
   }

   /**
    * Picks a Format by the value's class from formats; obj must be non-null. Without a match, the
    * value itself is returned.
    */
   public Object formatObject(Object obj) {
      Format format = StyleCore.getFormat(formats, obj.getClass());
      return format == null ? obj : format.format(obj);
   }

   /**
    * Restores the default fields, replaces elem with a DefaultContext read from the stream, and
    * rebuilds the lens as an AttributeTableLens over a RegionTableLens sized by the four counts.
    * The reads follow this order: row heights, then column widths with formats, then header cell
    * blocks, body cells, and finally edge borders. The method ends with complete() and init(), so
    * the transient grids exist again before painting.
    */
   private void readObject(ObjectInputStream in)
      throws ClassNotFoundException, java.io.IOException
   {
      in.defaultReadObject();
      elem = new DefaultContext();
      ((DefaultContext) elem).read(in);
      int rows = in.readInt();
      int cols = in.readInt();
      int hrows = in.readInt();
      int hcols = in.readInt();

      RegionTableLens rlens = new RegionTableLens(rows, cols, hrows, hcols,
						  reg);
      AttributeTableLens attr = new AttributeTableLens(rlens);
      lens = attr;

      for(int i = reg.y; i < reg.y+reg.height; i++) {
	 rlens.setRowHeight(i, in.readInt());
      }

      for(int i = reg.x; i < reg.x+reg.width; i++) {
	 rlens.setColWidth(i, in.readInt());
	 attr.setFormat(i, (Format) in.readObject());
      }

      // stream:
      // first row then first col then other cells

      // top headers
      if(reg.y > 0) {
	 // Top header cells are read only when the region does not start at row 0, and left header
	 // cells only when it does not start at column 0.
	 for(int i=0; i < rlens.getHeaderRowCount(); i++) {
	    for(int j=reg.x; j < reg.x+reg.width; j++) {
	       readCell(in, rlens, i, j);
	    }
	 }
      }

      // left headers
      if(reg.x > 0) {
	 for(int i=reg.y; i < reg.y+reg.height; i++) {
	    for(int j=0; j < rlens.getHeaderColCount(); j++) {
	       readCell(in, rlens, i, j);
	    }
	 }
      }

      // top-left headers
      for(int i=0; i < rlens.getHeaderRowCount(); i++) {
	 for(int j=0; j < rlens.getHeaderColCount(); j++) {
	    readCell(in, rlens, i, j);
	 }
      }

      for(int i=reg.y; i < reg.y+reg.height; i++) {
	 for(int j=reg.x; j < reg.x+reg.width; j++) {
	    // After a body cell whose span rectangle has zero width and height, the attributes of the
	    // cell at the span's offset are read as well.
	    readCell(in, rlens, i, j);

	    // Read the lens with attributes of the spanned cells
          Rectangle r = spanmap.get(i, j);

	    if(r != null && r.width == 0 && r.height == 0) {
	       readCell(in, rlens, i + r.y, j + r.x);
	    }
	 }
      }

      // headers
      int lastcol = rlens.getColCount()-1;
      int lastrow = rlens.getRowCount()-1;
      // Edge borders: for header rows, region rows and the last row, the left outer and
      // last-column borders with their colors are read; for header columns, region columns and the
      // last column, the top outer and last-row borders are read.
      int[][] refsa = { {0, rlens.getHeaderRowCount()+1},
			{reg.y, reg.y+reg.height}, {rlens.getRowCount()-1,
			rlens.getRowCount()} };

      for(int i=0; i < refsa.length; i++) {
	 for(int j=refsa[i][0]; j < refsa[i][1]; j++) {
	    rlens.setColBorder(j, -1, in.readInt());
	    rlens.setColBorderColor(j, -1, (Color) in.readObject());

	    rlens.setColBorder(j, lastcol, in.readInt());
	    rlens.setColBorderColor(j, lastcol, (Color) in.readObject());
	 }
      }

      // side footer
      int[][] refs = { {0, rlens.getHeaderColCount()+1},
		       {reg.x, reg.x+reg.width}, {rlens.getColCount()-1,
						  rlens.getColCount()} };

      for(int i=0; i < refs.length; i++) {
	 for(int j=refs[i][0]; j < refs[i][1]; j++) {
	    rlens.setRowBorder(-1, j, in.readInt());
	    rlens.setRowBorderColor(-1, j, (Color) in.readObject());

	    rlens.setRowBorder(lastrow, j, in.readInt());
	    rlens.setRowBorderColor(lastrow, j, (Color) in.readObject());
	 }
      }

      rlens.complete();
      init();
   }

   /**
    * Writes the element context and the lens counts, then row heights, column widths with formats
    * (null when the lens has no formats), the top, left and corner header cells, the region cells,
    * and the edge borders with their colors.
    */
   private void writeObject(ObjectOutputStream out) throws java.io.IOException {
      out.defaultWriteObject();
      DefaultContext.write(out, elem);
      out.writeInt(lens.getRowCount());
      out.writeInt(lens.getColCount());
      out.writeInt(lens.getHeaderRowCount());
      out.writeInt(lens.getHeaderColCount());

      for(int i = reg.y; i < reg.y+reg.height; i++) {
	 out.writeInt(lens.getRowHeight(i));
      }

      for(int i = reg.x; i < reg.x+reg.width; i++) {
	 out.writeInt(lens.getColWidth(i));

	 if(lens instanceof AttributeTableLens) {
	    out.writeObject(((AttributeTableLens)lens).getFormat(i));
	 }
	 else {
	    out.writeObject(null);
	 }
      }

      // stream:
      // first row then first col then other cells

      // top headers
      if(reg.y > 0) {
	 for(int i=0; i < lens.getHeaderRowCount(); i++) {
	    for(int j=reg.x; j < reg.x+reg.width; j++) {
	       writeCell(out, lens, i, j);
               Rectangle r = spanmap.get(i, j);

	       // In top header cells, a span rectangle with zero width and height is followed by the
	       // cell at its offset.
	       if(r != null && r.width == 0 && r.height == 0)
	       {
		 writeCell(out, lens, i + r.y, j + r.x);
	       }
	    }
	 }
      }

      // left headers
      if(reg.x > 0) {
	 for(int i=reg.y; i < reg.y+reg.height; i++) {
	    for(int j=0; j < lens.getHeaderColCount(); j++) {
	       writeCell(out, lens, i, j);
	    }
	 }
      }

      // top-left headers
      for(int i=0; i < lens.getHeaderRowCount(); i++) {
	 for(int j=0; j < lens.getHeaderColCount(); j++) {
	    writeCell(out, lens, i, j);
	 }
      }

      for(int i=reg.y; i < reg.y+reg.height; i++) {
	 for(int j=reg.x; j < reg.x+reg.width; j++) {
	    writeCell(out, lens, i, j);
	 }
      }

      // headers
      int lastcol = lens.getColCount()-1;
      int lastrow = lens.getRowCount()-1;
      int[][] refsa = { {0, lens.getHeaderRowCount()+1},
			{reg.y, reg.y+reg.height},
			{lens.getRowCount()-1, lens.getRowCount()} };

      for(int i=0; i < refsa.length; i++) {
	 for(int j=refsa[i][0]; j < refsa[i][1]; j++) {
	    out.writeInt(lens.getColBorder(j, -1));
	    out.writeObject(lens.getColBorderColor(j, -1));

	    out.writeInt(lens.getColBorder(j, lastcol));
	    out.writeObject(lens.getColBorderColor(j, lastcol));
	 }
      }

      // side footer
      int[][] refs = { {0, lens.getHeaderColCount()+1},
		       {reg.x, reg.x+reg.width},
		       {lens.getColCount()-1, lens.getColCount()} };

      for(int i=0; i < refs.length; i++) {
	 for(int j=refs[i][0]; j < refs[i][1]; j++) {
	    out.writeInt(lens.getRowBorder(-1, j));
	    out.writeObject(lens.getRowBorderColor(-1, j));

	    out.writeInt(lens.getRowBorder(lastrow, j));
	    out.writeObject(lens.getRowBorderColor(lastrow, j));
	 }
      }
   }

   /**
    * Reads one cell's attributes in this order: both border colors, both border styles, insets,
    * span, alignment, font, line wrap, foreground, background, value and hyperlink. Wrapped images
    * are unwrapped before they are stored.
    */
   public void readCell(ObjectInputStream in, RegionTableLens lens,
			int i, int j)
      throws ClassNotFoundException, java.io.IOException
   {
      lens.setRowBorderColor(i, j, BasePaintable.readColor(in));
      lens.setColBorderColor(i, j, BasePaintable.readColor(in));
      lens.setRowBorder(i, j, in.readInt());
      lens.setColBorder(i, j, in.readInt());
      lens.setInsets(i, j, (Insets) in.readObject());
      lens.setSpan(i, j, (Dimension) in.readObject());
      lens.setAlignment(i, j, in.readInt());
      lens.setFont(i, j, BasePaintable.readFont(in));
      lens.setLineWrap(i, j, in.readBoolean());
      lens.setForeground(i, j, BasePaintable.readColor(in));
      lens.setBackground(i, j, BasePaintable.readColor(in));
      Object obj = in.readObject();

      if(obj instanceof ImageWrapper) {
	 obj = ((ImageWrapper) obj).unwrap();
      }

      lens.setObject(i, j, obj);
      // reset cell hyperlink
      setHyperlink(i, j, (Hyperlink.Ref) in.readObject());
   }

   /**
    * Writes one cell's attributes in the same field order that readCell reads. Images are wrapped
    * first, so they can pass through object serialization.
    */
   public void writeCell(ObjectOutputStream out, TableLens lens, int i, int j)
      throws java.io.IOException
   {
      BasePaintable.writeColor(out, lens.getRowBorderColor(i, j));
      BasePaintable.writeColor(out, lens.getColBorderColor(i, j));

      out.writeInt(lens.getRowBorder(i, j));
      out.writeInt(lens.getColBorder(i, j));
      out.writeObject(lens.getInsets(i, j));
      out.writeObject(lens.getSpan(i, j));
      out.writeInt(lens.getAlignment(i, j));
      BasePaintable.writeFont(out, lens.getFont(i, j));
      out.writeBoolean(lens.isLineWrap(i, j));
      BasePaintable.writeColor(out, lens.getForeground(i, j));
      BasePaintable.writeColor(out, lens.getBackground(i, j));

      Object obj = lens.getObject(i, j);

      if(obj instanceof Image) {
	 obj = new ImageWrapper((Image) obj);
      }

      out.writeObject(obj);
      out.writeObject(getHyperlink(i, j));
   }

   /**
    * Writes the layout attributes, the size arrays, the element attributes and properties, the
    * targets, and then the nested Table element.
    */
   public void writeXML(PrintWriter writer) {
      writer.print("<TableElement Height=\"" + height + "\" Width=\"" +
		     width + "\" Reg=\"" + reg.x + "," + reg.y + "," +
		     reg.width + "," + reg.height + "\" X=\"" + x +
		     "\" Y=\"" + y + "\" PrintBox=\"" + printBox.x + "," +
		     printBox.y + "," + printBox.width + "," +
		     printBox.height + "\" HeaderR=\"" + headerR +
		     "\" HeaderC=\"" + headerC + "\" Bounds=\"" + box.x +
		     "," + box.y + "," + box.width + "," + box.height +
		     "\"" + (padding == null ? "" : " Padding=\"" + padding.top + "," +
		     padding.left + "," + padding.bottom + "," + padding.right + "\"") +
		     " HeaderW=\"" + headerW + "\" HeaderH=\"" + headerH +
		     "\" TrailerH=\"" + trailerH + "\" " + "");

      write(writer, "RowHeight", rowHeight);
      write(writer, "RowBorderH", rowBorderH);
      write(writer, "ColWidth", colWidth);
      write(writer, "ColBorderW", colBorderW);

      writeAttributes(writer);
      writeProperties(writer);

      if(targets != null) {
	 for(int i = 0; i < targets.length; i++ ) {
	    writer.println("<Target Text=\"" +
			   Tool.escape(targets[i].getText()) + "\" Level=\"" +
			   targets[i].getLevel() + "\" Row=\"" +
			   targets[i].getRow() + "\"/>");
	 }
      }

      write(writer);

      writer.println("</TableElement>");
   }

   protected void write(PrintWriter writer) {
      writer.print("<Table Rows=\"" + lens.getRowCount() + "\" Cols=\"" +
		     lens.getColCount() + "\" HeaderRows=\"" +
		     lens.getHeaderRowCount() + "\" HeaderCols=\"" +
		     lens.getHeaderColCount() + "\"" + " TailRow=\"" +
		     lens.getTrailerRowCount() + "\" TailCol=\"" +
		     lens.getTrailerColCount() + "\" ");

      // The row map is written only when one exists; rows map to themselves otherwise.
      if(rowmap != null) {
	 writer.print("RowMap=\"");

	 for(int i = 0; i < rowmap.length; i++) {
	    if(i > 0) {
	       writer.print(",");
	    }

	    writer.print(rowmap[i]);
	 }

	 writer.print("\" ");
      }

      if(reg.height > 0) {
	 writer.print("RowHeight=\"" + lens.getRowHeight(reg.y));

	 for(int i=reg.y+1; i < reg.y+reg.height; i++) {
	    writer.print("," + lens.getRowHeight(i));
	 }

	 writer.print("\" ");
      }

      if(reg.width > 0) {
	 writer.print("ColWidth=\"" + lens.getColWidth(reg.x));

	 for(int i=reg.x+1; i < reg.x+reg.width; i++) {
	    writer.print("," + lens.getColWidth(i));
	 }

	 writer.print("\" ");
      }

      writer.println(">");

      if(lens instanceof AttributeTableLens) {
	 for(int i = 0; i < lens.getColCount(); i++) {
	    Format format = ((AttributeTableLens) lens).getFormat(i);

	    if(format != null) {
	       writer.println("<ColumnFormat FormatType=\"" +
			      Common.getFormatType(format) + "\" Format=\"" +
			      Common.getFormatPattern(format) + "\" Column=\"" +
			      i + "\"/>");
	    }
	 }
      }

      for(int i = 0; lens.moreRows(i); i++) {
	 // Rows after the header count are written only inside the region, and the row equal to the
	 // header count is always written; columns are filtered the same way.
	 if(i > lens.getHeaderRowCount() && (i < reg.y || i >= reg.y+reg.height)) {
	    continue;
	 }

	 writer.println("<TR Height=\"" + lens.getRowHeight(i) + "\" Row=\"" +
			i +
			"\">");

	 for(int j = 0; j < lens.getColCount(); j++) {
	    if(j > lens.getHeaderColCount() && (j < reg.x || j >= reg.x+reg.width))
	    {
	       continue;
	    }

	    writer.print("<TD Col=\"" + j + "\"");

	    // The first row also carries each column's width and top outer border, and the first
	    // column carries each row's left outer border.
	    if(i == 0) {
	       writer.print(" Width=\"" + lens.getColWidth(j) + "\"");

	       Color color = lens.getRowBorderColor(-1, j);

	       if(color != null) {
		  writer.print(" Row0BorderColor=\"" + color.getRGB() +
			 "\" Row0Border=\"" + lens.getRowBorder(-1, j) + "\"");
	       }
	    }

	    if(j == 0) {
	       Color color = lens.getColBorderColor(i, -1);

	       if(color != null) {
		  writer.print(" Col0BorderColor=\"" + color.getRGB() + "\"");
	       }

	       writer.print(" Col0Border=\"" + lens.getColBorder(i, -1) + "\"");
	    }

	    Color color = lens.getRowBorderColor(i, j);

	    if(color != null) {
	       writer.print(" RowBorderColor=\"" + color.getRGB() + "\"");
	    }

	    color = lens.getColBorderColor(i, j);

	    if(color != null) {
	       writer.print(" ColBorderColor=\"" + color.getRGB() + "\"");
	    }

	    int rb = lens.getRowBorder(i, j);

	    // When this bit is set in a cell's row border, the bottom border of that column's last row
	    // is written instead.
	    if((rb & 0x1000000) != 0) {
	       rb = lens.getRowBorder(lens.getRowCount() - 1, j);
	    }

	    writer.print(" RowBorder=\"" + rb + "\" ColBorder=\"" +
			   lens.getColBorder(i, j) + "\"");

	    Insets insets = lens.getInsets(i, j);

	    if(insets != null) {
	       writer.print(" Insets=\"" + insets.top + "," + insets.left +
			      "," + insets.bottom + "," + insets.right + "\"");
	    }

	    Dimension span = lens.getSpan(i, j);

	    if(span != null) {
	       writer.print(" Span=\"" + span.width + "x" + span.height + "\"");
	    }

	    writer.print(" Alignment=\"" + lens.getAlignment(i, j) + "\"");

	    Font font = lens.getFont(i, j);

	    if(font != null) {
	       writer.print(" Font=\"" + StyleFont.toString(font) + "\"");
	    }

	    writer.print(" LineWrap=\"" + lens.isLineWrap(i, j) + "\"");

	    color = lens.getForeground(i, j);

	    if(color != null) {
	       writer.print(" Foreground=\"" + color.getRGB() + "\"");
	    }

	    color = lens.getBackground(i, j);

	    if(color != null) {
	       writer.print(" Background=\"" + color.getRGB() + "\"");
	    }

	    writer.println(">");

	    Hyperlink.Ref ref = getHyperlink(i, j);

	    if(ref != null) {
	       ref.writeXML(writer);
	    }

	    Object obj = lens.getObject(i, j);

	    // Images, components and painters are rendered to images and encoded. Any other value is
	    // written as its string in CDATA, and null as empty CDATA.
	    if(obj != null) {
	       if(obj instanceof Image) {
		  write(writer, new ImagePainter((Image) obj), i, j);
	       }
	       else if(obj instanceof Component) {
		  write(writer, new ComponentPainter((Component) obj), i, j);
	       }
	       else if(obj instanceof Painter) {
		  write(writer, (Painter) obj, i, j);
	       }
	       else {
		  writer.println("<![CDATA[" + obj + "]]>");
	       }
	    }
	    else {
	       writer.println("<![CDATA[]]>");
	    }

	    writer.print("</TD>");
	 }

	 writer.println("</TR>");
      }

      writer.println("</Table>");
   }

   /**
    * Parse the elements.
    */
   public void parseXML(Element elem) throws IOException, XMLException {
      // Starts from a fresh lens, element and empty maps, reads the layout attributes, rebuilds
      // the lens from the Table child when present, and ends with init().
      lens = new DefaultTableLens();
      this.elem = new BaseElement();
      spanmap = new SpanMap();
      sumspan = new Hashtable();
      presenters = new Hashtable();
      formats = new Hashtable();

      parseAttributes(elem);
      String str = Tool.getAttribute(elem, "Height");

      if(str != null) {
	 height = Float.parseFloat(str);
      }

      str = Tool.getAttribute(elem, "Width");

      if(str != null) {
	 width = Float.parseFloat(str);
      }

      if((str = Tool.getAttribute(elem, "Reg")) != null) {
	 reg = parseRectangle(str);
      }

      if((str = Tool.getAttribute(elem, "X")) != null) {
	 x = Float.parseFloat(str);
      }

      if((str = Tool.getAttribute(elem, "Y")) != null) {
	 y = Float.parseFloat(str);
      }

      if((str = Tool.getAttribute(elem, "PrintBox")) != null) {
	 printBox = parseRectangle(str);
      }

      if((str = Tool.getAttribute(elem, "Bounds")) != null) {
	 box = parseBounds(str);
      }

      if((str = Tool.getAttribute(elem, "HeaderR")) != null) {
	 headerR = Integer.parseInt(str);
      }

      if((str = Tool.getAttribute(elem, "HeaderC")) != null) {
	 headerC = Integer.parseInt(str);
      }

      if((str = Tool.getAttribute(elem, "HeaderW")) != null) {
	 headerW = Float.parseFloat(str);
      }

      if((str = Tool.getAttribute(elem, "HeaderH")) != null) {
	 headerH = Float.parseFloat(str);
      }

      if((str = Tool.getAttribute(elem, "TrailerH")) != null) {
	 trailerH = Float.parseFloat(str);
      }

      if((str = Tool.getAttribute(elem, "Padding")) != null) {
	 String[] arr = Tool.split(str, ',');
	 padding = new Insets(Integer.parseInt(arr[0]),
			      Integer.parseInt(arr[1]),
			      Integer.parseInt(arr[2]),
			      Integer.parseInt(arr[3]));
      }

      NodeList nodes;

      if((str = Tool.getAttribute(elem, "RowHeight")) != null) {
	 rowHeight = readFloat(str);

	 // A height array is repacked only when its length equals the row count of the lens present at
	 // that moment; otherwise it is kept as written.
	 if(rowHeight.length == lens.getRowCount()) {
	    rowHeight = copyRowHeight(rowHeight);
	 }
      }

      if((str = Tool.getAttribute(elem, "RowBorderH")) != null) {
	 rowBorderH = readFloat(str);

	 if(rowBorderH.length == lens.getRowCount()) {
	    rowBorderH = copyRowHeight(rowBorderH);
	 }
      }

      if((str = Tool.getAttribute(elem, "ColWidth")) != null) {
	 colWidth = readFloat(str);
      }

      if((str = Tool.getAttribute(elem, "ColBorderW")) != null) {
	 colBorderW = readFloat(str);
      }

      nodes = Tool.getChildNodesByTagName(elem, "Target");
      // targets stays null when no Target nodes exist.
      targets = nodes.getLength() == 0 ? null :
	 new TableTarget[nodes.getLength()];

      for(int i = 0; targets != null && i < targets.length; i++) {
	 Element node = (Element) nodes.item(i);
	 String text = Tool.getAttribute(node, "Text");
	 String level = Tool.getAttribute(node, "Level");
	 String row = Tool.getAttribute(node, "Row");
	 targets[i] = new TableTarget(text, (short) Integer.parseInt(level),
				      (short) Integer.parseInt(row));
      }

      nodes = Tool.getChildNodesByTagName(elem, "Table");

      if(nodes.getLength() > 0) {
	 lens = readTableLens((Element) nodes.item(0));
      }

      init();
   }

   private TableLens readTableLens(Element elem) throws IOException,
      XMLException {
      String str = Tool.getAttribute(elem, "Rows");
      int rows = Integer.parseInt(str);

      str = Tool.getAttribute(elem, "Cols");
      int cols = Integer.parseInt(str);
      int hrows = 0;
      int hcols = 0;

      if((str = Tool.getAttribute(elem, "HeaderRows")) != null) {
	 hrows = Integer.parseInt(str);
      }

      if((str = Tool.getAttribute(elem, "HeaderCols")) != null) {
	 hcols = Integer.parseInt(str);
      }

      RegionTableLens rlens = new RegionTableLens(rows, cols, hrows, hcols,
						  reg);
      AttributeTableLens attr = new AttributeTableLens(rlens);

      if((str = Tool.getAttribute(elem, "TailRow")) != null) {
	 rlens.setTrailerRowCount(Integer.parseInt(str));
      }

      if((str = Tool.getAttribute(elem, "TailCol")) != null) {
	 rlens.setTrailerColCount(Integer.parseInt(str));
      }

      // Besides building the lens, this sets the rowmap field used by getBaseRowIndex.
      if((str = Tool.getAttribute(elem, "RowMap")) != null) {
	 String[] arr = Tool.split(str, ',');
	 rowmap = new int[arr.length];

	 for(int i = 0; i < rowmap.length; i++) {
	    rowmap[i] = Integer.parseInt(arr[i]);
	 }
      }

      if((str = Tool.getAttribute(elem, "RowHeight")) != null) {
	 String[] arr = Tool.split(str, ',');

	 // The listed heights and widths start at the region's first row and column.
	 for(int i = 0, j = reg.y; i < arr.length; i++, j++) {
	    rlens.setRowHeight(j, Integer.parseInt(arr[i]));
	 }
      }

      if((str = Tool.getAttribute(elem, "ColWidth")) != null) {
	 String[] arr = Tool.split(str, ',');

	 for(int i = 0, j = reg.x; i < arr.length; i++, j++) {
	    rlens.setColWidth(j, Integer.parseInt(arr[i]));
	 }
      }

      NodeList nodes = Tool.getChildNodesByTagName(elem, "TR");

      for(int i = 0; i < nodes.getLength(); i++) {
	 Element node = (Element) nodes.item(i);
	 // A TR without a Row attribute takes its position among the TR nodes, and a TD without a Col
	 // attribute takes its position in the same way.
	 int row = i;

	 if((str = Tool.getAttribute(node, "Row")) != null) {
	    row = Integer.parseInt(str);
	 }

	 if((str = Tool.getAttribute(node, "Height")) != null) {
	    rlens.setRowHeight(row, Integer.parseInt(str));
	 }

	 NodeList cnodes = Tool.getChildNodesByTagName(node, "TD");

	 for(int j = 0; j < cnodes.getLength(); j++) {
	    Element cnode = (Element) cnodes.item(j);
	    int col = j;

	    if((str = Tool.getAttribute(cnode, "Col")) != null) {
	       col = Integer.parseInt(str);
	    }

	    readTableCell(rlens, row, col, cnode);
	 }
      }

      NodeList formats = Tool.getChildNodesByTagName(elem, "ColumnFormat");

      // When column formats are present, the returned lens is a new AttributeTableLens over rlens
      // that carries them; otherwise rlens is returned as is.
      if(formats != null && formats.getLength() > 0) {
	 AttributeTableLens alens = new AttributeTableLens(rlens);

	 for(int i = 0; i < formats.getLength(); i++) {
	    Element node = (Element) formats.item(i);
	    String ftype = Tool.getAttribute(node, "FormatType");
	    String fspec = Tool.getAttribute(node, "Format");
	    String col = Tool.getAttribute(node, "Column");

	    if(ftype != null && fspec != null && col != null) {
	       alens.setFormat(Integer.parseInt(col),
			       Common.getFormat(ftype, fspec));
	    }
	 }

	 return alens;
      } else {
	 return rlens;
      }
   }

   protected void readTableCell(RegionTableLens lens, int row, int col,
				Element elem) throws IOException, XMLException {
      NodeList nodes;
      String str;

      if((str = Tool.getAttribute(elem, "Width")) != null) {
	 lens.setColWidth(col, Integer.parseInt(str));
      }

      if((str = Tool.getAttribute(elem, "Row0BorderColor")) != null) {
	 lens.setRowBorderColor(-1, col, new Color(Integer.parseInt(str)));
      }

      if((str = Tool.getAttribute(elem, "Row0Border")) != null) {
	 lens.setRowBorder(-1, col, Integer.parseInt(str));
      }

      if((str = Tool.getAttribute(elem, "Col0BorderColor")) != null) {
	 lens.setColBorderColor(row, -1, new Color(Integer.parseInt(str)));
      }

      if((str = Tool.getAttribute(elem, "Col0Border")) != null) {
	 lens.setColBorder(row, -1, Integer.parseInt(str));
      }

      if((str = Tool.getAttribute(elem, "RowBorderColor")) != null) {
	 lens.setRowBorderColor(row, col, new Color(Integer.parseInt(str)));
      }

      if((str = Tool.getAttribute(elem, "RowBorder")) != null) {
	 lens.setRowBorder(row, col, Integer.parseInt(str));
      }

      if((str = Tool.getAttribute(elem, "ColBorderColor")) != null) {
	 lens.setColBorderColor(row, col, new Color(Integer.parseInt(str)));
      }

      if((str = Tool.getAttribute(elem, "ColBorder")) != null) {
	 lens.setColBorder(row, col, Integer.parseInt(str));
      }

      if((str = Tool.getAttribute(elem, "Insets")) != null) {
	 String[] arr = Tool.split(str, ',');
	 lens.setInsets(row, col,
			new Insets(Integer.parseInt(arr[0]),
				   Integer.parseInt(arr[1]),
				   Integer.parseInt(arr[2]),
				   Integer.parseInt(arr[3])));
      }

      // Span is written as width x height, while spanmap.add takes the height before the width.
      if((str = Tool.getAttribute(elem, "Span")) != null) {
	 String[] arr = Tool.split(str, 'x');
	 Dimension dim = new Dimension(Integer.parseInt(arr[0]),
				       Integer.parseInt(arr[1]));
	 lens.setSpan(row, col, dim);
	 spanmap.add(row, col, dim.height, dim.width);
      }

      if((str = Tool.getAttribute(elem, "Alignment")) != null) {
	 lens.setAlignment(row, col, Integer.parseInt(str));
      }

      if((str = Tool.getAttribute(elem, "Font")) != null) {
	 lens.setFont(row, col, StyleFont.decode(str));
      }

      if((str = Tool.getAttribute(elem, "LineWrap")) != null) {
	 lens.setLineWrap(row, col, Boolean.valueOf(str).booleanValue());
      }

      if((str = Tool.getAttribute(elem, "Foreground")) != null) {
	 lens.setForeground(row, col, new Color(Integer.parseInt(str)));
      }

      if((str = Tool.getAttribute(elem, "Background")) != null) {
	 lens.setBackground(row, col, new Color(Integer.parseInt(str)));
      }

      nodes = Tool.getChildNodesByTagName(elem, "Image");
      Object val = null;

      if(nodes.getLength() > 0) {
	 lens.setObject(row, col, readImageData((Element)
	    nodes.item(0)));
      }
      else {
	 // Surrounding double quotes are stripped, and the literal text null is stored as a null
	 // value.
	 val = Tool.getValue(elem);

	 if(val != null && ((String) val).startsWith("\"") &&
	    ((String) val).endsWith("\""))
	 {
	    val = ((String) val).substring(1, ((String) val).length() - 1);
	 }

	 if(val != null && !((String) val).equals("null")) {
	    lens.setObject(row, col, val);
	 }
	 else {
	    lens.setObject(row, col, null);
	 }
      }

      Hyperlink.Ref link = null;
      nodes = Tool.getChildNodesByTagName(elem, "HyperlinkDef");

      // Only the first HyperlinkDef child is used.
      if(nodes.getLength() > 0) {
	 link = new Hyperlink.Ref();
	 link.parseXML((Element) nodes.item(0));
	 setHyperlink(row, col, link);
      }
   }

   /**
    * Renders the painter at its preferred size onto an image filled with the cell background, with
    * the cell foreground as the current color, then writes that image.
    */
   private void write(PrintWriter writer, Painter painter, int row, int col) {
      Dimension d = painter.getPreferredSize();
      Image img = Common.createImage(d.width, d.height);
      Graphics g = img.getGraphics();

      // fill table cell background
      if(elem != null) {
	 if(lens.getBackground(row, col) != null) {
	    g.setColor(lens.getBackground(row, col));
	    g.fillRect(0, 0, d.width, d.height);
	 }
      }

      g.setColor(lens != null ? lens.getForeground(row, col) : Color.black);
      painter.paint(g, 0, 0, d.width, d.height);
      g.dispose();

      write(writer, img, d);
   }

   /**
    * Width and Height are required. The text has every whitespace character removed, and the
    * remaining bytes are ASCII85-decoded, inflated and decoded into an image of that size.
    */
   private Image readImageData(Element elem) throws IOException, XMLException {
      String str = Tool.getAttribute(elem, "Width");

      if(str == null) {
	 throw new IOException("Width missing in image data!");
      }

      int w = Integer.parseInt(str);

      str = Tool.getAttribute(elem, "Height");

      if(str == null) {
	 throw new IOException("Height missing in image data!");
      }

      int h = Integer.parseInt(str);
      str = Tool.replace(Tool.getValue(elem), "\n", "");
      final ByteArrayOutputStream buf = new ByteArrayOutputStream();

      for(int i = 0; i < str.length(); i++) {
	 char ch = str.charAt(i);

	 if(!Character.isWhitespace(ch)) {
	    buf.write((byte) ch);
	 }
      }

      return Encoder.decodeImage(w, h, Encoder.inflate(
			 Encoder.decodeAscii85(buf.toByteArray())));
   }

   /**
    * Expects four comma-separated integers; on a number error it logs the error and returns an
    * empty rectangle.
    */
   private Rectangle parseRectangle(String text) {
      String[] arr = Tool.split(text, ',');

      try {
	 return new Rectangle(Integer.parseInt(arr[0]),
			      Integer.parseInt(arr[1]),
			      Integer.parseInt(arr[2]),
			      Integer.parseInt(arr[3]));
      }
      catch(NumberFormatException ex) {
	 ReportLog.print(ex);
      }

      return new Rectangle();
   }

   /**
    * The image is encoded, deflated and ASCII85-encoded, then written in lines of at most 80
    * characters inside CDATA.
    */
   private void write(PrintWriter writer, java.awt.Image img, Dimension d) {
      if(d == null) {
	 d = new Dimension(img.getWidth(null), img.getHeight(null));
      }

      byte[] data = Encoder.encodeAscii85(Encoder.deflate(Encoder.encodeImage(
	    img)));
      writer.println("<Image Width=\"" + d.width + "\" Height=\"" + d.height +
		     "\">");
      writer.print("<![CDATA[");
      String str = new String(data);

      for(int i = 0; i < data.length; i+=80) {
	 try {
	    writer.println(str.substring(i, i +
		      Math.min(data.length - i, 80)));
	 }
	 catch(Exception ex) {
	    ReportLog.print(ex);
	 }
      }

      writer.println("]]>");
      writer.println("</Image>");
   }

   /**
    * Expects four comma-separated floats; on a number error it logs the error and returns empty
    * bounds.
    */
   private Bounds parseBounds(String text) {
      String[] arr = Tool.split(text, ',');

      try {
	 return new Bounds(Float.parseFloat(arr[0]), Float.parseFloat(arr[1]),
			   Float.parseFloat(arr[2]), Float.parseFloat(arr[3]));
      }
      catch(NumberFormatException ex) {
	 ReportLog.print(ex);
      }

      return new Bounds();
   }

   /**
    * Writes nothing for an empty array.
    */
   private void write(PrintWriter writer, String name, float[] arr) {
      if(arr.length > 0) {
	 writer.print(name + "=\"" + arr[0]);

	 for(int i = 1; i < arr.length; i++) {
	    writer.print("," + arr[i]);
	 }

	 writer.print("\" ");
      }
   }

   /**
    * On a number error, it logs the error and returns the values parsed so far, with zeros in the
    * remaining slots.
    */
   private float[] readFloat(String value) {
      String[] a = Tool.split(value, ',');
      float[] f = new float[a.length];

      try {
	 for(int i = 0; i < f.length; i++) {
	    f[i] = Float.parseFloat(a[i]);
	 }

	 return f;
      }
      catch(NumberFormatException ex) {
	 ReportLog.print(ex);
      }

      return f;
   }

   /**
    * Get the cell padding.
    */
   public Insets getPadding() {
      return padding;
   }

   /**
    * Maps into the packed array from copyRowHeight. For example, with headerR 1, reg.y 10 and two
    * extra rows above, row 0 maps to index 1, row 8 to index 2 and row 10 to 10-10+2+1+1 = 4.
    */
   private float getRowHeight(int r) {
      r = r < headerR ? r + 1 : r - reg.y + (int) rowHeight[0] + headerR + 1;
      return rowHeight[r];
   }

   private float getRowBorderH(int r) {
      r = r < headerR ? r + 1 : r - reg.y + (int) rowBorderH[0] + headerR + 1;
      // Uses the same mapping as getRowHeight; an index past the array gives R, and any other
      // value is raised to at least R.
      return r >= rowBorderH.length ? R : Math.max(rowBorderH[r], R);
   }

   /*
    * Rearrange row height array for checking right size.
    * Row height skip span positions, elem[0] holds number of rows before
    * reg.y rows.
    */
   private float[] copyRowHeight(float[] rowHeight) {
      // find the maximum row usage
      int rstart = reg.y;
      int rend = reg.y + reg.height;
      final int hc = lens.getHeaderColCount();

      // Checks the spans at the first and last region rows in each header column and each region
      // column. A span reaching upward moves rstart back by its y offset, and a span reaching
      // downward moves rend forward by its height minus one.
      for(int i = 0; i < reg.width + hc; i++) {
         int col = i < hc ? i : reg.x + i - hc;
         Rectangle lspan = spanmap.get(reg.y, col);
         Rectangle rspan = spanmap.get(reg.y + reg.height - 1, col);

	 if(lspan != null) {
            rstart = Math.min(rstart, reg.y + lspan.y);
	 }

	 if(rspan != null) {
            rend = Math.max(rend, reg.y + reg.height + rspan.height - 1);
	 }
      }

      // For example, reg.y 10, reg.height 5, a span at row 10 with y offset -2, and a span at row
      // 14 with height 3 give rstart 8 and rend 17, so n1 = 2 and n2 = 2.
      int n1 = reg.y - rstart;
      int n2 = rend - reg.y - reg.height;
      float[] cp = new float[headerR + reg.height + n1 + n2 + 1];
      cp[0] = n1;

      for(int i = 0; i < cp.length - 1; i++) {
         // copy from the minimum row, to include rows outside the region
         // in case they are affected by a span beyond the region
	 int row = i < headerR ? i : i + reg.y - headerR - n1;

	 // Rows past the end of the source array keep a height of 0.
	 if(row < rowHeight.length) {
	    cp[i + 1] = rowHeight[row];
	 }
      }

      return cp;
   }

   /**
    * Color of the guide lines drawn for zero borders in design mode.
    */
   static final java.awt.Color shadeColor = new Color(0xd2, 0xd2, 0xd2);
   float height = 0;
   float width = 0;
   Rectangle reg;
   float x, y;
   Rectangle printBox;
   Bounds box;
   int headerR, headerC;
   /**
    * 1 when a summary row is present, otherwise 0; set by init().
    */
   transient int summaryR = 0;
   /**
    * Border styles per grid slot, with an edge slot in front and a spare slot at the end in both
    * directions; rebuilt by init().
    */
   transient int[][] hor, ver;
   transient TableLens lens;
   transient SummaryTableLens summary;
   /**
    * Per-cell bounds filled lazily by getCellBounds and reset by init().
    */
   transient Bounds[][] cellbounds;
   /**
    * Text layouts per grid cell, keyed by grid position and kept across paint calls until init()
    * runs again.
    */
   transient Hashtable linescache;
   transient boolean designtime;
   /**
    * Null whenever no hyperlink is set; the keys hold the column first.
    */
   private Hashtable linkmap = new Hashtable();

   /**
    * Null when displayed rows equal base-table rows.
    */
   private int[] rowmap = null;
   float headerW, headerH, trailerH;
   Hashtable sumspan;
   Hashtable presenters;
   Hashtable formats;
   SpanMap spanmap;
   Insets padding;
   TableTarget[] targets;
   /**
    * rowHeight and rowBorderH hold the packed form from copyRowHeight, with entry 0 counting the
    * extra rows above the region.
    */
   float[] colWidth, colBorderW, rowHeight, rowBorderH;

   /**
    * Minimum height or width of a border band when hit-testing borders.
    */
   private static final int R = 2;
}
