/*
 * Checks ChartPainter by painting DefaultChartLens data onto an in-memory image and then reading
 * the shapes the painter returns from getShapes, comparing their geometry with the data and with
 * the painted pixels.
 */
package fendato.report;

import fendato.report.lens.DefaultChartLens;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;

import org.junit.Test;

import static org.junit.Assert.*;

public class ChartPainterTest {
   // an element with no font or colors of its own
   static final ReportElement ELEM = (ReportElement) Proxy.newProxyInstance(
      ReportElement.class.getClassLoader(), new Class[] {ReportElement.class},
      (p, m, args) -> null);

   /**
    * Paints over the whole image from its origin and returns the painter, since getShapes is only
    * meaningful after paint has run.
    */
   static ChartPainter paint(ChartLens chart, BufferedImage img) {
      ChartPainter painter = new ChartPainter(chart, ELEM, new ChartDescriptor());
      Graphics g = img.getGraphics();
      painter.paint(g, 0, 0, img.getWidth(), img.getHeight());
      g.dispose();
      return painter;
   }

   /**
    * One dataset with a point per value, labelled P0, P1 and so on, coloured red so painted pixels
    * can be matched.
    */
   static DefaultChartLens bars(double... vals) {
      DefaultChartLens chart = new DefaultChartLens(1, vals.length);

      for(int j = 0; j < vals.length; j++) {
         chart.setData(0, j, vals[j]);
         chart.setLabel(j, "P" + j);
      }

      chart.setColor(0, Color.red);
      return chart;
   }

   @Test
   public void barHeightsFollowTheDataAndShapesAreThePaintedBars() {
      BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
      ChartPainter painter = paint(bars(10, 20), img);
      Rectangle b0 = (Rectangle) painter.getShapes(0, 0)[0];
      Rectangle b1 = (Rectangle) painter.getShapes(0, 1)[0];

      // 20 is twice 10; the tolerance of 1 allows for rounding to whole pixels.
      assertEquals(2 * b0.height, b1.height, 1);
      assertEquals(b0.y + b0.height, b1.y + b1.height);
      assertEquals(Color.red.getRGB(), img.getRGB((int) b1.getCenterX(), (int) b1.getCenterY()));
   }

   @Test
   public void negativeValueHangsBelowTheZeroLine() {
      ChartPainter painter = paint(bars(10, -5), new BufferedImage(300, 200,
         BufferedImage.TYPE_INT_RGB));
      Rectangle pos = (Rectangle) painter.getShapes(0, 0)[0];
      Rectangle neg = (Rectangle) painter.getShapes(0, 1)[0];

      // The negative bar starts at the zero line, where the positive bar ends.
      assertEquals(pos.y + pos.height, neg.y);
      // -5 against 10 gives half the height.
      assertEquals(pos.height, 2 * neg.height, 1);
   }

   @Test
   public void pieSliceAnglesFollowTheData() {
      DefaultChartLens chart = bars(1, 3);
      chart.setStyle(ChartLens.CHART_PIE);
      ChartPainter painter = paint(chart, new BufferedImage(300, 200,
         BufferedImage.TYPE_INT_RGB));
      java.awt.geom.Arc2D slice = (java.awt.geom.Arc2D) painter.getShapes(0, 1)[0];

      // Values 1 and 3 total 4, so the second slice spans 3/4 of 360, that is 270 degrees, with a
      // negative extent for clockwise drawing.
      assertEquals(-270, slice.getAngleExtent(), 0.001);
   }

   @Test
   public void emptyChartPaintsWithNoShapes() {
      ChartPainter painter = paint(new DefaultChartLens(), new BufferedImage(300, 200,
         BufferedImage.TYPE_INT_RGB));

      // With no data, painting completes and point (0, 0) gets no shapes.
      assertEquals(0, painter.getShapes(0, 0).length);
   }
}
