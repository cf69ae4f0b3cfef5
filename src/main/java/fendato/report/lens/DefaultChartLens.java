package fendato.report.lens;

import fendato.report.ChartLens;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.Arrays;

/**
 * DefaultChartLens holds chart data and attributes in memory.
 */
public class DefaultChartLens implements ChartLens, Serializable {
   /**
    * Create an empty chart.
    */
   public DefaultChartLens() {
      // Zero datasets of zero points.
      this(0, 0);
   }

   /**
    * Create a chart of a number of datasets of a size. All values are null.
    * @param count the number of datasets.
    * @param size the number of points in each dataset.
    */
   public DefaultChartLens(int count, int size) {
      // Values are stored as data[dataset][point]. A negative count or size throws
      // NegativeArraySizeException.
      data = new Object[count][size];
      dlabels = new Object[count];
      labels = new Object[size];
   }

   /**
    * Get the number of datasets.
    */
   public int getDatasetCount() {
      return data.length;
   }

   /**
    * Set the number of datasets, keeping the values of the datasets kept.
    */
   public void setDatasetCount(int count) {
      resize(count, labels.length);
   }

   /**
    * Get the number of points in each dataset.
    */
   public int getDatasetSize() {
      // Read from the point labels, which resize keeps as long as each dataset. This way the size
      // is still known when there are no datasets.
      return labels.length;
   }

   /**
    * Set the number of points in each dataset, keeping the values kept.
    */
   public void setDatasetSize(int size) {
      resize(data.length, size);
   }

   /**
    * Builds new arrays and copies the overlap. Shrinking drops the tail and growing adds nulls.
    * Going from 3 datasets of 5 points to 2 of 8 keeps datasets 0 and 1, points 0 to 4, with
    * points 5 to 7 null.
    */
   private void resize(int count, int size) {
      Object[][] ndata = new Object[count][size];
      Object[] ndlabels = new Object[count];
      Object[] nlabels = new Object[size];

      for(int i = 0; i < Math.min(count, data.length); i++) {
         System.arraycopy(data[i], 0, ndata[i], 0, Math.min(size, labels.length));
         ndlabels[i] = dlabels[i];
      }

      // The point labels are shared by all datasets, so they are copied once, outside the loop.
      System.arraycopy(labels, 0, nlabels, 0, Math.min(size, labels.length));
      data = ndata;
      dlabels = ndlabels;
      labels = nlabels;
   }

   /**
    * Get a data value.
    */
   public Object getData(int index, int j) {
      return data[index][j];
   }

   /**
    * Set a data value.
    * @param index the dataset index.
    * @param j the point index.
    */
   public void setData(int index, int j, Double val) {
      data[index][j] = val;
   }

   /**
    * Get the label of a dataset.
    */
   public Object getDatasetLabel(int index) {
      return dlabels[index];
   }

   /**
    * Set the label of a dataset.
    */
   public void setDatasetLabel(int index, String label) {
      dlabels[index] = label;
   }

   /**
    * Get the label of a point.
    */
   public Object getLabel(int j) {
      return labels[j];
   }

   /**
    * Set the label of a point.
    */
   public void setLabel(int j, String label) {
      labels[j] = label;
   }

   /**
    * Get the chart style.
    */
   public int getStyle() {
      return style;
   }

   /**
    * Set the chart style.
    */
   public void setStyle(int style) {
      this.style = style;
   }

   /**
    * Get the style of a dataset; the chart style unless one was set.
    */
   public int getStyle(int index) {
      // A 0 entry means unset, so setting a dataset's style to 0 makes it follow the chart style
      // again. An index past the array does the same.
      return (index < styles.length && styles[index] != 0) ? styles[index] : style;
   }

   /**
    * Set the style of a dataset.
    */
   public void setStyle(int index, int style) {
      // Grows only as far as needed. Entries skipped are 0, which is the chart style: setStyle(4,
      // s) on an empty array gives length 5 with entries 0 to 3 at 0.
      if(index >= styles.length) {
         styles = Arrays.copyOf(styles, index + 1);
      }

      styles[index] = style;
   }

   /**
    * Get the color of a dataset: the one set, a gray in black and white
    * mode, or one of the default colors.
    */
   public Object getColor(int index) {
      // A color set for the dataset wins, even in black and white mode.
      if(index < colors.length && colors[index] != null) {
         return colors[index];
      }

      if(bw) {
         return gray(index);
      }

      // The defaults repeat every 12 datasets, so dataset 12 gets the same color as dataset 0.
      return COLORS[index % COLORS.length];
   }

   /**
    * Set the color of a dataset, a Color or an RGB number (from scripts).
    */
   public void setColor(int index, Object color) {
      // Same growth as styles. Skipped entries are null and get the default color.
      if(index >= colors.length) {
         colors = Arrays.copyOf(colors, index + 1);
      }

      // A Number goes through new Color(int), which reads the low 24 bits as RGB and makes the
      // color opaque: 0xFF0000 is red. Any other object is stored as given.
      colors[index] = color instanceof Number ? new Color(((Number) color).intValue()) : color;
   }

   /**
    * Set whether the default colors are grays.
    */
   public void setBlackWhite(Boolean bw) {
      // A null argument throws NullPointerException when unboxed.
      this.bw = bw.booleanValue();
   }

   /**
    * Get the maximum of the value axis.
    */
   public Number getMaximum() {
      return max;
   }

   /**
    * Set the maximum of the value axis, null to compute it.
    */
   public void setMaximum(Double max) {
      this.max = max;
   }

   /**
    * Get the minimum of the value axis.
    */
   public Number getMinimum() {
      return min;
   }

   /**
    * Set the minimum of the value axis, null to compute it.
    */
   public void setMinimum(Double min) {
      this.min = min;
   }

   /**
    * Get the major increment of the value axis.
    */
   public Number getIncrement() {
      return inc;
   }

   /**
    * Set the major increment of the value axis, null to compute it.
    */
   public void setIncrement(Double inc) {
      this.inc = inc;
   }

   /**
    * Get the minor increment of the value axis.
    */
   public Number getMinorIncrement() {
      return minc;
   }

   /**
    * Set the minor increment of the value axis.
    */
   public void setMinorIncrement(Double minc) {
      this.minc = minc;
   }

   /**
    * Get the gap between point groups.
    */
   public int getGap() {
      return gap;
   }

   /**
    * Set the gap between point groups.
    */
   public void setGap(int gap) {
      this.gap = gap;
   }

   /**
    * Get the title of the X axis.
    */
   public String getXTitle() {
      return xtitle;
   }

   /**
    * Set the title of the X axis.
    */
   public void setXTitle(String xtitle) {
      this.xtitle = xtitle;
   }

   /**
    * Get the title of the Y axis.
    */
   public String getYTitle() {
      return ytitle;
   }

   /**
    * Set the title of the Y axis.
    */
   public void setYTitle(String ytitle) {
      this.ytitle = ytitle;
   }

   /**
    * Get the title font.
    */
   public Font getTitleFont() {
      return font;
   }

   /**
    * Set the title font.
    */
   public void setTitleFont(Font font) {
      this.font = font;
   }

   /**
    * Get the grid line style.
    */
   public int getGridStyle() {
      return grid;
   }

   /**
    * Set the grid line style.
    */
   public void setGridStyle(int grid) {
      this.grid = grid;
   }

   /**
    * Get the border line style.
    */
   public int getBorderStyle() {
      return border;
   }

   /**
    * Set the border line style.
    */
   public void setBorderStyle(int border) {
      this.border = border;
   }

   /**
    * Check if the values are printed.
    */
   public boolean isShowValue() {
      return showValue;
   }

   /**
    * Set if the values are printed.
    */
   public void setShowValue(boolean showValue) {
      this.showValue = showValue;
   }

   /**
    * Get the value precision.
    */
   public int getPrecision() {
      return precision;
   }

   /**
    * Set the value precision.
    */
   public void setPrecision(int precision) {
      this.precision = precision;
   }

   /**
    * Get the legend position.
    */
   public int getLegendPosition() {
      return legend;
   }

   /**
    * Set the legend position.
    */
   public void setLegendPosition(int legend) {
      this.legend = legend;
   }

   /**
    * The gray of a dataset in black and white mode.
    */
   static Color gray(int index) {
      // Grays repeat every 4 datasets: indexes 0 to 3 give 40, 90, 140 and 190, and index 4 gives
      // 40 again. A negative index makes v negative, which Color rejects.
      int v = 40 + (index * 50) % 200;
      return new Color(v, v, v);
   }

   /**
    * The default dataset colors.
    */
   static final Color[] COLORS = {
      new Color(0x3366CC), new Color(0xDC3912), new Color(0xFF9900),
      new Color(0x109618), new Color(0x990099), new Color(0x0099C6),
      new Color(0xDD4477), new Color(0x66AA00), new Color(0xB82E2E),
      new Color(0x316395), new Color(0x994499), new Color(0x22AA99)};

   private Object[][] data;
   private Object[] dlabels, labels;
   private int style = CHART_BAR;
   /**
    * Empty until a dataset style is set. It grows on demand.
    */
   private int[] styles = {};
   private Object[] colors = {};
   private boolean bw = false;
   /**
    * Null means the axis value is computed.
    */
   private Double max, min, inc, minc;
   private int gap = 10;
   private String xtitle, ytitle;
   private Font font;
   private int grid = 0;
   private int border = 0;
   private boolean showValue = false;
   private int precision = 2;
   private int legend = 32;
}
