package fendato.report.io.excel;

import fendato.report.ChartPainter;
import fendato.report.Common;
import fendato.report.ReportElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Places a chart on the sheet as the picture its painter draws.
 */
public class ChartBiffElement {
   /**
    * Create the picture object of a chart, drawn at the painter's preferred
    * size on the element's background (white if none).
    */
   public static OBJBiffElement createChartBiffElement(ReportElement elem,
                                                       ChartPainter painter) {
      Dimension d = painter.getPreferredSize();
      Image img = Common.createImage(d.width, d.height);
      Graphics g = img.getGraphics();
      Color bg = elem == null ? null : elem.getBackground();
      // Filled first so that areas the painter leaves untouched show the background, not the
      // image's initial pixels.
      g.setColor(bg == null ? Color.white : bg);
      g.fillRect(0, 0, d.width, d.height);
      g.setColor(Color.black);
      painter.paint(g, 0, 0, d.width, d.height);
      g.dispose();
      // The result is a picture; in BIFF8 it joins the workbook's pictures as soon as it is
      // created.
      return ImdataBiffElement.createImdataBiffElement(img);
   }
}
