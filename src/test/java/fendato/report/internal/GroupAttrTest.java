/*
 * Groups a small sales table by region and checks the result as one string per table, with rows
 * split by "|" and cells by commas. A GroupAttr names the group, summary and formula columns and
 * the options; createFilter sorts the table and adds header, summary and grand total rows. Later
 * tests feed the same attributes to sections and tables laid out by ReportGenerator.
 */
package fendato.report.internal;

import static fendato.report.ReportTestUtil.table;
import static fendato.report.ReportTestUtil.texts;
import static org.junit.Assert.*;

import fendato.report.SectionBand;
import fendato.report.StylePage;
import fendato.report.StyleSheet;
import fendato.report.TableLens;
import fendato.report.filter.GroupFilter;
import fendato.report.lens.DefaultSectionLens;
import fendato.report.lens.DefaultTableLens;

import java.awt.Rectangle;
import java.util.Enumeration;

import org.junit.Test;

public class GroupAttrTest {
   // the rows, each its cells joined by commas
   static String rows(TableLens lens) {
      StringBuffer buf = new StringBuffer();

      for(int r = 0; lens.moreRows(r); r++) {
         for(int c = 0; c < lens.getColCount(); c++) {
            Object v = lens.getObject(r, c);
            // Each cell but a row's first gets a comma, each row after row 0 starts with "|", and
            // null prints empty: rows {a,b} and {null,c} give "a,b|,c".
            buf.append(c > 0 ? "," : r > 0 ? "|" : "").append(v == null ? "" : v);
         }
      }

      return buf.toString();
   }

   // product, region, sales: East's rows tie on the group column
   private static DefaultTableLens sales() {
      return table(new Object[][] {{"product", "region", "sales"}, {"A", "West", 5},
         {"A", "East", 4}, {"B", "West", 3}, {"B", "East", 2}, {"B", "North", 1}});
   }

   /**
    * One level on region, summing sales, with a grand total row at the end.
    */
   private static GroupAttr byRegion() {
      GroupAttr attr = new GroupAttr();
      attr.addGroupCol(new String[] {"region"});
      attr.addSummaryCol("sales");
      attr.setFormula(0, "Sum");
      attr.setGrandTotal(true);
      return attr;
   }

   @Test
   public void groupsAreSortedWithHeadersSummariesAndGrandTotal() {
      GroupFilter out = (GroupFilter) byRegion().createFilter(sales(), null);
      // the group column comes first; tied rows keep the table's order
      assertEquals("region,product,sales|East,,|,A,4|,B,2|East,,6.0|North,,|,B,1|North,,1.0|" +
         "West,,|,A,5|,B,3|West,,8.0|,,15.0", rows(out));
      // Row 1 is East's header row, and only its group column counts as a header cell.
      assertTrue(out.isGroupHeaderRow(1) && out.isGroupHeaderCell(1, 0));
      assertFalse(out.isGroupHeaderCell(1, 1));
      assertTrue(out.isSummaryRow(4) && out.isSummaryRow(12) && out.hasGrandSummary());
      // Row 4 sums East at level 0, and row 12 is the grand total at level -1.
      assertEquals(0, out.getSummaryLevel(4));
      assertEquals(-1, out.getSummaryLevel(12));
      // Row 2, A's 4, maps back to base row 2; the added header row maps to none.
      assertEquals(2, out.getBaseRowIndex(2));
      assertEquals(-1, out.getBaseRowIndex(1));
      assertTrue(out.isSummaryCol(2));
   }

   @Test
   public void topNKeepsTheLargestOrSmallestGroups() {
      GroupAttr attr = byRegion();
      attr.setTopN(1);
      // The sums are West 8, East 6 and North 1; keeping one leaves West, and the grand total
      // covers only the kept groups.
      assertEquals("region,product,sales|West,,|,A,5|,B,3|West,,8.0|,,8.0",
         rows(attr.createFilter(sales(), null)));
      attr.setTopNReverse(true);
      assertEquals("region,product,sales|North,,|,B,1|North,,1.0|,,1.0",
         rows(attr.createFilter(sales(), null)));
   }

   @Test
   public void covarianceSummaryPairsEachValueWithTheSecondColumn() {
      GroupAttr attr = byRegion();
      attr.setFormula(0, "Covariance(sales)");
      // This is the covariance of sales with itself: East's 4 and 2 give mean 3 and (1 + 1) / 2 =
      // 1.0, North's one value gives 0.0, and all five give 10 / 5 = 2.0.
      assertEquals("region,product,sales|East,,|,A,4|,B,2|East,,1.0|North,,|,B,1|North,,0.0|" +
         "West,,|,A,5|,B,3|West,,1.0|,,2.0", rows(attr.createFilter(sales(), null)));
   }

   @Test
   public void inPlaceHeaderShowsTheGroupOnItsFirstRow() {
      GroupAttr attr = byRegion();
      attr.setInPlaceHeader(true);
      attr.setGrandTotal(false);
      GroupFilter out = (GroupFilter) attr.createFilter(sales(), null);
      // There are no header rows: each group's first row carries its value, and with the grand
      // total off nothing follows West.
      assertEquals("region,product,sales|East,A,4|,B,2|East,,6.0|North,B,1|North,,1.0|" +
         "West,A,5|,B,3|West,,8.0", rows(out));
      assertTrue(out.isGroupHeaderCell(1, 0));
      assertFalse(out.isGroupHeaderCell(2, 0));
      // a formatter switches to header rows
      out.setAddGroupHeader(true);
      assertTrue(out.isGroupHeaderRow(1));
   }

   @Test
   public void headersOrGroupValuesHideAndSummariesTakeLabels() {
      GroupAttr attr = byRegion();
      attr.setShowHeader(false);
      attr.setSummaryLabel("Sub");
      attr.setGrandLabel("All");
      // Without header rows the group value repeats on each row, the summary label sits in the
      // next column, and the grand label sits in column 0.
      assertEquals("region,product,sales|East,A,4|East,B,2|East,Sub,6.0|North,B,1|" +
         "North,Sub,1.0|West,A,5|West,B,3|West,Sub,8.0|All,,15.0",
         rows(attr.createFilter(sales(), null)));
      attr.setShowHeader(true);
      attr.setShowGroupCols(false);
      // Hiding group columns blanks the value on detail rows and puts Sub where the summary row
      // would show the region.
      assertEquals("region,product,sales|East,,|,A,4|,B,2|Sub,,6.0|North,,|,B,1|Sub,,1.0|" +
         "West,,|,A,5|,B,3|Sub,,8.0|All,,15.0", rows(attr.createFilter(sales(), null)));
   }

   @Test
   public void topNRanksTheNamedLevelWithinEachOuterGroupAndLevelsSkipSummaries() {
      GroupAttr attr = byRegion();
      attr.addGroupCol(new String[] {"product"});
      attr.setSummarize(new String[] {"product"}, false);
      attr.setTopN(1);
      attr.setTopNGroupCol("product");
      // This keeps the top product per region by sum: East's A at 4 over B at 2, North's B, and
      // West's A at 5 over B at 3. Product rows carry no summary, and the grand total is 4 + 1 + 5
      // = 10.
      assertEquals("region,product,sales|East,,|,A,|,,4|East,,4.0|North,,|,B,|,,1|" +
         "North,,1.0|West,,|,A,|,,5|West,,5.0|,,10.0", rows(attr.createFilter(sales(), null)));
   }

   @Test
   public void nullCellsGroupFirstAndNullValuesAreSkipped() {
      DefaultTableLens lens = table(new Object[][] {{"product", "region", "sales"},
         {"A", "West", 5}, {"B", null, null}, {"C", null, 2}});
      // Null regions sort before West, and their header shows blank; B's null sales is skipped, so
      // the group sums 2 and the grand total is 7.
      assertEquals("region,product,sales|,,|,B,|,C,2|,,2.0|West,,|,A,5|West,,5.0|,,7.0",
         rows(byRegion().createFilter(lens, null)));
   }

   @Test
   public void emptyTableHasItsHeaderAndAZeroGrandTotal() {
      DefaultTableLens lens = table(new Object[][] {{"product", "region", "sales"}});
      // With no data rows, the output is the header and then a grand total of 0.0.
      assertEquals("region,product,sales|,,0.0", rows(byRegion().createFilter(lens, null)));
   }

   @Test(expected = IllegalArgumentException.class)
   public void unknownColumnIsAnError() {
      GroupAttr attr = byRegion();
      attr.addGroupCol(new String[] {"city"});
      // city is not a column of the table, so creating the filter throws.
      attr.createFilter(sales(), null);
   }

   @Test
   public void formulaColumnFromTwoColumnsIsSummarisedByTheGroup() {
      SectionXElement section = new SectionXElement(new StyleSheet());
      section.setTable(table(new Object[][] {{"region", "price", "qty"}, {"East", 2, 3},
         {"West", 5, 1}, {"East", 1, 4}}));
      GroupAttr attr = new GroupAttr();
      // The script sets each row's amount to price times qty, added as column 3: East gets 6 + 4 =
      // 10 and West gets 5; no grand total was asked for.
      attr.addFormulaCol("amount", "this.text = field['price'] * field['qty']");
      attr.addGroupCol(new String[] {"region"});
      attr.addSummaryCol("amount");
      attr.setFormula(0, "Sum");
      section.setFilter(attr);
      assertEquals("region,price,qty,amount|East,,,|,2,3,6.0|,1,4,4.0|East,,,10.0|" +
         "West,,,|,5,1,5.0|West,,,5.0", rows(section.getTable()));
   }

   @Test
   public void failingFormulaGivesNullAndTheLayoutGoesOn() {
      StyleSheet sheet = new StyleSheet();
      TableXElement elem = new TableXElement(sheet, sales());
      GroupAttr attr = byRegion();
      // nosuch is defined nowhere, so the script fails on every row.
      attr.addFormulaCol("bad", "this.text = nosuch.x");
      elem.setFilter(attr);
      sheet.addElement(elem);

      assertTrue(ReportGenerator.generate(sheet).hasMoreElements());
      TableLens out = elem.getTable();
      assertEquals("bad", out.getObject(0, 3));
      // The header keeps the name bad, and data row 2 gets null while generation still produces
      // pages.
      assertNull(out.getObject(2, 3));
   }

   @Test
   public void groupedTableIsLaidOutOnPages() {
      Object[][] rows = new Object[301][];
      rows[0] = new Object[] {"product", "region", "sales"};

      for(int i = 1; i < rows.length; i++) {
         // 300 rows cycle over three regions, a hundred each, enough for more than one page.
         rows[i] = new Object[] {"p" + i, "r" + (i % 3), Integer.valueOf(i)};
      }

      StyleSheet sheet = new StyleSheet();
      TableXElement elem = new TableXElement(sheet, table(rows));
      elem.setFilter(byRegion());
      sheet.addElement(elem);
      int pages = 0, next = 1;

      for(Enumeration e = ReportGenerator.generate(sheet); e.hasMoreElements(); pages++) {
         StylePage page = (StylePage) e.nextElement();

         for(int i = 0; i < page.getPaintableCount(); i++) {
            if(page.getPaintable(i) instanceof TablePaintable) {
               TablePaintable pt = (TablePaintable) page.getPaintable(i);
               // Each page's table region must start where the last one ended, so the regions tile
               // the rows from 1 on with no gap or overlap.
               assertEquals(next, pt.getTableRegion().y);
               next += pt.getTableRegion().height;
            }
         }
      }

      assertTrue(pages > 1);
      // 300 rows, 3 headers, 3 summaries and the grand total
      assertEquals(308, next);
   }

   @Test
   public void sectionBreaksThePageAfterEachGroup() {
      StyleSheet sheet = new StyleSheet();
      SectionBand content = new SectionBand(sheet);
      // The content band prints the sales field, and the header and footer bands are empty.
      content.addText("sales", "", new Rectangle(0, 0, 100, 18));
      SectionXElement section = new SectionXElement(sheet,
         new DefaultSectionLens(new SectionBand(sheet), content, new SectionBand(sheet)));
      section.setTable(sales());
      GroupAttr attr = byRegion();
      attr.setBreakAfter(true);
      section.setFilter(attr);
      sheet.addElement(section);
      StringBuffer buf = new StringBuffer();

      for(Enumeration e = ReportGenerator.generate(sheet); e.hasMoreElements();) {
         // Each text on a page is followed by a comma, and each page ends with a slash.
         buf.append(texts((StylePage) e.nextElement(), ',')).append('/');
      }

      // East, North and West each on a page of its own, with no page after
      assertEquals("4,2,/1,/5,3,/", buf.toString());
   }
}
