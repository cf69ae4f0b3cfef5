/*
 * Tests table and section layout. Most tests build a StyleSheet and lay it out into pages through
 * the ReportTestUtil helpers; the rest build a TablePaintable directly with paintable. They then
 * check the region each page covers, cell bounds, painted pixels or an XML round trip. table
 * supplies the shared two-column fixture with one header row, and the session manager test must
 * set up UqlTestEnv under the temporary folder before it executes the sheet.
 */
package fendato.report;

import static fendato.report.ReportTestUtil.ink;
import static fendato.report.ReportTestUtil.pages;
import static fendato.report.ReportTestUtil.paint;
import static fendato.report.ReportTestUtil.paintables;
import static fendato.report.ReportTestUtil.texts;
import static org.junit.Assert.*;

import fendato.report.internal.Bounds;
import fendato.report.internal.SectionPaintable;
import fendato.report.internal.SectionXElement;
import fendato.report.internal.SpanMap;
import fendato.report.internal.SpanTableLens;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TablePaintable;
import fendato.report.internal.TableXElement;
import fendato.report.lens.DefaultSectionLens;
import fendato.report.lens.DefaultTableLens;
import fendato.uql.UqlTestEnv;
import fendato.uql.XDataSelection;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

public class ReportDataTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * Builds rows + 1 rows by two columns: row 0 holds the header "name", "qty", and row r holds
    * "item" + r and the Integer r, so table(3) ends with "item3", 3.
    */
   private static DefaultTableLens table(int rows) {
      DefaultTableLens lens = new DefaultTableLens(rows + 1, 2);
      lens.setHeaderRowCount(1);
      lens.setObject(0, 0, "name");
      lens.setObject(0, 1, "qty");

      for(int r = 1; r <= rows; r++) {
         lens.setObject(r, 0, "item" + r);
         lens.setObject(r, 1, new Integer(r));
      }

      return lens;
   }

   // a paintable of the region, made as TableElementDef.print makes it: columns 50 wide, row r
   // 10 + r high
   private static TablePaintable paintable(TableLens lens, Rectangle reg, SpanMap spans) {
      float[] rows = new float[lens.getRowCount()];
      float[] cols = new float[lens.getColCount()];
      TableElementDef elem = new TableElementDef(new StyleSheet(), null);
      elem.setTable(lens);
      Arrays.fill(cols, 50);

      for(int r = 0; r < rows.length; r++) {
         // Row r is 10 + r high, so row 2 is 12 and row 4 is 14, which the span test below depends
         // on.
         rows[r] = 10 + r;
      }

      return new TablePaintable(reg, 0, 0, new Rectangle(72, 72, 468, 648),
         50 * lens.getHeaderColCount(), 10, 0, cols, rows, lens, elem, new Hashtable(), spans,
         new Hashtable(), new Hashtable(), null, rows, cols);
   }

   @Test
   public void tableRowsContinueOnPagesThatRepeatTheHeaderRow() {
      StyleSheet sheet = new StyleSheet();
      sheet.addElement(new TableElementDef(sheet, table(120)));
      Vector pages = pages(sheet);
      assertTrue(pages.size() >= 2);
      int next = 1;

      for(int i = 0; i < pages.size(); i++) {
         StylePage page = (StylePage) pages.elementAt(i);
         TablePaintable pt = (TablePaintable) paintables(page, TablePaintable.class).elementAt(0);
         // each page starts with the header row at the top of the body
         assertEquals(72, pt.getBounds().y);
         // Each page's region must start where the previous one ended, so no data row is skipped
         // or printed twice.
         assertEquals(next, pt.getTableRegion().y);
         next += pt.getTableRegion().height;
      }

      // After the loop next is 1 plus the sum of all region heights, so 121 means rows 1 to 120
      // were each placed once.
      assertEquals(121, next);

      // the second page paints the header text above its first data row
      StylePage second = (StylePage) pages.elementAt(1);
      // ink reports painted pixels inside the rectangle; this strip, 200 wide and 12 high at the
      // body's top corner, is where the repeated header prints.
      assertTrue(ink(paint(second), new Rectangle(72, 72, 200, 12)));
   }

   @Test
   public void cellsAfterASpannedHeaderCellArePainted() {
      DefaultTableLens lens = table(1);
      // A span 2 wide and 1 high makes the header cell at 0, 0 cover both columns of the header
      // row.
      lens.setSpan(0, 0, new Dimension(2, 1));
      // a spanned cell whose zero is suppressed puts the clip back too
      DefaultTableLens zero = table(1);
      zero.setSpan(0, 0, new Dimension(2, 1));
      // Column 0's header becomes "0", and setColSuppressIfZero below names the column by that
      // header.
      zero.setObject(0, 0, "0");
      StyleSheet[] sheets = {new StyleSheet(), new StyleSheet()};
      sheets[0].addElement(new TableElementDef(sheets[0], lens));
      TableXElement suppressed = new TableXElement(sheets[1], zero);
      suppressed.setColSuppressIfZero("0", true);
      sheets[1].addElement(suppressed);

      for(int i = 0; i < sheets.length; i++) {
         StylePage page = (StylePage) pages(sheets[i]).elementAt(0);
         TablePaintable pt = (TablePaintable) paintables(page, TablePaintable.class).elementAt(0);
         // Row 1, column 0 is the first data cell, "item1", which is painted after the spanned
         // header cell.
         Rectangle cell = pt.getCellBounds(1, 0, false).getRectangle();
         cell.grow(-2, -2); // inside the borders
         // a new image's graphics has no clip
         assertTrue("sheet " + i, ink(paint(page), cell));
      }
   }

   @Test
   public void horizontalWrapPrintsAWideTableInColumnRanges() {
      StyleSheet sheet = new StyleSheet();
      sheet.setHorizontalWrap(true);
      // Fourteen columns of 90 points make 1260 points in all, so the table is split into column
      // ranges, and the ranges > 1 check requires that split.
      DefaultTableLens lens = new DefaultTableLens(80, 14);
      lens.setHeaderRowCount(1);
      lens.setHeaderColCount(1);

      for(int c = 0; c < 14; c++) {
         lens.setColWidth(c, 90);

         for(int r = 0; r < 80; r++) {
            lens.setObject(r, c, r + "," + c);
         }
      }

      sheet.addElement(new TableElementDef(sheet, lens));
      Vector pages = pages(sheet);
      int[][] printed = new int[80][14];
      int ranges = 0;

      for(int i = 0; i < pages.size(); i++) {
         TablePaintable pt = (TablePaintable) paintables((StylePage) pages.elementAt(i),
            TablePaintable.class).elementAt(0);
         Rectangle reg = pt.getTableRegion();
         // A page whose region starts at data row 1 begins a new column range, so counting those
         // pages counts the ranges.
         ranges += reg.y == 1 ? 1 : 0;
         // the header column, 90 points wide, comes before the range
         assertEquals(pt.getCellBounds(0, 0, false).x + 90, pt.getCellBounds(0, reg.x, false).x, 1);

         for(int r = reg.y; r < reg.y + reg.height; r++) {
            for(int c = reg.x; c < reg.x + reg.width; c++) {
               printed[r][c]++;
            }
         }
      }

      assertTrue(ranges > 1);

      // Both loops start at 1 to skip header row 0 and header column 0, which lie outside the
      // counted regions; every other cell must be printed exactly once.
      for(int r = 1; r < 80; r++) {
         for(int c = 1; c < 14; c++) {
            assertEquals(1, printed[r][c]);
         }
      }
   }

   @Test
   public void spanFromOutsideTheRegionBesideAHeaderColumnTakesItsRows() {
      DefaultTableLens lens = table(6);
      lens.setHeaderColCount(1);
      SpanMap spans = new SpanMap();
      spans.add(2, 1, 3, 1); // rows 2 to 4 of the first region column
      // The region at x 1, y 3, one cell by one cell, covers only cell 3, 1, so the span begins at
      // row 2, outside the region.
      TablePaintable pt = paintable(lens, new Rectangle(1, 3, 1, 1), spans);
      Bounds cell = pt.getCellBounds(3, 1, false);
      // beside is row 3 in header column 0, which the span does not cover. With the heights from
      // paintable, row 2 is 12 and row 4 is 14, so the spanned cell starts 12 above beside and is
      // 12 + 14 taller.
      Bounds beside = pt.getCellBounds(3, 0, false);
      // the span reaches up over row 2 and down over row 4
      assertEquals(beside.y - 12, cell.y, 0.01);
      assertEquals(beside.height + 12 + 14, cell.height, 0.01);
   }

   @Test
   public void spanTableRowsOfARegionBelowRowZeroMapToTheirBaseRows() {
      SpanTableLens lens = new SpanTableLens() {
         public int getBaseRowIndex(int row) {
            return row + 2;
         }
      };
      lens.setTable(table(6));
      TablePaintable pt = paintable(lens, new Rectangle(0, 4, 2, 2), new SpanMap());
      assertEquals(6, pt.getBaseRowIndex(4));
      // The base region keeps x, width and height and moves y from 4 to 6, the same shift as
      // getBaseRowIndex.
      assertEquals(new Rectangle(0, 6, 2, 2), pt.getBaseTableRegion());
   }

   @Test
   public void tableXMLKeepsTrailerCountsAndRowHeightsOfARegionBelowTheHeader()
      throws Exception
   {
      DefaultTableLens lens = table(6);
      lens.setTrailerRowCount(1);
      lens.setTrailerColCount(1);

      for(int r = 0; r < 7; r++) {
         lens.setRowHeight(r, 10 + r);
      }

      StringWriter xml = new StringWriter();
      // The region covers rows 3 to 5, below header row 0; the paintable is written to XML and
      // parsed back into an empty TablePaintable.
      paintable(lens, new Rectangle(0, 3, 2, 3), new SpanMap()).writeXML(new PrintWriter(xml));
      TablePaintable pt = new TablePaintable();
      pt.parseXML(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
         new InputSource(new StringReader(xml.toString()))).getDocumentElement());
      TableLens read = pt.getTable();
      assertEquals(1, read.getTrailerRowCount());
      assertEquals(1, read.getTrailerColCount());

      for(int r = 3; r < 6; r++) {
         assertEquals(10 + r, read.getRowHeight(r));
      }
   }

   @Test
   public void tableCloneHasItsOwnColumnAttributes() {
      TableXElement elem = new TableXElement(new StyleSheet(), table(1));
      elem.setColAlignment("qty", 4);
      ((TableXElement) elem.clone()).setColAlignment("qty", 2);
      // The clone sets 2 on "qty", but the original's cell at row 1, column 1, its first qty
      // value, must keep 4.
      assertEquals(4, elem.getTable().getAlignment(1, 1));
   }

   @Test
   public void sectionPrintsItsContentBandOnceForEachRow() {
      StyleSheet sheet = new StyleSheet();
      SectionBand header = new SectionBand(sheet);
      SectionBand content = new SectionBand(sheet);
      SectionBand footer = new SectionBand(sheet);
      header.setHeight(0.5f);
      content.setHeight(0.25f);
      footer.setHeight(0.5f);
      header.addText(null, "Items", new Rectangle(0, 0, 200, 20));
      content.addText("name", "", new Rectangle(0, 0, 200, 18));
      footer.addText(null, "End", new Rectangle(0, 0, 200, 20));
      SectionXElement elem = new SectionXElement(sheet,
         new DefaultSectionLens(header, content, footer));
      elem.setTable(table(3));
      sheet.addElement(elem);

      StylePage page = (StylePage) pages(sheet).elementAt(0);
      SectionPaintable pt = (SectionPaintable) paintables(page, SectionPaintable.class).elementAt(0);
      assertEquals(5, pt.getSectionBandCount());
      assertSame(content, pt.getSectionBand(3));
      // Heights are in inches, so 0.5 gives 36 points and 0.25 gives 18. Band 3, the last content
      // band, sits at 72 + 36 for the header + 2 × 18 for two earlier content bands, which is y
      // 144.
      assertEquals(new Rectangle(72, 72 + 36 + 36, 468, 18), pt.getSectionBandBounds(3));
      assertEquals("Items|item1|item2|item3|End|", texts(page, '|'));
   }

   @Test
   public void sessionManagerGivesATableTheRowsOfItsTextQuery() throws Exception {
      UqlTestEnv.setUp(tmp.getRoot());
      StyleSheet sheet = new StyleSheet();
      TableXElement elem = new TableXElement(sheet);
      XDataSelection sel = new XDataSelection(false);
      sel.parseXML(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
         new InputSource(new StringReader("<dataselection source=\"people\"/>")))
         .getDocumentElement());
      elem.setDataSelection(sel);
      sheet.addElement(elem);

      XSessionManager.getSessionManager().execute(sheet);
      TableLens lens = elem.getTable();
      assertEquals("name", lens.getObject(0, 1));
      assertEquals("Ann", lens.getObject(1, 1));
      // Row 3 exists and row 4 does not, so the lens has a header row plus three data rows,
      // matching the region height of 3.
      assertTrue(lens.moreRows(3));
      assertFalse(lens.moreRows(4));
      TablePaintable pt = (TablePaintable) paintables(
         (StylePage) pages(sheet).elementAt(0), TablePaintable.class).elementAt(0);
      assertEquals(3, pt.getTableRegion().height);
   }
}
