/*
 * Checks two chart lenses. TableChartLens reads a table's first row as dataset labels, its first
 * column as point labels and its other columns as data. AttributeChartLens settings override the
 * chart it wraps, and each of its clones keeps its own.
 */
package fendato.report.lens;

import fendato.report.ReportTestUtil;

import java.awt.Color;
import java.text.DecimalFormat;

import org.junit.Test;

import static org.junit.Assert.*;

public class ChartLensTest {
   @Test
   public void tableChartTakesLabelsFromFirstColumnAndDatasetsFromTheOthers() {
      // The rows after the header are points 2001 and 2002, and North and South are datasets 0 and
      // 1.
      TableChartLens chart = new TableChartLens(ReportTestUtil.table(new Object[][] {
         {"Year", "North", "South"}, {2001, 5, "7.5"}, {2002, 6, "n/a"}}));
      chart.setLabelFormat(new DecimalFormat("'Y'0"));

      assertEquals(2, chart.getDatasetCount());
      assertEquals(2, chart.getDatasetSize());
      assertEquals("South", chart.getDatasetLabel(1));
      // The label format turns 2002 into Y2002, while getLabelObject keeps the raw value.
      assertEquals("Y2002", chart.getLabel(1));
      assertEquals(2002, chart.getLabelObject(1));
      // The text 7.5 for South in 2001 is read as a number, and n/a for 2002 gives null.
      assertEquals(7.5, chart.getData(1, 0));
      assertNull(chart.getData(1, 1));
   }

   @Test
   public void attributesOverrideTheWrappedChartAndClonesKeepTheirOwn() throws Exception {
      DefaultChartLens base = new DefaultChartLens(2, 1);
      base.setYTitle("base");
      base.setStyle(2);
      // Point 1's style of 6 is set on the base; attr reports it until its own setStyle(1) call
      // replaces it.
      base.setStyle(1, 6);
      AttributeChartLens attr = new AttributeChartLens(base);

      assertEquals("base", attr.getYTitle());
      assertEquals(6, attr.getStyle(1));
      attr.setStyle(1);
      assertEquals(1, attr.getStyle(1));

      // Changing the clone's colour leaves the original's colour as it was.
      AttributeChartLens copy = (AttributeChartLens) attr.clone();
      copy.setColor(0, Color.green);
      assertNotEquals(Color.green, attr.getColor(0));
      assertEquals(Color.green, copy.getColor(0));
   }
}
