/*
 * Builds crosstabs of sales by region and product and checks them as rows joined by
 * GroupAttrTest.rows. The tests also cover header counts, header backgrounds, clone independence,
 * empty input, where totals go, blank filling, repeated labels and a two-column formula.
 */
package fendato.report.internal;

import static org.junit.Assert.*;

import fendato.report.ReportTestUtil;
import fendato.report.TableLens;
import fendato.report.lens.DefaultTableLens;

import java.awt.Color;

import org.junit.Test;

public class CrosstabAttrTest {
   // product, region, sales
   private static DefaultTableLens sales() {
      return ReportTestUtil.table(new Object[][] {{"product", "region", "sales"},
         {"A", "West", 5}, {"A", "East", 4}, {"B", "West", 3}, {"B", "East", 2},
         {"B", "North", 1}});
   }

   private static CrosstabAttr regionByProduct() {
      CrosstabAttr attr = new CrosstabAttr();
      attr.addRowHeader("region");
      attr.addColHeader("product");
      attr.setSummaryCol("sales");
      attr.setFormula("Sum");
      return attr;
   }

   @Test
   public void crosstabHasRowAndColumnHeadersAndTotals() {
      CrosstabAttr attr = regionByProduct();
      attr.setRowBackground("region", Color.red);
      attr.setColBackground("", Color.blue);
      TableLens out = attr.createFilter(sales(), null);
      // Regions come sorted, and North has no A sale, so that cell is empty; A totals 9, B totals
      // 6, and everything totals 15.
      assertEquals("region,A,B,Total|East,4.0,2.0,6.0|North,,1.0,1.0|West,5.0,3.0,8.0|" +
         "Total,9.0,6.0,15.0", GroupAttrTest.rows(out));
      assertEquals(1, out.getHeaderRowCount());
      assertEquals(1, out.getHeaderColCount());
      assertEquals(Color.red, out.getBackground(1, 0));
      // The blue set under the empty name shows in the total column, column 3, and not in B's
      // column 2.
      assertEquals(Color.blue, out.getBackground(2, 3));
      assertNull(out.getBackground(2, 2));
   }

   @Test
   public void cloneHasItsOwnHeaderStyles() {
      CrosstabAttr attr = regionByProduct();
      attr.setRowBackground("region", Color.red);
      ((CrosstabAttr) attr.clone()).setRowBackground("region", Color.green);
      assertEquals(Color.red, attr.createFilter(sales(), null).getBackground(1, 0));
   }

   @Test
   public void tableWithoutColumnsMakesAnEmptyCrosstab() {
      // as before the data is loaded
      assertFalse(regionByProduct().createFilter(new DefaultTableLens(), null).moreRows(0));
   }

   @Test
   public void totalsMoveOrAreSuppressedAndBlanksFillWithZero() {
      CrosstabAttr attr = regionByProduct();
      attr.setRowOrder(2);
      attr.setRowTotalOnTop(true);
      attr.setSuppressColumnGrandTotal(true);
      attr.setFillBlankWithZero(true);
      // Row order 2 lists the regions West, North, East; the total row comes first, the total
      // column is gone, and North's missing A shows 0.
      assertEquals("region,A,B|Total,9.0,6.0|West,5.0,3.0|North,0,1.0|East,4.0,2.0",
         GroupAttrTest.rows(attr.createFilter(sales(), null)));
   }

   @Test
   public void repeatedRowLabelsAreBlankUnlessRepeated() {
      CrosstabAttr attr = new CrosstabAttr();
      attr.addRowHeader("region");
      attr.addRowHeader("product");
      attr.setSummaryCol("sales");
      // Without a column header, the single summary column is headed sales, and a region's label
      // is blank on its second row until setRepeatRowLabels.
      assertEquals("region,product,sales|East,A,4.0|,B,2.0|North,B,1.0|West,A,5.0|,B,3.0|" +
         "Total,,15.0", GroupAttrTest.rows(attr.createFilter(sales(), null)));
      attr.setRepeatRowLabels(true);
      assertEquals("region,product,sales|East,A,4.0|East,B,2.0|North,B,1.0|West,A,5.0|" +
         "West,B,3.0|Total,,15.0", GroupAttrTest.rows(attr.createFilter(sales(), null)));
      // a two-column formula gets each value paired with its second column
      attr.setFormula("Covariance(sales)");
      // Paired with itself, sales gives the variance of 5, 4, 3, 2, 1: mean 3, squared distances
      // 10, divided by 5 is 2.0 in the total row 6.
      assertEquals(2.0, ((Number) attr.createFilter(sales(), null).getObject(6, 2)).doubleValue(), 0);
   }
}
