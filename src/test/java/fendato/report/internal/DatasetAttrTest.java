/*
 * Checks dataset attributes that turn a table into grouped chart data: summaries per group,
 * row-major splitting by a label column, top N, formula arguments, ungrouped rows, errors and an
 * empty table. Each test builds a fresh table and reads either the filtered lens or the chart.
 */
package fendato.report.internal;

import static org.junit.Assert.*;

import fendato.report.ChartLens;
import fendato.report.ReportTestUtil;
import fendato.report.StyleSheet;
import fendato.report.TableLens;
import fendato.report.lens.DefaultTableLens;

import org.junit.Test;

public class DatasetAttrTest {
   // region, product, sales
   private static DefaultTableLens table() {
      return ReportTestUtil.table(new Object[][] {{"region", "product", "sales"},
         {"West", "A", 5}, {"East", "A", 2}, {"West", "B", 3}, {"East", "A", 4},
         {"North", "B", 1}});
   }

   /**
    * Adds one sales summary per formula, formula i at index i, so the datasets follow the order of
    * the arguments.
    */
   private static DatasetAttr byRegion(String... formulas) {
      DatasetAttr attr = new DatasetAttr();
      attr.addGroupCol(new String[] {"region"});

      for(int i = 0; i < formulas.length; i++) {
         attr.addSummaryCol("sales");
         attr.setFormula(i, formulas[i]);
      }

      return attr;
   }

   @Test
   public void chartTakesGroupedSummariesFromTable() {
      ChartXElement chart = new ChartXElement(new StyleSheet());
      chart.setFilter(byRegion("Sum", "Count"));
      chart.setTable(table());
      ChartLens lens = chart.getChart();

      assertEquals(2, lens.getDatasetCount());
      assertEquals(3, lens.getDatasetSize());
      assertEquals("East", lens.getLabel(0));
      assertEquals("West", lens.getLabel(2));
      // West sums 5 + 3 = 8 in the Sum dataset, and East's two rows give the Count dataset's 2.
      assertEquals(8.0, ((Number) lens.getData(0, 2)).doubleValue(), 0);
      assertEquals(2, ((Number) lens.getData(1, 0)).intValue());
   }

   @Test
   public void rowMajorSplitsDatasetsByLabelColumn() {
      DatasetAttr attr = new DatasetAttr();
      attr.setRowMajor(true);
      attr.setLabelColumn("region");
      // Products A and B become the data columns, and the regions become the rows.
      attr.setDatasetLabelColumn("product");
      attr.setSummaryColumn("sales");
      attr.setSorted(true);
      TableLens out = attr.createFilter(table(), null);

      assertEquals("A", out.getObject(0, 1));
      assertEquals("B", out.getObject(0, 2));
      assertEquals("West", out.getObject(1, 0));
      // East's A sums 2 + 4 = 6.0, and East has no B, so that cell is null.
      assertEquals(6.0, out.getObject(2, 1));
      assertNull(out.getObject(2, 2));
   }

   @Test
   public void topNKeepsLargestOrSmallest() {
      DatasetAttr attr = byRegion("Sum");
      // The sums are West 8, East 6 and North 1; keeping two leaves those two under the header,
      // three rows in all.
      attr.setTopN(2);
      TableLens out = attr.createFilter(table(), null);
      assertEquals(3, out.getRowCount());
      assertEquals("West", out.getObject(1, 0));
      assertEquals("East", out.getObject(2, 0));

      // Reversed, the smallest sum comes first, North's 1.
      attr.setTopNReverse(true);
      out = attr.createFilter(table(), null);
      assertEquals("North", out.getObject(1, 0));
   }

   @Test
   public void formulaArgumentAndUnsummarisedGroup() {
      DatasetAttr attr = byRegion("NthLargest(2)");
      // With region not summarised, each of the five rows stays, plus the header; each row is
      // summarised alone, and one value has no second largest.
      attr.setSummarize(new String[] {"region"}, false);
      attr.setSorted(true);
      TableLens out = attr.createFilter(table(), null);
      assertEquals(6, out.getRowCount());
      assertNull(out.getObject(1, 1));

      out = byRegion("NthLargest(2)").createFilter(table(), null);
      // Grouped, East holds 2 and 4, and its second largest is 2.
      assertEquals(2, out.getObject(1, 1));
   }

   @Test
   public void unknownFormulaOrColumnFails() {
      // Total is not a formula name here, and cost is not a column of the table; both must throw
      // IllegalArgumentException.
      for(DatasetAttr attr : new DatasetAttr[] {byRegion("Total"), byRegion("Covariance(cost)")}) {
         try {
            attr.createFilter(table(), null);
            fail();
         }
         catch(IllegalArgumentException ex) {
         }
      }
   }

   @Test
   public void emptyTableGivesNoPoints() {
      DefaultTableLens empty = table();
      // Only the header row is left, and the result keeps a header row with sales in column 1.
      empty.setRowCount(1);
      TableLens out = byRegion("Sum").createFilter(empty, null);
      assertEquals(1, out.getRowCount());
      assertEquals("sales", out.getObject(0, 1));
   }
}
