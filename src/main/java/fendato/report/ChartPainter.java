package fendato.report;

import fendato.report.lens.AttributeChartLens;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.Date;
import java.util.Vector;

/**
 * ChartPainter draws a chart lens with the settings of a chart descriptor:
 * bars (side by side, stacked, horizontal), lines, stacked areas and pies,
 * with the value and category axes, their titles, grid lines, the legend
 * and the printed values. Styles drawn with depth (3D) are drawn flat, and
 * the other styles of a lens (stock, radar) as lines. A pie is drawn for
 * each dataset. The secondary and the X value axes, logarithmic scales and
 * label rotations of the descriptor are not drawn.
 * <p>
 * Each paint records the shapes of the data points, for their hyperlinks.
 */
public class ChartPainter implements Painter {
   /**
    * Create a painter of a chart.
    * @param chart the chart data and attributes.
    * @param elem the element whose font and foreground the chart uses
    * where the chart sets none.
    * @param desc the chart descriptor.
    */
   public ChartPainter(ChartLens chart, ReportElement elem, ChartDescriptor desc) {
      this.chart = chart;
      this.elem = elem;
      this.desc = desc;
   }

   /**
    * Get the chart painted.
    */
   public ChartLens getChart() {
      return chart;
   }

   /**
    * Get the chart descriptor.
    */
   public ChartDescriptor getChartDescriptor() {
      return desc;
   }

   /**
    * Get the shapes a data point covered at the last paint: a bar, a pie
    * slice, or the area of a point marker.
    * @param i the dataset index.
    * @param j the point index.
    * @return the shapes, empty if the point was not painted.
    */
   public Shape[] getShapes(int i, int j) {
      // Before the first paint, or for indexes beyond the last paint's sizes, the result is empty.
      // A negative index throws.
      Vector v = (shapes != null && i < shapes.length && j < shapes[i].length) ?
         shapes[i][j] : null;
      Shape[] arr = new Shape[v == null ? 0 : v.size()];

      if(v != null) {
         v.copyInto(arr);
      }

      return arr;
   }

   /**
    * Get the preferred size of a chart, 4 by 3 inches.
    */
   public Dimension getPreferredSize() {
      return new Dimension(288, 216);
   }

   /**
    * A chart paints into any size.
    */
   public boolean isScalable() {
      return true;
   }

   /**
    * Paint the chart.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
      int count = chart.getDatasetCount();
      int size = chart.getDatasetSize();
      // The low byte is the base type with the option bits masked off. CHART_BAR with
      // INVERTED_CHART, 0x101, gives 1.
      int type = chart.getStyle() & 0xFF;
      boolean pie = type == ChartLens.CHART_PIE || type == ChartLens.CHART_PIE3D;

      // The shapes are rebuilt each paint, sized to the current counts, so getShapes answers for
      // the last paint only.
      shapes = new Vector[count][size];

      for(int i = 0; i < count; i++) {
         for(int j = 0; j < size; j++) {
            shapes[i][j] = new Vector();
         }
      }

      font = chart.getTitleFont();
      font = (font == null) ? elem.getFont() : font;
      font = (font == null) ? new Font("SansSerif", Font.PLAIN, 10) : font;
      // The helpers read fm, fg, inv, plot, min and max from fields, so these are set first, and a
      // painter does one paint at a time.
      fm = Common.getFontMetrics(font);
      fg = (elem.getForeground() == null) ? Color.black : elem.getForeground();
      g.setFont(font);
      g.setColor(fg);

      Rectangle area = new Rectangle(x + 2, y + 2, w - 4, h - 4);
      int border = chart.getBorderStyle();

      if(border != 0) {
         // Using w - 1 and h - 1 keeps the right and bottom lines inside the w by h area.
         drawRect(g, new Rectangle(x, y, w - 1, h - 1), border);
         // The border width is rounded up and taken from every side; a 1.5 pixel line takes 2.
         int bw = (int) Math.ceil(Common.getLineWidth(border));
         area.grow(-bw, -bw);
      }

      // The legend is placed before the plot because it takes its room from the area. A pie lists
      // its points, and other charts list their datasets.
      paintLegend(g, area, pie ? size : count, pie);

      if(pie) {
         for(int i = 0; i < count; i++) {
            // Each pie gets an equal share of the width, and the integer remainder is left at the
            // right. 300 pixels and 2 datasets give 150 each.
            int pw = area.width / count;
            paintPie(g, new Rectangle(area.x + i * pw, area.y, pw, area.height), i);
         }
      }
      else {
         paintPlot(g, area, count, size, type);
      }
   }

   /**
    * Draw the legend at its position and take its room from the area.
    */
   private void paintLegend(Graphics g, Rectangle area, int n, boolean pie) {
      int pos = chart.getLegendPosition();

      if(pos == 0 || n == 0) {
         return;
      }

      String[] labels = new String[n];
      int lh = fm.getHeight();
      int lw = 0;

      for(int i = 0; i < n; i++) {
         // For a pie, a descriptor label replaces the point label, and an empty one falls back to
         // it.
         String label = pie ? desc.getLegendLabel(i) : "";
         Object obj = pie ? chart.getLabel(i) : chart.getDatasetLabel(i);
         labels[i] = label.length() > 0 ? label : (obj == null ? "" : obj.toString());
         lw = Math.max(lw, fm.stringWidth(labels[i]));
      }

      // Each row is a square swatch one line high plus the text, so lw 60, lh 12 and 3 entries
      // give a box of 80 by 40.
      Rectangle box = new Rectangle(0, 0, lw + lh + 8, n * lh + 4);

      if(pos == 4) {
         area.height -= box.height + 4;
         box.setLocation(area.x + (area.width - box.width) / 2, area.y + area.height + 4);
      }
      else {
         area.width -= box.width + 4;
         box.setLocation(area.x + area.width + 4,
            (pos == 1) ? area.y : area.y + (area.height - box.height) / 2);
      }

      if(desc.getLegendBorder() != 0) {
         drawRect(g, box, desc.getLegendBorder());
      }

      for(int i = 0; i < n; i++) {
         int ly = box.y + 2 + i * lh;
         g.setColor(getColor(i));
         g.fillRect(box.x + 3, ly + 2, lh - 4, lh - 4);
         g.setColor(fg);
         g.drawString(labels[i], box.x + lh + 4, ly + fm.getAscent());
      }
   }

   /**
    * Draw the pie of a dataset. Only positive values get a slice.
    */
   private void paintPie(Graphics g, Rectangle area, int i) {
      int size = chart.getDatasetSize();
      double total = 0;

      for(int j = 0; j < size; j++) {
         total += Math.max(0, getValue(i, j));
      }

      boolean labels = (chart.getStyle() & ChartLens.NO_LABEL) == 0;
      // Labels reserve two line heights on each side, and without them 2 pixels. For a 200 by 150
      // area with fh 12, d = 150 - 48 = 102.
      int d = Math.min(area.width, area.height) - (labels ? 4 * fm.getHeight() : 4);

      if(total <= 0 || d <= 0) {
         return;
      }

      int cx = area.x + area.width / 2;
      int cy = area.y + area.height / 2;
      // The slices start at the top, and negative extents run them clockwise. Values 1 and 3 give
      // 90 and 270 degrees.
      double start = 90;

      for(int j = 0; j < size; j++) {
         double v = getValue(i, j);

         if(v <= 0) {
            continue;
         }

         double extent = v / total * 360;
         Arc2D arc = new Arc2D.Double(cx - d / 2, cy - d / 2, d, d, start, -extent,
                                      Arc2D.PIE);
         g.setColor(getColor(j));
         fill(g, arc);

         if(desc.getPieBorderLineStyle() != 0) {
            g.setColor(desc.getPieBorderColor());
            draw(g, arc, desc.getPieBorderLineStyle());
         }

         shapes[i][j].addElement(arc);

         if(labels) {
            String text = chart.getLabel(j) == null ? "" : format(chart.getLabel(j),
               desc.getXAxisFormat());

            if(chart.isShowValue()) {
               text += " " + format(chart.getData(i, j), desc.getValueFormat());
            }

            if(desc.isShowPercentage()) {
               // The percentage is rounded to one decimal: 1/3 gives 333 / 10.0 = 33.3.
               text += " " + Math.round(v / total * 1000) / 10.0 + "%";
            }

            // Each label sits 4 pixels past the rim at the slice's middle angle. It is
            // right-aligned on the left half and dropped below the point on the lower half.
            double mid = Math.toRadians(start - extent / 2);
            int lx = cx + (int) (Math.cos(mid) * (d / 2 + 4));
            int ly = cy - (int) (Math.sin(mid) * (d / 2 + 4));
            // The text is trimmed because it starts with a space when the point has no label.
            int tw = fm.stringWidth(text.trim());
            g.setColor(fg);
            g.drawString(text.trim(), Math.cos(mid) < 0 ? lx - tw : lx,
               Math.sin(mid) < 0 ? ly + fm.getAscent() : ly);
         }

         start -= extent;
      }
   }

   /**
    * Draw a chart with a value axis and a category axis.
    */
   private void paintPlot(Graphics g, Rectangle area, int count, int size, int type) {
      boolean stack = type == ChartLens.CHART_STACKBAR ||
         type == ChartLens.CHART_STACKBAR3D || type == ChartLens.CHART_STACKAREA;
      inv = (chart.getStyle() & ChartLens.INVERTED_CHART) != 0;

      // the value range, including 0
      double lo = 0, hi = 0;

      // The range always includes 0. Stacked, a point's positive and negative values are summed
      // apart: 3 and 4 give hi 7, 3 and -2 give hi 3, lo -2. Unstacked, 3 and 4 give hi 4.
      for(int j = 0; j < size; j++) {
         double pos = 0, neg = 0;

         for(int i = 0; i < count; i++) {
            double v = getValue(i, j);

            if(stack) {
               pos += Math.max(v, 0);
               neg += Math.min(v, 0);
            }
            else {
               pos = Math.max(pos, v);
               neg = Math.min(neg, v);
            }
         }

         hi = Math.max(hi, pos);
         lo = Math.min(lo, neg);
      }

      Number nmin = chart.getMinimum(), nmax = chart.getMaximum();
      Number ninc = chart.getIncrement();
      min = (nmin != null) ? nmin.doubleValue() : lo;
      max = (nmax != null) ? nmax.doubleValue() : hi;
      // An empty range, such as all-zero data, becomes min to min + 1, so valuePos never divides
      // by zero.
      max = (max <= min) ? min + 1 : max;
      // The step aims at about five major ticks. A range 0 to 37 gives raw 7.4 and a step of 10.
      double inc = (ninc != null) ? ninc.doubleValue() : niceStep((max - min) / 5);

      // Only computed ends are rounded out to a multiple of the step; a lo of -3 becomes -10 and a
      // hi of 37 becomes 40. Ends the chart sets stay as given.
      if(nmin == null) {
         min = Math.floor(min / inc) * inc;
      }

      if(nmax == null) {
         max = Math.ceil(max / inc) * inc;
      }

      // room for the tick labels and titles
      Format yfmt = desc.getYAxisFormat();
      int tw = 0;

      // The inc / 1000 slack keeps rounding error from dropping the last tick, as when ten steps
      // of 0.1 add up to slightly more than 1.
      for(double v = min; v <= max + inc / 1000; v += inc) {
         tw = Math.max(tw, fm.stringWidth(format(Double.valueOf(v), yfmt)));
      }

      String leftTitle = inv ? chart.getXTitle() : chart.getYTitle();
      String bottomTitle = inv ? chart.getYTitle() : chart.getXTitle();
      int fh = fm.getHeight();
      int left = (leftTitle != null ? fh + 2 : 0);
      int lw = inv ? labelWidth(size) : tw;
      // The top inset of fh / 2 lets the top value label, centered on its tick, fit.
      plot = new Rectangle(area.x + left + lw + 5, area.y + fh / 2,
         0, 0);
      // When inverted, the value labels are centered on ticks running to the right edge, so half
      // the widest one is kept free there.
      plot.width = area.x + area.width - plot.x - (inv ? tw / 2 : 0);
      plot.height = area.y + area.height - (bottomTitle != null ? fh + 2 : 0) - fh - 5 -
         plot.y;
      int bottom = plot.y + plot.height;

      if(plot.width <= 0 || plot.height <= 0) {
         return;
      }

      if(desc.getBackgroundImage() != null) {
         g.drawImage(desc.getBackgroundImage(), plot.x, plot.y, plot.width, plot.height,
                     null);
      }

      g.setColor(fg);

      if(desc.isPlotAreaBorder()) {
         drawRect(g, plot, 1);
      }

      // value ticks, grid lines and labels
      for(double v = min; v <= max + inc / 1000; v += inc) {
         int p = valuePos(v);
         String label = format(Double.valueOf(v), yfmt);

         // v > min skips the grid line that would lie on the axis itself.
         if(chart.getGridStyle() != 0 && v > min) {
            if(inv) {
               Common.drawVLine(g, p, plot.y, bottom, chart.getGridStyle(), 0, 0);
            }
            else {
               Common.drawHLine(g, p, plot.x, plot.x + plot.width, chart.getGridStyle(), 0, 0);
            }
         }

         if(desc.isYAxisTick()) {
            g.drawLine(inv ? p : plot.x - 3, inv ? bottom : p, inv ? p : plot.x,
                       inv ? bottom + 3 : p);
         }

         if(inv) {
            g.drawString(label, p - fm.stringWidth(label) / 2,
               plot.y + plot.height + 4 + fm.getAscent());
         }
         else {
            g.drawString(label, plot.x - 5 - fm.stringWidth(label),
               p + fm.getAscent() / 2);
         }
      }

      // category labels, ticks and grid lines
      double band = (double) (inv ? plot.height : plot.width) / Math.max(size, 1);

      for(int j = 0; j < size; j++) {
         int c = catPos(band * (j + 1));

         // Grid lines go between categories only; the last band ends at the plot edge.
         if(desc.getVerticalGridStyle() != 0 && j < size - 1) {
            if(inv) {
               Common.drawHLine(g, c, plot.x, plot.x + plot.width,
                                desc.getVerticalGridStyle(), 0, 0);
            }
            else {
               Common.drawVLine(g, c, plot.y, bottom, desc.getVerticalGridStyle(), 0, 0);
            }
         }

         if(desc.isXAxisTick()) {
            g.drawLine(inv ? plot.x - 3 : c, inv ? c : bottom, inv ? plot.x : c,
                       inv ? c : bottom + 3);
         }

         String label = format(chart.getLabel(j), desc.getXAxisFormat());
         int mid = catPos(band * (j + 0.5));

         if(inv) {
            g.drawString(label, plot.x - 5 - fm.stringWidth(label),
               mid + fm.getAscent() / 2);
         }
         else {
            g.drawString(label, mid - fm.stringWidth(label) / 2,
               plot.y + plot.height + 4 + fm.getAscent());
         }
      }

      // titles
      if(bottomTitle != null) {
         g.drawString(bottomTitle, plot.x + (plot.width - fm.stringWidth(bottomTitle)) / 2,
            area.y + area.height - fm.getDescent());
      }

      if(leftTitle != null) {
         int ty = plot.y + plot.height / 2;

         if(g instanceof Graphics2D) {
            Graphics2D g2 = (Graphics2D) g.create();
            // The rotation pivots on the title's anchor so the title turns in place. The angle is
            // negated because positive Java2D angles turn clockwise on screen.
            g2.rotate(-Math.toRadians(desc.getYTitleRotation()), area.x + fm.getAscent(), ty);
            g2.drawString(leftTitle, area.x + fm.getAscent() - fm.stringWidth(leftTitle) / 2,
               ty);
            g2.dispose();
         }
         else {
            g.drawString(leftTitle, area.x, ty);
         }
      }

      // the data
      int nbars = 0;

      for(int i = 0; i < count; i++) {
         // Unstacked, every bar dataset gets its own slot in a group; stacked, they all share one
         // slot. Three bar datasets and a line give 3 slots, or 1 when stacked.
         nbars += isBar(i) && (!stack || nbars == 0) ? 1 : 0;
      }

      double[] pos = new double[size], neg = new double[size];
      int bar = 0;

      // Datasets are drawn in index order, so later ones paint over earlier ones. Stacked bars and
      // stacked areas add to the same pos and neg totals, so each stacks on everything drawn
      // before it.
      for(int i = 0; i < count; i++) {
         if(isBar(i)) {
            paintBars(g, i, stack ? 0 : bar++, nbars, band, stack ? pos : null,
               stack ? neg : null);
         }
         else {
            paintLine(g, i, band, stack && isArea(i) ? pos : null);
         }
      }

      // the value axis, and the category axis at 0
      int base = valuePos(Math.max(min, Math.min(0, max)));
      int axis = desc.getAxisLineStyle();
      g.setColor(fg);

      if(inv) {
         Common.drawHLine(g, bottom, plot.x, plot.x + plot.width, axis, 0, 0);
         Common.drawVLine(g, base, plot.y, bottom, axis, 0, 0);
      }
      else {
         Common.drawVLine(g, plot.x, plot.y, bottom, axis, 0, 0);
         Common.drawHLine(g, base, plot.x, plot.x + plot.width, axis, 0, 0);
      }
   }

   /**
    * Draw the bars of a dataset.
    * @param k the slot of the dataset's bar in a group of n bars.
    * @param pos the tops of the stacked positive bars, null if not stacked.
    * @param neg the bottoms of the stacked negative bars.
    */
   private void paintBars(Graphics g, int i, int k, int n, double band,
                          double[] pos, double[] neg) {
      int gap = chart.getGap();
      // The group gap is taken n - 1 times before the rest of the band is split among the n bars.
      // With band 100, chart gap 10, group gap 4 and 3 bars, each bar is (100 - 10 - 8) / 3 =
      // 27.33 pixels.
      double bw = (band - gap - desc.getGroupBarGap() * (n - 1)) / n;
      AttributeChartLens attrs = (chart instanceof AttributeChartLens) ?
         (AttributeChartLens) chart : null;
      // a bar image is stretched over the bar in place of its color
      Image img = (attrs != null) ? attrs.getBarImage(i) : null;

      for(int j = 0; j < chart.getDatasetSize(); j++) {
         if(!(chart.getData(i, j) instanceof Number)) {
            continue;
         }

         double v = getValue(i, j);
         double from = 0;

         if(pos != null) {
            // A positive value stacks up from the positive total and a negative one down from the
            // negative total.
            from = (v >= 0) ? pos[j] : neg[j];

            if(v >= 0) {
               pos[j] += v;
            }
            else {
               neg[j] += v;
            }
         }

         double c0 = band * j + gap / 2.0 + k * (bw + desc.getGroupBarGap());
         // Ends are clamped to the axis range, so a bar past a set minimum or maximum is cut at
         // the plot edge.
         int p0 = valuePos(Math.max(min, Math.min(max, from)));
         int p1 = valuePos(Math.max(min, Math.min(max, from + v)));
         int a = catPos(c0), b = catPos(c0 + bw);
         Rectangle r = inv ? new Rectangle(Math.min(p0, p1), Math.min(a, b),
            Math.abs(p1 - p0), Math.abs(b - a)) :
            new Rectangle(Math.min(a, b), Math.min(p0, p1), Math.abs(b - a),
            Math.abs(p1 - p0));

         // each bar in its own color, as the points of a pie
         g.setColor(getColor(attrs != null && attrs.isBarAsOneDataset() ? j : i));

         if(img != null) {
            g.drawImage(img, r.x, r.y, r.width, r.height, null);
         }
         else {
            g.fillRect(r.x, r.y, r.width, r.height);
         }

         g.setColor(fg);

         if(desc.isBarBorder()) {
            g.drawRect(r.x, r.y, r.width, r.height);
         }

         shapes[i][j].addElement(r);
         paintValue(g, i, j, (a + b) / 2, p1, v < 0);
      }
   }

   /**
    * Draw a dataset as a line through its points, or as an area stacked on
    * the areas before it.
    * @param pos the tops of the areas below, null for a line.
    */
   private void paintLine(Graphics g, int i, double band, double[] pos) {
      int size = chart.getDatasetSize();
      int[] xs = new int[size], ys = new int[size], bases = new int[size];

      for(int j = 0; j < size; j++) {
         double base = (pos == null) ? 0 : pos[j];
         // A stacked area sits on the tops of the areas below, and a missing value counts as 0.
         double v = base + getValue(i, j);
         int c = catPos(band * (j + 0.5));
         int p = valuePos(Math.max(min, Math.min(max, v)));
         int b = valuePos(Math.max(min, Math.min(max, base)));
         xs[j] = inv ? p : c;
         ys[j] = inv ? c : p;
         bases[j] = b;

         if(pos != null) {
            pos[j] = v;
         }
      }

      g.setColor(getColor(i));

      if(pos != null && size > 0) {
         // the area is closed along the tops of the areas below
         Polygon poly = new Polygon(xs, ys, size);

         // Walking the bases backward closes the polygon under the area.
         for(int j = size - 1; j >= 0; j--) {
            poly.addPoint(inv ? bases[j] : xs[j], inv ? ys[j] : bases[j]);
         }

         g.fillPolygon(poly);
      }
      else {
         if(g instanceof Graphics2D) {
            // The dash length in pixels is (style & 0xF0) >> 4, so 0x30 draws 3 pixels and skips
            // 3.
            float w = desc.getLineWidth(i), dash = (desc.getLineStyle(i) & 0xF0) >> 4;
            ((Graphics2D) g).setStroke(dash == 0 ? new BasicStroke(w) : new BasicStroke(
               w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {dash, dash}, 0));
         }

         for(int j = 1; j < size; j++) {
            // A segment needs numbers at both ends, so a missing value breaks the line.
            if(chart.getData(i, j - 1) instanceof Number &&
               chart.getData(i, j) instanceof Number)
            {
               g.drawLine(xs[j - 1], ys[j - 1], xs[j], ys[j]);
            }
         }

         // The stroke is reset so later drawing is at 1 pixel.
         if(g instanceof Graphics2D) {
            ((Graphics2D) g).setStroke(new BasicStroke(1));
         }
      }

      for(int j = 0; j < size; j++) {
         if(chart.getData(i, j) instanceof Number) {
            // The hit area is at least 4 pixels even when the marker is smaller.
            int ps = (int) Math.max(desc.getPointSize(), 4);
            shapes[i][j].addElement(new Rectangle(xs[j] - ps / 2, ys[j] - ps / 2, ps, ps));

            // Stacked areas get no markers.
            if(pos == null) {
               paintPoint(g, i, xs[j], ys[j]);
            }

            paintValue(g, i, j, inv ? ys[j] : xs[j], inv ? xs[j] : ys[j],
                       getValue(i, j) < 0);
         }
      }
   }

   /**
    * Draw the marker of a point in its dataset's point style.
    */
   private void paintPoint(Graphics g, int i, int x, int y) {
      int ps = (int) desc.getPointSize();
      int style = desc.getPointStyle(i);
      g.setColor(getColor(i));

      if(style == 1) {
         g.fillRect(x - ps / 2, y - ps / 2, ps, ps);
      }
      else if(style == 2) {
         g.fillOval(x - ps / 2, y - ps / 2, ps, ps);
      }
      else if(style != 0) {
         g.drawRect(x - ps / 2, y - ps / 2, ps, ps);
      }

      g.setColor(fg);
   }

   /**
    * Print a value by its point when the chart shows values: above (right
    * of) a positive value, below (left of) a negative one.
    */
   private void paintValue(Graphics g, int i, int j, int c, int p, boolean negative) {
      if(!chart.isShowValue()) {
         return;
      }

      String text = format(chart.getData(i, j), desc.getValueFormat());
      int off = desc.getValueLabelOffset();
      int tw = fm.stringWidth(text);
      g.setColor(fg);

      if(inv) {
         g.drawString(text, negative ? p - off - tw : p + off, c + fm.getAscent() / 2);
      }
      else {
         g.drawString(text, c - tw / 2, negative ? p + off + fm.getAscent() : p - off);
      }
   }

   /**
    * Get the widest category label.
    */
   private int labelWidth(int size) {
      int lw = 0;

      for(int j = 0; j < size; j++) {
         lw = Math.max(lw, fm.stringWidth(format(chart.getLabel(j), desc.getXAxisFormat())));
      }

      return lw;
   }

   /**
    * Get the position of a value on the value axis.
    */
   private int valuePos(double v) {
      // This is the fraction of the way from min to max. With min 0, max 40, v 10, plot.y 20 and
      // height 200, the result is 20 + 200 - 50 = 170, since screen y grows downward.
      double r = (v - min) / (max - min);
      return inv ? plot.x + (int) Math.round(r * plot.width) :
         plot.y + plot.height - (int) Math.round(r * plot.height);
   }

   /**
    * Get the position of a distance along the category axis: from the left,
    * or from the top when inverted.
    */
   private int catPos(double d) {
      return (inv ? plot.y : plot.x) + (int) Math.round(d);
   }

   /**
    * Check if a dataset is drawn as bars.
    */
   private boolean isBar(int i) {
      int t = chart.getStyle(i) & 0xFF;
      return t == ChartLens.CHART_BAR || t == ChartLens.CHART_STACKBAR ||
         t == ChartLens.CHART_BAR3D || t == ChartLens.CHART_STACKBAR3D ||
         t == ChartLens.CHART_BAR3D3D;
   }

   /**
    * Check if a dataset is drawn as a stacked area.
    */
   private boolean isArea(int i) {
      return (chart.getStyle(i) & 0xFF) == ChartLens.CHART_STACKAREA;
   }

   /**
    * Get a data value as a double, 0 when it is not a number.
    */
   private double getValue(int i, int j) {
      Object v = chart.getData(i, j);
      return (v instanceof Number) ? ((Number) v).doubleValue() : 0;
   }

   /**
    * Get the color of a dataset (a slice of a pie); gray when the lens
    * gives no Color.
    */
   private Color getColor(int i) {
      Object c = chart.getColor(i);
      return (c instanceof Color) ? (Color) c : Color.gray;
   }

   /**
    * Format a label or value: with the format when it takes the value (a
    * number or a date), numbers with the chart precision otherwise.
    */
   private String format(Object val, Format fmt) {
      if(val == null) {
         return "";
      }
      else if(fmt != null && (val instanceof Number || val instanceof Date)) {
         return fmt.format(val);
      }
      else if(val instanceof Number) {
         // Numbers without a format are grouped, with up to getPrecision fraction digits. With
         // precision 2, 1234.5 gives "1,234.5".
         DecimalFormat dfmt = new DecimalFormat("#,##0");
         dfmt.setMaximumFractionDigits(chart.getPrecision());
         return dfmt.format(val);
      }

      return val.toString();
   }

   /**
    * Get a round step (1, 2 or 5 times a power of ten) of at least a size.
    */
   private static double niceStep(double raw) {
      // 1, 2, 5 or 10 times the power of ten at or below raw. 7.4 gives 10, 0.3 gives 0.5, and 120
      // gives 200.
      double mag = Math.pow(10, Math.floor(Math.log10(raw)));
      double r = raw / mag;
      return mag * (r <= 1 ? 1 : r <= 2 ? 2 : r <= 5 ? 5 : 10);
   }

   private void drawRect(Graphics g, Rectangle r, int style) {
      Common.drawHLine(g, r.y, r.x, r.x + r.width, style, 0, 0);
      Common.drawHLine(g, r.y + r.height, r.x, r.x + r.width, style, 0, 0);
      Common.drawVLine(g, r.x, r.y, r.y + r.height, style, 0, 0);
      Common.drawVLine(g, r.x + r.width, r.y, r.y + r.height, style, 0, 0);
   }

   private static void fill(Graphics g, Shape shape) {
      // On a plain Graphics nothing is filled or outlined, so pie slices are recorded but not
      // drawn.
      if(g instanceof Graphics2D) {
         ((Graphics2D) g).fill(shape);
      }
   }

   private static void draw(Graphics g, Shape shape, int style) {
      if(g instanceof Graphics2D) {
         ((Graphics2D) g).setStroke(new BasicStroke(Common.getLineWidth(style)));
         ((Graphics2D) g).draw(shape);
         ((Graphics2D) g).setStroke(new BasicStroke(1));
      }
   }

   private ChartLens chart;
   private ReportElement elem;
   private ChartDescriptor desc;
   private transient Vector[][] shapes; // the shapes of each point at the last paint
   // state of a paint
   private transient Font font;
   private transient FontMetrics fm;
   private transient Color fg;
   private transient boolean inv;
   private transient Rectangle plot;
   private transient double min, max;
}
