/*
 * Converts a container of laid-out report paintables into a one-sheet Excel BIFF workbook, written
 * out through a COM compound file. build first turns the container's x and y coordinate vectors
 * into column widths and row heights, and its page list into a break record. It then sends each
 * paintable to a writer by type: table cells, text boxes, plain text and separators become styled
 * cells, while charts and other painters become chart or picture objects. Cells and styles go into
 * static font, format, XF, palette and block series, which are reset in the constructor and again
 * after output. write emits the global records and then the sheet records, and writeBookHead
 * rebuilds the global part to measure its length for the row index offsets.
 */
package fendato.report.io.excel;

import fendato.report.ChartPainter;
import fendato.report.Common;
import fendato.report.Paintable;
import fendato.report.Painter;
import fendato.report.ReportElement;
import fendato.report.StyleFont;
import fendato.report.StyleSheet;
import fendato.report.TableLens;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.PainterPaintable;
import fendato.report.internal.SeparatorPaintable;
import fendato.report.internal.TablePaintable;
import fendato.report.internal.TextPaintable;
import fendato.report.internal.TextPainter;
import fendato.report.lens.AttributeTableLens;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.Format;
import java.util.Vector;

/**
 * ExcelBuilder creates an Excel file (.xls) from a PaintableContainer.
 */
public class ExcelBuilder {
   /**
    * Constructor creates an excel builder for a paintable container.
    */
   protected ExcelBuilder(PaintableContainer pcontainer) {
      this.pcontainer = pcontainer;
      picBiff = new MultiBiffElement(0);
      chartBiff = new MultiBiffElement(0);

      // The font, format, palette, XF and block series are static, so they are destroyed first and
      // the create calls below start this builder from a reset state.
      FontSeriesBiffElement.destroy();
      FormatSeriesBiffElement.destroy();
      PaletteBiffElement.destroy();
      XFSeriesBiffElement.destroy();
      BlockElement.destroy();

      fnts = FontSeriesBiffElement.createFontSeriesBiffElement();
      fmts = FormatSeriesBiffElement.createFormatSeriesBiffElement();
      // The palette is built from the colors the container collected.
      pals = PaletteBiffElement.createPaletteBiffElement(
         pcontainer.getColors());
      xfs = XFSeriesBiffElement.createXFSeriesBiffElement();
      blocks = BlockElement.createBlockElement();
      // Stays empty until build fills it; writeBookHead writes whatever is here as the page break
      // record.
      pageBreak = new byte[0];
   }

   /**
    * Method to create an ExcelBuilder.
    */
   public static ExcelBuilder createExcelBuilder(PaintableContainer pcontainer) {
      // Version 5 uses this class, and any other version goes to ExcelBuilder8.
      if(BiffConstants.getVersion() == 5) {
         return new ExcelBuilder(pcontainer);
      } else {
         return new ExcelBuilder8(pcontainer);
      }
   }

   /**
    * Method to build the excel file, and write it to the output stream.
    */
   public void build(OutputStream output) throws IOException {
      Vector xtexts = new Vector();
      Vector ytexts = new Vector();
      XFElem xfe = new XFElem(XFElem.CELLXF);
      Vector ixys = pcontainer.getXVector();

      // Each column's width is the pixel distance to the next x coordinate, and the last column
      // gets 50. Pixels 0, 64 and 100 give widths 64, 36 and 50, each set at that coordinate's
      // Excel column.
      for(int i=0;i<ixys.size();i++) {
         CoordInfo ixy = (CoordInfo)ixys.elementAt(i);
         int w;

         if(i>=ixys.size()-1) {
            w = 50;
         }
         else {
            w = ((CoordInfo)ixys.elementAt(i+1)).getInPixel() -
               ixy.getInPixel();
         }

         ColInfoBiffElement col =
            new ColInfoBiffElement(ixy.getInExcel(), w, 15);
         blocks.addCol(col);
      }

      ixys = null;
      pcontainer.resetXVector();
      ixys = pcontainer.getYVector();

      // Rows follow the same rule with the y coordinates, and the last row takes a height of 50.
      for(int i=0;i<ixys.size();i++) {
         CoordInfo ixy = (CoordInfo)ixys.elementAt(i);
         int h;

         if(i>=ixys.size()-1) {
            h = 50;
         }
         else {
            h = ((CoordInfo)ixys.elementAt(i+1)).getInPixel() -
               ixy.getInPixel();
         }
         RowBiffElement row =
            new RowBiffElement(ixy.getInExcel(), h, 15);

         blocks.addRow(row);
      }

      ixys = null;
      pcontainer.resetYVector();
      ixys = pcontainer.getHPages();
      // The record holds the count of breaks, then each page-break row as two little-endian
      // bytes. Row 300 becomes 0x2C, 0x01. Values above 65535 are truncated. BIFF8 adds the
      // first and last column (0 to 255) of each break.
      int step = BiffConstants.getVersion() == 8 ? 6 : 2;
      // Two breaks at rows 40 and 300 in BIFF5 give 2 + 2*2 = 6 bytes: 2, 0, 40, 0, 0x2C, 0x01.
      // The count is stored in 16 bits in the same way.
      pageBreak = new byte[2 + ixys.size()*step];
      pageBreak[0] = (byte)ixys.size();
      pageBreak[1] = (byte)(ixys.size()>>8);
      int off = 2;

      for(int i=0;i<ixys.size();i++) {
         CoordInfo ixy = (CoordInfo)ixys.elementAt(i);
         int val = ixy.getInExcel();
         pageBreak[off] = (byte)val;
         off++;
         val = val>>8;
         pageBreak[off] = (byte)val;
         off++;

         // In BIFF8, off now points at the four column bytes. Only the third is set, which makes
         // the range column 0 to 0xFF, and off then skips all four.
         if(step == 6) {
            pageBreak[off+2] = (byte)0xFF;
            off += 4;
         }
      }

      ixys = null;
      // add a blank label at (0,0) with a large font
      XFElem xf = new XFElem(XFElem.CELLXF);
      xf.setFont(new StyleFont("dialog", Font.PLAIN, 80));
      xf.setAtrFnt(true);
      int idx = xfs.addXF(xf);
      blocks.addCell(CellBiffElement.createCellBiff(0, 0, idx, " "));

      Vector obts = pcontainer.getPaintableVector();

      // Every paintable is placed at the row and column range the container computed. Table cells
      // go to writeCellPaintableInfo. Other paintables are tested against each paintable type in
      // turn, and because these tests are independent rather than else-if, each type that matches
      // writes its own output.
      for(int i=0;i<obts.size();i++) {
         PaintableInfo ob = (PaintableInfo)obts.elementAt(i);
         int crt = ob.getRowT();
         int ccl = ob.getColL();
         int ch = 15;
         String cstr = "";
         Paintable imp = (Paintable)ob.getObject();
         ReportElement cele = imp.getElement();
         // When the paintable has no report element, white is used for both colors.
         Color ccol = Color.white;
         Color cback = Color.white;

         if(cele != null) {
            ccol = cele.getForeground();
            cback = cele.getBackground();
         }

         if(ob instanceof CellPaintableInfo) {
            writeCellPaintableInfo(ob, cele, ccol, cback);
         }
         else {
            // For painter paintables, the paintable's own colors replace the element's. Text
            // painters become wrapped text cells, and every other painter becomes a chart or image
            // object.
            if(imp instanceof PainterPaintable) {
               Painter tp = ((PainterPaintable)imp).getPainter();
               ccol = ((PainterPaintable)imp).getForeground();
               cback = ((PainterPaintable)imp).getBackground();

               if(tp instanceof TextPainter) {
                  writeTextBoxElement(ob, (PainterPaintable)imp, (TextPainter)tp,
                                 cele, ccol, cback);
               }
               else {
                  writePainterPaintable(ob, imp.getBounds(), tp, (PainterPaintable)imp);
               }
            }

            if(imp instanceof TextPaintable) {
               writeTextPaintable(ob, cele, (TextPaintable)imp, ccol, cback);
            }

            if(imp instanceof SeparatorPaintable) {
               writeSeperatorPaintable(ob, (SeparatorPaintable)imp);
            }
         }
      }

      obts = null;
      pcontainer.resetPaintableVector();
      // write emits the file and then destroys the shared series, so build runs once per builder.
      write(output);
      pcontainer.resetHPages();
   }

   /**
    * Writes the paintable's text as one cell spanning its row and column range, with the element's
    * font, the paintable's alignment, the passed colors and fill pattern 1. cele must be non-null
    * because its font is read.
    */
   protected void writeTextPaintable(PaintableInfo ob, ReportElement cele, 
      TextPaintable imp, Color ccol, Color cback) {
      String cstr = "";
      cstr = imp.getText();
   
      MultiCellText mcell = new MultiCellText(cstr);
      mcell.setRowTop(ob.getRowT());
      mcell.setRowBottom(ob.getRowB());
      mcell.setColLeft(ob.getColL());
      mcell.setColRight(ob.getColR());
      mcell.setFont(new StyleFont(cele.getFont()));
      mcell.setAlign(imp.getAlignment());
      mcell.setColor(ccol, cback);
      mcell.setFill(1);
      writeMultiCellText(mcell);
   }

   /**
    * Lays the painter's text out for the paintable's bounds and y offset, which yields the lines
    * visible in this piece, then writes them joined by newlines into one wrapped cell range.
    */
   protected void writeTextBoxElement(PaintableInfo ob, PainterPaintable pimp,
      TextPainter tp, ReportElement cele, Color ccol, Color cback) {
      Rectangle rect = pimp.getBounds();
      String[] ts = tp.processText(rect.width, rect.height, pimp.getYOffset());
      StringBuffer sb = new StringBuffer();

      for(int j=0;j<ts.length;j++) {
         if(j>0) {
            sb.append("\n");
         }

         sb.append(ts[j]);
      }

      MultiCellText mcell = new MultiCellText(sb.toString());
      mcell.setRowTop(ob.getRowT());
      mcell.setRowBottom(ob.getRowB());
      mcell.setColLeft(ob.getColL());
      mcell.setColRight(ob.getColR());
      mcell.setFont(new StyleFont(tp.getFont()));
      mcell.setAlign(tp.getTextAlignment());
      mcell.setColor(ccol, cback);
      mcell.setFill(1);
      mcell.setWraped(true);

      int border = tp.getBorder();
      Insets insets = tp.getBorders();

      // Explicit insets win. Otherwise a nonzero uniform border width applies to all four sides,
      // and with neither, no border is set. Borders use the foreground color.
      if(insets == null && border != 0) {
         insets = new Insets(border, border, border, border);
      }

      if(insets != null) {
         mcell.setTopBorder(insets.top, ccol);
         mcell.setBottomBorder(insets.bottom, ccol);
         mcell.setLeftBorder(insets.left, ccol);
         mcell.setRightBorder(insets.right, ccol);
      }

      writeMultiCellText(mcell);
   }

   /**
    * Writes one table cell, with the output decided by the cell's value. Components leave a blank
    * cell, images and painters add a picture or chart object over a blank cell, any other non-null
    * value becomes text, and a null value gives an empty string.
    */
   protected void writeCellPaintableInfo(PaintableInfo ob, ReportElement cele,
      Color ccol, Color cback) {
      int ch = 15;
      String cstr = "";
      int row = ((CellPaintableInfo)ob).getTRow();
      int col = ((CellPaintableInfo)ob).getTCol();
      TableLens table = ((TablePaintable)ob.getObject()).getTable();
      Object cell = table.getObject(row, col);
      Format fmt = null;

      if(cell instanceof Component) {
         cstr = " ";
      }
      else if(cell instanceof Image) {
         writeImage(ob, (Image)cell);
         cstr = " ";
      }
      else if(cell instanceof Painter) {
         Rectangle rect = new Rectangle(((Painter)cell).getPreferredSize());

         if(cell instanceof ChartPainter) {
            writeCellPainterPaintable(ob, rect, (ChartPainter)cell);
         }
         else {
            writePainterPaintable(ob, rect, (Painter)cell, null);
         }

         cstr = " ";
      }
      else if(cell != null) {
         if(table instanceof AttributeTableLens) {
            fmt = ((AttributeTableLens)table).getFormat(row, col);
         }

         // Date formats and missing formats keep the value's own string. Other formats parse that
         // string back, so under a NumberFormat the text "1,234" becomes the Long 1234 and then
         // "1234", which writeMultiCellText can store as a number. If parsing fails, the original
         // string is kept.
         if(fmt == null || fmt instanceof DateFormat) {
            cstr = new String(cell.toString());
         }
         else {
            try {
               cstr = fmt.parseObject(cell.toString()).toString();
            }
            catch(Exception npex) {
               cstr = new String(cell.toString());
            }
         }
      }

      MultiCellText mcell = new MultiCellText(cstr);
      mcell.setRowTop(ob.getRowT());
      mcell.setRowBottom(ob.getRowB());
      mcell.setColLeft(ob.getColL());
      mcell.setColRight(ob.getColR());

      if(fmt != null)  {
         mcell.setFormat(fmt);
      }

      // The table's font, foreground and background override the element's values only where the
      // table returns non-null.
      Font f = table.getFont(row, col);

      if(f == null) {
         f = cele.getFont();
      }

      mcell.setFont(new StyleFont(f));
      mcell.setAlign(table.getAlignment(row, col));
      Color c = table.getForeground(row, col);

      if(c == null) {
         c = ccol;
      }

      Color backc = table.getBackground(row, col);

      if(backc == null) {
         backc = cback;
      }

      mcell.setColor(c, backc);
      mcell.setFill(1);
      mcell.setWraped(table.isLineWrap(row, col));
      // The loc flags tell which outer edges of the table this cell piece lies on. For those
      // edges, the border lookups use index -1 or the last row or column.
      int loc = ((CellPaintableInfo)ob).getLoc();
      int rowt = row;
      int colt = col;

      // The top border is the row border above the cell (row - 1). A HEADROW cell reads row -1
      // instead, so it gets the table's top-edge border.
      if((loc&CellPaintableInfo.HEADROW)== CellPaintableInfo.HEADROW ) {
         rowt = 0;
      }

      mcell.setTopBorder(table.getRowBorder(rowt-1, colt),
         table.getRowBorderColor(rowt-1, colt));
      rowt = row;
      colt = col;

      // The left border likewise reads column - 1, or column -1 for a HEADCOL cell.
      if((loc&CellPaintableInfo.HEADCOL)== CellPaintableInfo.HEADCOL ) {
         colt = 0;
      }

      mcell.setLeftBorder(table.getColBorder(rowt, colt-1),
         table.getColBorderColor(rowt, colt-1));
      rowt = row;
      colt = col;

      // The bottom and right borders read the cell's own row and column, or the last row or column
      // when TAILROW or TAILCOL is set. In a 10-row table, a TAILROW cell reads row 9's border.
      if((loc&CellPaintableInfo.TAILROW)== CellPaintableInfo.TAILROW) {
         rowt = table.getRowCount()-1;
      }

      mcell.setBottomBorder(table.getRowBorder(rowt, colt),
         table.getRowBorderColor(rowt, colt));
      rowt = row;
      colt = col;

      if((loc&CellPaintableInfo.TAILCOL)== CellPaintableInfo.TAILCOL ) {
         colt = table.getColCount()-1;
      }

      mcell.setRightBorder(table.getColBorder(rowt, colt),
         table.getColBorderColor(rowt, colt));

      fmt = null;
      writeMultiCellText(mcell);
   }

   /**
    * Write multiple cell text into cells in spread sheet.
    */
   protected void writeMultiCellText(MultiCellText mcell) {
      // Spreads one text over the rectangle from (rowTop, colLeft) up to but not including
      // rowBottom and colRight, which is wcof columns by hcof rows. A single XF object is edited
      // and added again for each differently bordered cell, and addXF returns the index stored
      // with each cell.
      int row = mcell.getRowTop();
      int col = mcell.getColLeft();
      int wcof = mcell.getColRight()-col;
      int hcof = mcell.getRowBottom()-row;

      XFElem xf = new XFElem(XFElem.CELLXF);
      xf.setFont(mcell.getFont(), mcell.getForeground());
      xf.setAtrFnt(true);

      if(mcell.getFormat() != null) {
         xf.setFormat(mcell.getFormat());
      }

      // A null background leaves the XF without a fill pattern.
      if(mcell.getBackground() != null) {
         xf.setForeColorIdx(mcell.getBackground());
         xf.setAtrPat(true);
         xf.setFillPattern(mcell.getFill());
      }

      xf.setAlign(mcell.getAlign());
      xf.setVAlign(mcell.getVAlign());
      xf.setWraped(mcell.isWraped());
      xf.setAtrAlc(true);

      // The top border goes only on the first row and the bottom border only on the last, so a
      // 3-row block has a top border on row 0, none on row 1 and a bottom border on row 2. With
      // hcof of 1, both apply to the same row; with hcof of 0 or less, no cell is written.
      for(int i=0;i<hcof;i++) {
         if(i==0) {
            xf.setBtop(mcell.getTopBorder(), mcell.getTopColor());
         }
         else {
            xf.setBtop(0);
         }

         if(i==hcof-1) {
            xf.setBbottom(mcell.getBottomBorder(), mcell.getBottomColor());
         }
         else {
            xf.setBbottom(0);
         }

         // The left border stays on the first column of every row. The right border goes here only
         // when the text spans one column; otherwise it goes onto the last column below.
         xf.setBleft(mcell.getLeftBorder(), mcell.getLeftColor());

         if(wcof==1) {
            xf.setBright(mcell.getRightBorder(), mcell.getRightColor());
         }
         else {
            xf.setBright(0);
         }

         xf.setAtrBdr(true);
         int idx = xfs.addXF(xf);

         // the first row holds the content, as a number when it parses as one
         if(i == 0) {
            String value = mcell.getContent();
            double d = 0;

            // Double.valueOf also accepts forms such as "1e3" or " 12 ", which are then stored as
            // the numbers 1000 and 12. Anything else raises NumberFormatException and becomes a
            // text cell.
            try {
               d = Double.valueOf(value).doubleValue();
               // A number with a leading zero, such as "007", is kept as text so the zeros
               // survive. Plain "0" or "0.5" is stored as a number.
               if(value.startsWith("0") && d != 0 && !value.startsWith("0.")) {
                  blocks.addCell(CellBiffElement.createCellBiff(row+i, col,
                                  idx, value));
               }
               else {
                  blocks.addCell(CellBiffElement.createCellBiff(row+i, col,
                                 idx, d));
               }
            }
            catch(NumberFormatException e) {
               CellBiffElement cell =
                  CellBiffElement.createCellBiff(row+i, col, idx, value);
               blocks.addCell(cell);
            }
         }
         else { // for the rest, save as blank items
            // The int form adds blank cells, with the last argument as their count, as the wcof-2
            // call below uses it. Here one blank carries the style of each row after the first.
            blocks.addCell(CellBiffElement.createCellBiff(row+i, col, idx, 1));
         }

         // Fills the remaining columns of this row. With colLeft 3 and colRight 7 (wcof 4), column
         // 3 holds the content, columns 4 and 5 are two blanks with no side borders, and column 6
         // carries the right border. With wcof 2, only col+1 is written, and it carries the right
         // border.
         if(wcof>1) {
            if(wcof==2) {
               xf.setBleft(0);
               xf.setBright(mcell.getRightBorder(), mcell.getRightColor());

               int idef = xfs.addXF(xf);

               blocks.addCell(CellBiffElement.createCellBiff(row+i,
                        col+1, idef, 1));
            }
            else {
               xf.setBleft(0);
               xf.setBright(0);

               int idef = xfs.addXF(xf);

               blocks.addCell(CellBiffElement.createCellBiff(row+i,
                        col+1, idef, wcof-2));

               xf.setBleft(0);
               xf.setBright(mcell.getRightBorder(), mcell.getRightColor());

               int idef1 = xfs.addXF(xf);
               blocks.addCell(CellBiffElement.createCellBiff(row+i, 
                        col+wcof-1, idef1, 1));
            }
         }

         idx = 0;
      }

      // Only blocks larger than one cell are merged. The bounds passed are inclusive, so rows 2 to
      // 5 exclusive become 2 to 4.
      if(wcof>1 || hcof>1) {
         addMergeCell(mcell.getRowTop(),mcell.getRowBottom()-1,mcell.getColLeft(),mcell.getColRight()-1);
      }

      mcell = null;
      xf = null;
   }

   /**
    * Takes inclusive top, bottom, left and right bounds; in this class it records nothing.
    */
   protected void addMergeCell(int rt, int rb, int cl, int cr) {

   }

   /**
    * Wraps a table cell's chart painter in a chart definition built from a new StyleSheet and the
    * painter's chart and descriptor. The chart is anchored to the cell range and numbered by the
    * current chart count, so indexes run 0, 1, 2 in insertion order.
    */
   protected void writeCellPainterPaintable(PaintableInfo ob, Rectangle rect,
      ChartPainter tp) {
      OBJBiffElement obe = null;
      ChartElementDef mc = new ChartElementDef(new StyleSheet(),
                                               tp.getChart());
      mc.setChartDescriptor(tp.getChartDescriptor());
      obe = ChartBiffElement.createChartBiffElement(mc, tp);
      setXYAxis(obe, ob);
      obe.setObjectType(OBJBiffElement.CHART);
      //  add new chart to the chart biff
      obe.setIndex(chartBiff.getCount());
      chartBiff.addElement(obe);
   }

   protected void writePainterPaintable(PaintableInfo ob, Rectangle rect,
      Painter tp, PainterPaintable pimp) {
      OBJBiffElement obe = null;

      //if the painter is a chartPainter
      if(tp instanceof ChartPainter) {
         obe = ChartBiffElement.createChartBiffElement(
            ((Paintable)ob.getObject()).getElement(), (ChartPainter)tp);
         setXYAxis(obe, ob);
         obe.setObjectType(OBJBiffElement.CHART);

         //  add new chart to the chart biff
         obe.setIndex(chartBiff.getCount());
         chartBiff.addElement(obe);
      }
      else {
         // A negative width or height writes nothing, while zero still goes to createImage.
         if(rect.width < 0 || rect.height < 0) {
            return;
         }

         Image imge = Common.createImage(rect.width, rect.height);
         Graphics gg = imge.getGraphics();
         tp.getPreferredSize();
         // Table-cell painters pass a null paintable and draw from the top. Otherwise the offset
         // shifts the drawing up and lengthens it by the same amount, so the visible slice starts
         // yoff pixels down. With yoff 100 and height 50, the painter draws at y -100 with height
         // 150, which shows its rows 100 to 149.
         int yoff = pimp == null ? 0 : pimp.getYOffset();

         // The image is cleared to white before painting, and black is the starting drawing color
         // for the painter.
         gg.setColor(Color.white);
         gg.fillRect(0, 0, rect.width, rect.height);
         gg.setColor(Color.black);
         tp.paint(gg, 0, -yoff, rect.width, rect.height + yoff);
         gg.dispose();
         gg = null;

         writeImage(ob, imge);
      }
   }

   /**
    * Write image into the cell
    */
   protected void writeImage(PaintableInfo ob, Image imge) {
      // Pictures are numbered by the count already in picBiff, so they keep insertion order,
      // separately from the chart numbering.
      OBJBiffElement obe = null;

      ImdataBiffElement ibe =
         ImdataBiffElement.createImdataBiffElement(imge);
      setXYAxis(ibe, ob);
      ibe.setObjectType(OBJBiffElement.PICTURE);
      obe = ibe;
      //  add new image to the image biff
      obe.setIndex(picBiff.getCount());
      picBiff.addElement(obe);
   }

   /**
    * Set the position parameters of a pasted item(image, chart etc)
    */
   protected void setXYAxis(OBJBiffElement obe, PaintableInfo ob) {
      // Copies the cell range plus the four edge offsets the container stored for the object.
      obe.setRowTop(ob.getRowT());
      obe.setRowBottom(ob.getRowB());
      obe.setColLeft(ob.getColL());
      obe.setColRight(ob.getColR());
      obe.setDxL(ob.getdxL());
      obe.setDxR(ob.getdxR());
      obe.setDyT(ob.getdyT());
      obe.setDyB(ob.getdyB());
   }

   protected void writeSeperatorPaintable(PaintableInfo ob, 
   SeparatorPaintable simp){
      int crt = ob.getRowT();
      int ccl = ob.getColL();
      // A separator spans cw columns. The count passed is cw.
      int cw = ob.getColR() - ccl;
      XFElem xf = new XFElem(XFElem.CELLXF);
      // The separator's style becomes the top border of a blank range starting at its top-left
      // cell; no fill or other border is set.
      xf.setBtop(simp.getStyle());
      xf.setAtrBdr(true);
      int idx = xfs.addXF(xf);
      blocks.addCell(CellBiffElement.createCellBiff(crt, ccl, idx, cw));
   }

   /**
    * Method to write the excel file to the output stream
    */
   protected void write(OutputStream output) throws IOException {
      // The workbook stream is the global records followed by the sheet records. writeBookHead
      // computes its offsets on the assumption that the sheet starts right after the global bytes,
      // which is this order.
      MultiBiffElement eles = new MultiBiffElement(0);
      eles.addElement(writeGlobalHead());
      eles.addElement(writeBookHead());

      byte[] abytes = eles.toBinary();
      eles = null;

      // The bytes are wrapped in a compound file as they are written out. Afterwards the shared
      // series are destroyed, so this builder's series are not used again.
      COMCompoundFile.createCOMCompoundFile(
         output).getCompoundFile(abytes);
      abytes = null;
      BlockElement.destroy();
      XFSeriesBiffElement.destroy();
      FormatSeriesBiffElement.destroy();
      FontSeriesBiffElement.destroy();
      PaletteBiffElement.destroy();
      System.gc();
   }

   /**
    * Write the global info for the book
    */
   protected MultiBiffElement writeGlobalHead() {
      // Record payloads in bufs pair by position with the record ids in sign. Both arrays hold 18
      // entries, and reordering one without the other mislabels the records.
      byte[] bof = {0, 5, 5, 0, 0x3D, 0x11, (byte)0xCA, 0x07};
      byte[] inter =  {};
      byte[] toolbarHdr = {};
      byte[] toolbarEnd = {};
      byte[] mms = {0,0};
      byte[] interfaceEnd = {};
      byte[] writeAccess = new byte[54];
      // The first byte is 1, and the remaining 53 bytes are spaces.
      writeAccess[0] = 1;

      for(int i=1;i<writeAccess.length;i++) {
         writeAccess[i] = 0x20;
      }

      byte[] codePage = {(byte)0xA8, 0x03};
      byte[] windowProtect = {0, 0};
      byte[] protect = {0, 0};
      byte[] fnGroupCount = {0x0E, 0x00};
      byte[] password = {0, 0};

      byte[] window1 = {0x68, 0x01, 0x1E, 0x00, 0x3D, 0x2C, 0x42, 0x18, 0x38, 0,0,0,0, 0, 0x01, 0x00, 0x58, 0x02};
      byte[] backup = {0,0};
      byte[] hideObj = {0,0};
      byte[] dateMode = {0,0};
      byte[] precision = {0x01,0x00};
      byte[] bookBool = {0,0};

      byte[][] bufs = {bof, inter, mms, toolbarHdr, toolbarEnd, interfaceEnd, writeAccess,
                       codePage, fnGroupCount, windowProtect, protect, password, window1, backup,
                       hideObj, dateMode, precision, bookBool};
      int[] sign = {0x0809, 0xE1, 0xC1, 0xBF, 0xC0, 0xE2, 0x5C,0x42, 0x9C,
                    0x19, 0x12, 0x13, 0x3D, 0x40, 0x8D, 0x22, 0x0E, 0xDA};
      MultiBiffElement abiff = new MultiBiffElement(0);

      for (int i=0;i<bufs.length;i++) {
         abiff.addElement(new BaseBiffElement(sign[i], bufs[i]));
      }

      /* set the font, format, xf and palette data */
      abiff.addElement(FontSeriesBiffElement.getFontSeriesBiffElement());
      abiff.addElement(FormatSeriesBiffElement.getFormatSeriesBiffElement());
      abiff.addElement(XFSeriesBiffElement.getXFSeriesBiffElement());
      abiff.addElement(PaletteBiffElement.getPaletteBiffElement());

      // The length so far is measured to build the style record; an IOException leaves it at 0.
      int leng = 0;

      try {
         leng = abiff.toBinary().length;
      }
      catch(IOException e) {
      }

      String stylename = "StyleSheet";
      byte[] buf = new byte[stylename.length() + 7];
      //unknown 4 bytes
      leng = leng + 25;
      // The 25 is this record's 4-byte header and 17-byte payload plus the empty end record's
      // 4-byte header, counted the same 4 + length way as in writeBookHead. leng therefore becomes
      // the byte length of the whole global part: 1000 bytes so far gives 1025, written
      // little-endian as 0x01, 0x04.
      buf[0] = (byte)leng;
      buf[1] = (byte)(leng>>>8);
      buf[2] = 0;
      buf[3] = 0;
      buf[4] = 0;
      buf[5] = 0;
      // Byte 6 holds the name length, and the name follows one byte per char, so only the low 8
      // bits of each char are kept.
      buf[6] = (byte)stylename.length();
      for (int i = 0; i < stylename.length(); i++) {
         buf[i+7] = (byte)stylename.charAt(i);
      }

      sign = new int[] {0x85};
      abiff.addElement(new BaseBiffElement(0x85, buf));

      /* the end */
      bufs = new byte[][] {new byte[0]};
      sign = new int[] {0x000A};
      abiff.addElement(new BaseBiffElement(0x000A, bufs[0]));
      return abiff;
   }

   /**
    * Write the sheet records of the file
    */
   protected MultiBiffElement writeBookHead() {
      // Builds the sheet part. The index record gets 12 fixed bytes, then one 4-byte offset per
      // entry of the block index array.
      byte[] bof = {0, 0x05, 0x10, 0, 0x3D, 0x11, (byte)0xCA, 0x07};
      int[] ptr = BlockElement.getBlockElement().getIndexArray();
      byte[] index = new byte[12 + ptr.length * 4];
      index[0] = (byte)0;
      index[1] = (byte)0;
      index[2] = (byte)0;
      index[3] = (byte)0;
      index[4] = (byte)0;
      index[5] = (byte)0;
      index[6] = (byte)0;
      index[7] = (byte)0;
      index[8] = (byte)0xE6;
      index[9] = (byte)0x06;
      index[10] = (byte)0;
      index[11] = (byte)0;

      byte[] calcMode = {1, 0};
      byte[] calcCount = {100, 0};
      byte[] refMode = {1, 0};
      byte[] iteration = {0, 0};
      byte[] delta = {(byte)0xFC, (byte)0xA9, (byte)0xF1, (byte)0xD2, 
                     0x4D, 0x62, 0x50, 0x3F};
      byte[] saveRecalc = {1,0};
      byte[] printHeaders = {0,0};
      byte[] printGridlines = {0, 0};
      byte[] gridSet = {0, 0};
      byte[] guts = {0, 0, 0, 0, 0, 0, 0, 0};
      byte[] defaultRowHeight = {0, 0, 0x1D, 0x01};
      byte[] country = {0x01, 0x00, 0x56, 0x00};
      byte[] wsBool = {(byte)0xc1, 0x04};

      byte[] header = {};
      byte[] footer = {};
      byte[] margin = {0,0,0,0,0,0,0,0};
      byte[] hCenter = {0,0};
      byte[] vCenter = {0,0};
      byte[] hPageBreaks  = pageBreak;
      byte[] setup = {0x01, 0x00, 0x64, 0x00, 0x01, 0x00, 0x01, 0x00, 
                       0x01, 0x00, 0x02, 0x00, (byte)0xFE, (byte)0xFF,
                       0, 0, 0, 0, 0, 0, 0, 0, (byte)0xE0, (byte)0x3F, 
                       0, 0, 0, 0, 0, 0, (byte)0xE0, (byte)0x3F, 0x01, 0x00};

      // Landscape clears byte 10 of the setup record, which otherwise holds 2. setLandscape has to
      // be called before build for this to apply.
      if(isLandscape()) {
         setup[10] = 0;
      }

      byte[] defColWidth = {0x08,0};
      // The 26 payloads pair by position with the 26 ids in bdsign; the margin buffer is used four
      // times, under four different ids.
      byte[][] records = {bof, index, calcMode, calcCount, refMode, iteration, delta,
                              saveRecalc, printHeaders, printGridlines, gridSet, guts,
                              defaultRowHeight, country, wsBool, header, footer, margin,margin,
                              margin, margin, hCenter, vCenter, hPageBreaks, setup, defColWidth};
      int bdofs = 0;
      int[] bdsign = {0x809, 0x20b, 0x00D, 0x00C, 0x00F, 0x011,
                       0x010, 0x05F, 0x02A, 0x02B, 0x082, 0x080,
                       0x225, 0x08C, 0x081, 0x14,0x15, 0x29,0x26
                       , 0x27, 0x28, 0x083, 0x084, 0x1B, 0xA1, 0x55};
      // The global part is built again only to measure its length. It has to produce the same
      // bytes as the copy write emits, which holds as long as the shared series do not change in
      // between.
      MultiBiffElement abiff = writeGlobalHead();

      int leng = 0;

      try {
         leng = abiff.toBinary().length;
      }
      catch(IOException e) {
      }

      // bdofs ends as the offset of the block data: the global length plus a 4-byte header and the
      // payload for each sheet record. The index record's size is fixed above, so filling it below
      // does not change the sum.
      bdofs += leng;
      for (int i=0;i<records.length;i++){
         bdofs += 4 + records[i].length;
      }

      int inde = 0;

      // Each row's offset is its position in the block data plus bdofs, the byte length of
      // everything written before the blocks. The four little-endian bytes fill index from byte 12
      // on, one entry per index in ptr.
      for (int i=12; i<index.length;inde++) {
         // bdofs 2000 and ptr[0] 150 give 2150 = 0x866, stored as 0x66, 0x08, 0, 0. An empty ptr
         // skips the loop and leaves only the 12 fixed bytes.
         int cofs = bdofs + ptr[inde];
         index[i++] = (byte)cofs;
         index[i++] = (byte)(cofs>>> 8);
         index[i++] = (byte)(cofs>>>16);
         index[i++] = (byte)(cofs>>>24);
      }

      abiff = new MultiBiffElement(0);

      for (int i=0;i<records.length;i++) {
         abiff.addElement(new BaseBiffElement(bdsign[i],records[i]));
      }

      /* set the blocks data */
      abiff.addElement(BlockElement.getBlockElement());

      /* set the picture data */
      abiff.addElement(picBiff);
      abiff.addElement(chartBiff);

      /* set the window info */
      byte[] infobuf = {0x68, 0x01, 0x1E, 0x00, 0x3D, 0x2C, 0x42, 0x18, 0x38, 0,0,0,0, 0, 0x01, 0x00, 0x58, 0x02};
      bdsign = new int[] {0x003D};
      abiff.addElement(new BaseBiffElement(0x003D, infobuf));

      /* set the sheet window settings */
      infobuf = new byte[] {(byte)0xB4, 0x06, 0, 0, 0, 0, 0, 0, 0, 0 };
      bdsign = new int[] {0x023E};
      abiff.addElement(new BaseBiffElement(0x023E, infobuf));

      /* set the selection */
      infobuf = new byte[] {3,0,  0,0, 0,0, 0,1, 0,0, 0,0, 0,0, 0};
      bdsign = new int[] {0x001D};
      abiff.addElement(new BaseBiffElement(0x001D, infobuf));

      /* the end */
      byte[][] bufs = new byte[][] {new byte[0]};
      bdsign = new int[] {0x000A};
      abiff.addElement(new BaseBiffElement(0x000A, bufs[0]));
      return abiff;
   }

   /**
    * Only affects the setup record written during build, so it has to be set before build.
    */
   public void setLandscape(boolean landscape) {
      this.isLandscape = landscape;
   }

   boolean isLandscape() {
      return isLandscape;
   }

   /**
    * The source of coordinates, pages and paintables; build resets each of its vectors after use.
    */
   protected PaintableContainer pcontainer;
   /**
    * Picture and chart objects collected during build, each numbered in insertion order and
    * written after the block data.
    */
   protected MultiBiffElement picBiff;
   protected MultiBiffElement chartBiff;
   /**
    * The shared series created in the constructor; blocks and xfs gain cells and styles during
    * build.
    */
   protected BlockElement blocks;
   protected XFSeriesBiffElement xfs;
   protected FormatSeriesBiffElement fmts;
   protected FontSeriesBiffElement fnts;
   protected PaletteBiffElement pals;
   // a boolean represents whether the page is landscape
   protected boolean isLandscape = false;
   // horizontal page breaks: a 2-byte count, then per break its row (2 bytes, BIFF5) or its
   // row, first and last column (6 bytes, BIFF8)
   protected byte[] pageBreak;
}
