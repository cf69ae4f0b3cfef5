/*
 * Checks the spreadsheet output of ExcelBuilder by laying a report out, flattening its pages into
 * a PaintableContainer and reading the written bytes back with Apache POI. export stacks the
 * generated pages vertically and records a page break at each page boundary. It then registers
 * every paintable, or every table cell, together with its edges through add. Other tests drive the
 * singleton BIFF record series directly, build merge ranges through ExcelBuilder8, and switch the
 * excel.version property to 5, which reset sets back to 8 after every test. Cells are located with
 * find, which matches them by their string form.
 */
package fendato.report.io.excel;

import static org.junit.Assert.*;

import fendato.report.Paintable;
import fendato.report.ReportEnv;
import fendato.report.StyleFont;
import fendato.report.StylePage;
import fendato.report.StyleSheet;
import fendato.report.internal.Bounds;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.PageBreakElementDef;
import fendato.report.internal.PainterElementDef;
import fendato.report.internal.ReportGenerator;
import fendato.report.internal.SeparatorElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TablePaintable;
import fendato.report.internal.TextElementDef;
import fendato.report.lens.DefaultChartLens;
import fendato.report.lens.DefaultTableLens;
import fendato.report.painter.ImagePainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import javax.imageio.ImageIO;

import org.apache.poi.hssf.extractor.OldExcelExtractor;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPicture;
import org.apache.poi.hssf.usermodel.HSSFShape;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.junit.After;
import org.junit.Test;

public class ExcelBuilderTest {
   @After
   public void reset() {
      // excel.version is a global ReportEnv property, so the BIFF5 test's value would otherwise
      // carry over into later tests.
      ReportEnv.setProperty("excel.version", "8");
   }

   /**
    * Lay a report out (a title, a table, a chart, a picture, a page break, a text) and
    * put its pages one under the other into a container, as the builder's
    * user does.
    */
   private static byte[] export() throws Exception {
      StyleSheet sheet = new StyleSheet();
      sheet.addElement(new TextElementDef(sheet, "Sales report"));
      DefaultTableLens t = new DefaultTableLens(4, 2);
      // Filled row by row with i / 2 as the row and i % 2 as the column: index 5, the Integer 42,
      // lands in row 2, column 1 beside South, and 007 lands in row 3, column 1.
      Object[] vals = {"Name", "Share", "North", "0.5", "South", new Integer(42),
                       "Code", "007"};

      for(int i = 0; i < vals.length; i++) {
         t.setObject(i / 2, i % 2, vals[i]);
      }

      // Cell 0,0 holds Name, the header whose font the workbook test reads back.
      t.setFont(0, 0, new Font("Serif", Font.BOLD, 14));
      sheet.addElement(new TableElementDef(sheet, t));
      DefaultChartLens chart = new DefaultChartLens(1, 2);
      chart.setData(0, 0, 3.0);
      chart.setData(0, 1, 5.0);
      sheet.addElement(new ChartElementDef(sheet, chart));
      BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
      sheet.addElement(new PainterElementDef(sheet, new ImagePainter(img)));
      sheet.addElement(new PageBreakElementDef(sheet));
      sheet.addElement(new TextElementDef(sheet, "Second page"));

      PaintableContainer pc = new PaintableContainer();
      int off = 0;

      // off is the total height of all earlier pages, so each page's paintables are shifted down
      // by it and a break is recorded at the boundary; the first page, with off 0, gets no break.
      for(Enumeration e = ReportGenerator.generate(sheet); e.hasMoreElements();) {
         StylePage page = (StylePage) e.nextElement();

         if(off > 0) {
            pc.addPageBreak(off);
            pc.addY(off);
         }

         for(int i = 0; i < page.getPaintableCount(); i++) {
            Paintable p = page.getPaintable(i);
            Rectangle r = p.getBounds();

            if(p instanceof TablePaintable) {
               Rectangle reg = ((TablePaintable) p).getTableRegion();

               // Rows run from 0 through the bottom of the table region and columns across its
               // width; each cell's print bounds become a cell entry, with the page offset added
               // to y.
               for(int row = 0; row < reg.y + reg.height; row++) {
                  for(int col = 0; col < reg.width; col++) {
                     Bounds b = ((TablePaintable) p).getPrintBounds(row, col, false);
                     add(pc, new CellPaintableInfo(p, (int) b.x, (int) b.y + off,
                        (int) b.width, (int) b.height, row, col, 0));
                  }
               }
            }
            else {
               add(pc, new PaintableInfo(p, r.x, r.y + off, r.width, r.height));
            }
         }

         off += page.getPageDimension().height;
      }

      // adjust runs once, after every paintable and edge has been added and before the builder is
      // created over the container.
      pc.adjust();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ExcelBuilder.createExcelBuilder(pc).build(out);
      return out.toByteArray();
   }

   /**
    * Registers the entry and adds its left and right edges as X positions and its top and bottom
    * edges as Y positions of the container.
    */
   private static void add(PaintableContainer pc, PaintableInfo info) {
      pc.addPaintable(info);
      pc.addX(info.getX());
      pc.addX(info.getX() + info.getWidth());
      pc.addY(info.getY());
      pc.addY(info.getY() + info.getHeight());
   }

   /**
    * Returns the first cell, scanning row by row, whose toString equals the text, or null; a
    * numeric cell prints as a double, so the Integer 42 is found as "42.0".
    */
   private static HSSFCell find(HSSFSheet sheet, String text) {
      for(Row row : sheet) {
         for(Cell cell : row) {
            if(text.equals(cell.toString())) {
               return (HSSFCell) cell;
            }
         }
      }

      return null;
   }

   @Test
   public void biff8WorkbookHoldsTextNumbersMergesFontsAndPageBreaks() throws Exception {
      HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(export()));
      HSSFSheet sheet = wb.getSheetAt(0);
      assertEquals("StyleSheet", wb.getSheetName(0));
      HSSFCell title = find(sheet, "Sales report");
      assertEquals(CellType.STRING, title.getCellType());
      // a text with no vertical flag stands at the top, as the report paints it
      assertEquals(VerticalAlignment.TOP, title.getCellStyle().getVerticalAlignment());
      // fractions below 1 are numbers; a leading zero keeps the text
      assertEquals(CellType.NUMERIC, find(sheet, "0.5").getCellType());
      assertEquals(CellType.NUMERIC, find(sheet, "42.0").getCellType());
      assertEquals(CellType.STRING, find(sheet, "007").getCellType());
      HSSFFont font = find(sheet, "Name").getCellStyle().getFont(wb);
      assertEquals("Times", font.getFontName());
      assertEquals(14, font.getFontHeightInPoints());
      assertTrue(font.getBold());
      // the title spans more than one column
      assertEquals(title.getRowIndex(), sheet.getMergedRegion(0).getFirstRow());
      assertEquals(title.getColumnIndex(), sheet.getMergedRegion(0).getFirstColumn());
      // one page break, between the table and the second page's text
      int[] breaks = sheet.getRowBreaks();
      assertEquals(1, breaks.length);
      assertTrue(breaks[0] > find(sheet, "007").getRowIndex());
      assertTrue(breaks[0] < find(sheet, "Second page").getRowIndex());
      // the printed second page starts at the top of the report's second page
      float top = 0;

      // Adds up the heights of every row up to and including the break row, using the default
      // height for rows that were never created.
      for(int r = 0; r <= breaks[0]; r++) {
         top += sheet.getRow(r) == null ? sheet.getDefaultRowHeightInPoints() :
            sheet.getRow(r).getHeightInPoints();
      }

      assertEquals(792, top, 1);
   }

   @Test
   public void biff8WorkbookShowsThePictureAndTheChartAsDrawingShapes() throws Exception {
      export(); // a second export starts with no pictures
      HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(export()));
      HSSFSheet sheet = wb.getSheetAt(0);
      List<HSSFShape> shapes = sheet.getDrawingPatriarch().getChildren();
      // The picture and the chart are both written as pictures, so the drawing holds two shapes
      // and the workbook two picture records.
      assertEquals(2, shapes.size());
      assertEquals(2, wb.getAllPictures().size());
      // the picture is written first, the chart after it; below the table, the
      // picture's top is level with the chart's and right of it
      HSSFPicture pic = (HSSFPicture) shapes.get(0);
      HSSFPicture chart = (HSSFPicture) shapes.get(1);
      assertEquals(chart.getClientAnchor().getRow1(), pic.getClientAnchor().getRow1());
      assertTrue(pic.getClientAnchor().getCol1() >= chart.getClientAnchor().getCol2());
      assertTrue(chart.getClientAnchor().getRow1() > find(sheet, "007").getRowIndex());
      // The stored picture data decodes back to the 40 by 30 image given to ImagePainter.
      BufferedImage img = ImageIO.read(new ByteArrayInputStream(pic.getPictureData().getData()));
      assertEquals(40, img.getWidth());
      assertEquals(30, img.getHeight());
   }

   @Test
   public void biff5WorkbookHoldsTheTextsAndNumbers() throws Exception {
      ReportEnv.setProperty("excel.version", "5");
      OldExcelExtractor ex = new OldExcelExtractor(new ByteArrayInputStream(export()));
      // The extracted text gives the sheet name and then the cell texts in sheet order, with the
      // Integer again shown as 42.0.
      assertEquals(5, ex.getBiffVersion());
      assertEquals("Sheet: StyleSheet\n \nSales report\nName\nShare\nNorth\n0.5\n" +
                   "South\n42.0\nCode\n007\nSecond page\n", ex.getText());
   }

   @Test
   public void separatorRuleCoversEveryColumnItSpans() throws Exception {
      StyleSheet sheet = new StyleSheet();
      // A one-row table of two cells followed by a separator; only row 0's two cells are
      // registered, and no page offset is needed since only the first page is used.
      DefaultTableLens t = new DefaultTableLens(1, 2);
      t.setObject(0, 0, "a");
      t.setObject(0, 1, "b");
      sheet.addElement(new TableElementDef(sheet, t));
      sheet.addElement(new SeparatorElementDef(sheet, 4097));
      StylePage page = (StylePage) ReportGenerator.generate(sheet).nextElement();
      PaintableContainer pc = new PaintableContainer();

      for(int i = 0; i < page.getPaintableCount(); i++) {
         Paintable p = page.getPaintable(i);

         if(p instanceof TablePaintable) {
            for(int col = 0; col < 2; col++) {
               Bounds b = ((TablePaintable) p).getPrintBounds(0, col, false);
               add(pc, new CellPaintableInfo(p, (int) b.x, (int) b.y, (int) b.width,
                  (int) b.height, 0, col, 0));
            }
         }
         else {
            Rectangle r = p.getBounds();
            add(pc, new PaintableInfo(p, r.x, r.y, r.width, r.height));
         }
      }

      pc.adjust();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ExcelBuilder.createExcelBuilder(pc).build(out);
      HSSFSheet xls = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0);
      // the rule, as wide as the page, runs past the narrow table to its last column
      HSSFCell b = find(xls, "b");
      // The rule lands in the row right below the table row. getLastCellNum is one past the last
      // cell index, so subtracting 1 gives the last column, which must lie right of b's column.
      Row rule = xls.getRow(b.getRowIndex() + 1);
      assertTrue(rule.getLastCellNum() - 1 > b.getColumnIndex());

      // Each cell of that row, not only those under the table, must carry the thin top border.
      for(Cell cell : rule) {
         assertEquals(BorderStyle.THIN, cell.getCellStyle().getBorderTop());
      }
   }

   @Test
   public void equalXFsShareARecordAndColoursTakeTheNearestPaletteEntry() {
      // The four BIFF record series are singletons; destroying them first lets this test create
      // fresh ones whatever earlier tests left behind.
      PaletteBiffElement.destroy();
      FontSeriesBiffElement.destroy();
      FormatSeriesBiffElement.destroy();
      XFSeriesBiffElement.destroy();
      Vector colors = new Vector();
      colors.addElement(new ColorElem(Color.black, 0));
      colors.addElement(new ColorElem(Color.red, 0));
      // The palette is built from black and red, and a dark red is mapped to the index of its
      // closest entry, 9.
      PaletteBiffElement pal = PaletteBiffElement.createPaletteBiffElement(colors);
      FontSeriesBiffElement.createFontSeriesBiffElement();
      FormatSeriesBiffElement.createFormatSeriesBiffElement();
      XFSeriesBiffElement xfs = XFSeriesBiffElement.createXFSeriesBiffElement();
      assertEquals(9, pal.getColorIndex(new Color(200, 10, 10)));

      // 21 default XFs come first
      XFElem xf = new XFElem(XFElem.CELLXF);
      xf.setFont(new StyleFont("dialog", Font.BOLD, 12));
      // Adding an equal XF again returns the index already given rather than a new record; once
      // its top border changes it differs, so it gets the next index, 22.
      assertEquals(21, xfs.addXF(xf));
      assertEquals(21, xfs.addXF(xf));
      xf.setBtop(4097, Color.red);
      assertEquals(22, xfs.addXF(xf));

      // Creating the series again without destroy in between must throw ExcelSingletonException.
      try {
         XFSeriesBiffElement.createXFSeriesBiffElement();
         fail("a second XF series");
      }
      catch(ExcelSingletonException ex) {
         // one series until destroy()
      }
   }

   /**
    * Export merge ranges given as rows first-last, then columns first-last,
    * and read back the merged regions.
    */
   private static String merged(int[][] ranges) throws Exception {
      // An empty container gives an empty sheet, so the only regions read back are those the
      // merges produce.
      ExcelBuilder8 builder = (ExcelBuilder8) ExcelBuilder.createExcelBuilder(
         new PaintableContainer());

      for(int i = 0; i < ranges.length; i++) {
         // Each range holds first row, last row, first column and last column, all zero based, so
         // {0, 5, 0, 1} becomes A1:B6.
         builder.addMergeCell(ranges[i][0], ranges[i][1], ranges[i][2], ranges[i][3]);
      }

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      builder.build(out);
      HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0);
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < sheet.getNumMergedRegions(); i++) {
         // Regions are joined with single spaces in the order the sheet stores them.
         buf.append(i > 0 ? " " : "").append(sheet.getMergedRegion(i).formatAsString());
      }

      return buf.toString();
   }

   /**
    * Tracing the input: {2, 3, 3, 4} is rows 3 to 4 and columns D to E, that is D3:E4, which comes
    * back as E4; {1, 8, 1, 2} is B2:C9, which comes back as B7:C9, starting below A1:D6.
    */
   @Test
   public void rangesOverlappingAnEarlierMergeAreClippedInPlace() throws Exception {
      // A4:B5 lies inside A1:B6 and is dropped; D3:E4 is clipped where it meets C2:D3
      assertEquals("A1:B6 C2:D3 E4 G7:H7", merged(new int[][] {
         {0, 5, 0, 1}, {1, 2, 2, 3}, {2, 3, 3, 4}, {3, 4, 0, 1}, {6, 6, 6, 7}}));
      // B2:C9 is clipped below A1:D6; the dropped B4:C5 is not clipped again
      assertEquals("A1:D6 B7:C9 G10:H10", merged(new int[][] {
         {0, 5, 0, 3}, {1, 8, 1, 2}, {3, 4, 1, 2}, {9, 9, 6, 7}}));
   }
}
