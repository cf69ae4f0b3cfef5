/*
 * Tests RunningTotal and RunningTotalAttr, which fold one column of a table row by row into a
 * value. The cases cover sums that skip null values, totals that reset when a column's value
 * changes, and values shown only on change. They also cover formulas named by command strings and
 * totals bound to a section element's text boxes during layout. The values helper drives a total
 * directly over the data rows and records its value after each one.
 */
package fendato.report;

import static fendato.report.ReportTestUtil.firstPage;
import static fendato.report.ReportTestUtil.texts;
import static org.junit.Assert.*;

import fendato.report.filter.SumFormula;
import fendato.report.internal.GroupAttr;
import fendato.report.internal.ReportGenerator;
import fendato.report.internal.RunningTotalAttr;
import fendato.report.internal.SectionXElement;
import fendato.report.lens.DefaultSectionLens;
import fendato.report.lens.DefaultTableLens;

import java.awt.Rectangle;
import java.util.Enumeration;

import org.junit.Test;

public class RunningTotalTest {
   // region, qty, price
   private static DefaultTableLens table() {
      // A header row and five data rows; West's second row has a null qty.
      return ReportTestUtil.table(new Object[][] {{"region", "qty", "price"}, {"East", 1, 2},
         {"East", 3, 6}, {"West", 5, 1}, {"West", null, 4}, {"West", 7, 3}});
   }

   // the value after each data row
   private static String values(RunningTotal total, TableLens table) {
      StringBuffer buf = new StringBuffer();

      // Row 0 is the header, so evaluation starts at 1 and runs while the table reports more rows.
      for(int r = 1; table.moreRows(r); r++) {
         total.evaluate(table, r);
         buf.append(r > 1 ? "," : "").append(total.getValue());
      }

      return buf.toString();
   }

   private static RunningTotal sum() {
      RunningTotal total = new RunningTotal();
      // The column is named in upper case while the header says "qty"; the sums asserted below
      // show it is still matched.
      total.setSummaryColumn("QTY");
      total.setSummaryFormula(new SumFormula());
      return total;
   }

   @Test
   public void runningSumSkipsNullAndResetsWhenTheGroupChanges() {
      RunningTotal total = sum();
      // Running sum 1, 1 + 3 = 4, 4 + 5 = 9, the null row leaves 9, then 9 + 7 = 16.
      assertEquals("1.0,4.0,9.0,9.0,16.0", values(total, table()));
      total.reset();
      // After reset, the sum restarts when region changes: East 1, 4, then West 5, 5 (null), 12.
      total.setResetOnChange("region");
      assertEquals("1.0,4.0,5.0,5.0,12.0", values(total, table()));
   }

   @Test
   public void evaluateOnChangeShowsTheValueOnlyWhenTheColumnChanges() {
      RunningTotal total = sum();
      total.setEvaluateOnChange("region");
      // The sum keeps adding every row, but the shown value refreshes only on rows where region
      // changes: row 1 shows 1, row 3 shows 1 + 3 + 5 = 9, and 9 stays to the end.
      assertEquals("1.0,1.0,9.0,9.0,9.0", values(total, table()));
   }

   @Test
   public void summaryCommandNamesTheFormulaAndItsSecondColumn() {
      RunningTotalAttr total = new RunningTotalAttr();
      total.setSummaryColumn("qty");
      total.setSummaryCommand("Count");
      // Count counts every data row, the null qty row included.
      assertEquals("1,2,3,4,5", values(total, table()));
      total.reset();
      // Covariance of qty and price over rows 1 and 2: means 2 and 4, deviations (-1, -2) and (1,
      // 2), products 2 + 2 = 4, divided by 2 rows gives 2.0.
      total.setSummaryCommand("Covariance(price)");
      TableLens table = table();
      total.evaluate(table, 1);
      total.evaluate(table, 2);
      assertEquals(2.0, total.getValue());
   }

   @Test
   public void sectionTextsShowTotalsResetOnGroupChangeAndOnEachPage() {
      // A header row and 60 data rows; rows 1 and 2 are East, the rest West, and qty equals the
      // row number.
      DefaultTableLens lens = new DefaultTableLens(61, 2);
      lens.setHeaderRowCount(1);
      lens.setObject(0, 0, "region");
      lens.setObject(0, 1, "qty");

      for(int r = 1; r <= 60; r++) {
         lens.setObject(r, 0, r <= 2 ? "East" : "West");
         lens.setObject(r, 1, Integer.valueOf(r));
      }

      StyleSheet sheet = new StyleSheet();
      SectionBand content = new SectionBand(sheet);
      // 0.25 inch gives 18 points a row, so the 60 rows need more than one page of 648 points.
      content.setHeight(0.25f);
      content.addText("region", "", new Rectangle(0, 0, 100, 18));
      // The runningTotal property names the total whose value this box shows; the totals named
      // "sum" and "count" are registered below.
      content.getElement(content.addText(null, "", new Rectangle(100, 0, 100, 18)))
         .setProperty("runningTotal", "sum");
      content.getElement(content.addText(null, "", new Rectangle(200, 0, 100, 18)))
         .setProperty("runningTotal", "count");
      SectionXElement elem = new SectionXElement(sheet,
         new DefaultSectionLens(new SectionBand(sheet), content, new SectionBand(sheet)));
      elem.setTable(lens);
      sheet.addElement(elem);
      String[] names = {"sum", "count"}, cmds = {"Sum", "Count"};
      // The sum resets when region changes, and the count resets at each page break.
      String[] resets = {"region", RunningTotal.ON_PAGEBREAK};

      for(int i = 0; i < 2; i++) {
         RunningTotalAttr total = new RunningTotalAttr();
         total.setName(names[i]);
         // The total is bound to the section through the element's ID.
         total.setDataElement(elem.getID());
         total.setSummaryColumn("qty");
         total.setSummaryCommand(cmds[i]);
         total.setResetOnChange(resets[i]);
         sheet.addRunningTotal(total);
      }

      Enumeration pages = ReportGenerator.generate(sheet);
      assertTrue(texts((StylePage) pages.nextElement(), ',').startsWith(
         "East,1.0,1,East,3.0,2,West,3.0,3,West,7.0,4,"));
      String page2 = texts((StylePage) pages.nextElement(), ',');
      // On page 2 the count starts again at 1, while the sum carries on with values the pattern
      // does not fix.
      assertTrue(page2, page2.matches("West,[0-9.]+,1,West,[0-9.]+,2,.*"));
   }

   @Test
   public void sectionOfAGroupedTableResetsTotalsWhenItsGroupChanges() {
      StyleSheet sheet = new StyleSheet();
      SectionBand content = new SectionBand(sheet);
      content.getElement(content.addText(null, "", new Rectangle(0, 0, 100, 18)))
         .setProperty("runningTotal", "sum");
      SectionXElement elem = new SectionXElement(sheet,
         new DefaultSectionLens(new SectionBand(sheet), content, new SectionBand(sheet)));
      elem.setTable(table());
      GroupAttr group = new GroupAttr();
      group.addGroupCol(new String[] {"region"});
      // Grouping by region with no summary columns; the data rows print no region.
      elem.setFilter(group);
      sheet.addElement(elem);
      RunningTotalAttr total = new RunningTotalAttr();
      total.setName("sum");
      total.setDataElement(elem.getID());
      total.setSummaryColumn("qty");
      total.setResetOnChange("region");
      // With the reset on region, the totals match the direct run: East 1, 4, then West 5, 5, 12.
      sheet.addRunningTotal(total);

      // the data rows of the grouped table show no region
      assertEquals("1.0,4.0,5.0,5.0,12.0,", texts(firstPage(sheet), ','));
   }

   /**
    * A summary column that the table does not have makes the first evaluate throw.
    */
   @Test(expected = RuntimeException.class)
   public void missingSummaryColumnIsAnError() {
      RunningTotal total = sum();
      total.setSummaryColumn("cost");
      total.evaluate(table(), 1);
   }
}
