package fendato.report.lens;

import fendato.report.ChartLens;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

/**
 * AttributeChartLens wraps a chart and overrides its attributes. An
 * attribute that was not set here (or was set to null) is read from the
 * wrapped chart; the data always comes from the wrapped chart.
 */
public class AttributeChartLens implements ChartLens, Cloneable {
   /**
    * Wrap a chart.
    */
   public AttributeChartLens(ChartLens chart) {
      this.chart = chart;
   }

   /**
    * Get the wrapped chart.
    */
   public ChartLens getChart() {
      return chart;
   }

   /**
    * Set the wrapped chart. The attributes set here are kept.
    */
   public void setChart(ChartLens chart) {
      this.chart = chart;
   }

   /**
    * Get the chart style.
    */
   public int getStyle() {
      return style != null ? style.intValue() : chart.getStyle();
   }

   /**
    * Set the chart style.
    */
   public void setStyle(int style) {
      this.style = Integer.valueOf(style);
   }

   /**
    * Get the style of a dataset; the chart style set here applies to every
    * dataset that has no style of its own here.
    */
   public int getStyle(int index) {
      Integer s = (Integer) styles.get(Integer.valueOf(index));

      if(s != null) {
         return s.intValue();
      }

      return style != null ? style.intValue() : chart.getStyle(index);
   }

   /**
    * Set the style of a dataset.
    */
   public void setStyle(int index, int style) {
      styles.put(Integer.valueOf(index), Integer.valueOf(style));
   }

   /**
    * Get the color of a dataset: the one set here, a gray in black and
    * white mode, or the wrapped chart's color.
    */
   public Object getColor(int index) {
      Object c = colors.get(Integer.valueOf(index));

      if(c != null) {
         return c;
      }

      if(isBlackWhite()) {
         int v = 40 + (index * 50) % 200;
         return new Color(v, v, v);
      }

      return chart.getColor(index);
   }

   /**
    * Set the color of a dataset.
    */
   public void setColor(int index, Color color) {
      colors.put(Integer.valueOf(index), color);
   }

   /**
    * Check if the colors not set here are grays.
    */
   public boolean isBlackWhite() {
      return bw != null && bw.booleanValue();
   }

   /**
    * Set whether the colors not set here are grays.
    */
   public void setBlackWhite(Boolean bw) {
      this.bw = bw;
   }

   /**
    * Get the maximum: the one set here, else the wrapped chart's.
    */
   public Number getMaximum() {
      return max != null ? max : chart.getMaximum();
   }

   /**
    * Set the maximum of the value axis.
    */
   public void setMaximum(Number max) {
      this.max = max;
   }

   /**
    * Get the minimum: the one set here, else the wrapped chart's.
    */
   public Number getMinimum() {
      return min != null ? min : chart.getMinimum();
   }

   /**
    * Set the minimum of the value axis.
    */
   public void setMinimum(Number min) {
      this.min = min;
   }

   /**
    * Get the increment: the one set here, else the wrapped chart's.
    */
   public Number getIncrement() {
      return inc != null ? inc : chart.getIncrement();
   }

   /**
    * Set the major increment of the value axis.
    */
   public void setIncrement(Number inc) {
      this.inc = inc;
   }

   /**
    * Get the minor increment: the one set here, else the wrapped chart's.
    */
   public Number getMinorIncrement() {
      return minc != null ? minc : chart.getMinorIncrement();
   }

   /**
    * Set the minor increment of the value axis.
    */
   public void setMinorIncrement(Number minc) {
      this.minc = minc;
   }

   /**
    * Get the gap: the one set here, else the wrapped chart's.
    */
   public int getGap() {
      return gap != null ? gap.intValue() : chart.getGap();
   }

   /**
    * Set the gap between point groups.
    */
   public void setGap(int gap) {
      this.gap = Integer.valueOf(gap);
   }

   /**
    * Get the xtitle: the one set here, else the wrapped chart's.
    */
   public String getXTitle() {
      return xtitle != null ? xtitle : chart.getXTitle();
   }

   /**
    * Set the title of the X axis.
    */
   public void setXTitle(String xtitle) {
      this.xtitle = xtitle;
   }

   /**
    * Get the ytitle: the one set here, else the wrapped chart's.
    */
   public String getYTitle() {
      return ytitle != null ? ytitle : chart.getYTitle();
   }

   /**
    * Set the title of the Y axis.
    */
   public void setYTitle(String ytitle) {
      this.ytitle = ytitle;
   }

   /**
    * Get the title font: the one set here, else the wrapped chart's.
    */
   public Font getTitleFont() {
      return font != null ? font : chart.getTitleFont();
   }

   /**
    * Set the title font.
    */
   public void setTitleFont(Font font) {
      this.font = font;
   }

   /**
    * Get the grid style: the one set here, else the wrapped chart's.
    */
   public int getGridStyle() {
      return grid != null ? grid.intValue() : chart.getGridStyle();
   }

   /**
    * Set the grid line style.
    */
   public void setGridStyle(int grid) {
      this.grid = Integer.valueOf(grid);
   }

   /**
    * Get the border style: the one set here, else the wrapped chart's.
    */
   public int getBorderStyle() {
      return border != null ? border.intValue() : chart.getBorderStyle();
   }

   /**
    * Set the border line style.
    */
   public void setBorderStyle(int border) {
      this.border = Integer.valueOf(border);
   }

   /**
    * Check the show value flag: the one set here, else the wrapped chart's.
    */
   public boolean isShowValue() {
      return showValue != null ? showValue.booleanValue() : chart.isShowValue();
   }

   /**
    * Set if the values are printed.
    */
   public void setShowValue(boolean showValue) {
      this.showValue = Boolean.valueOf(showValue);
   }

   /**
    * Get the precision: the one set here, else the wrapped chart's.
    */
   public int getPrecision() {
      return precision != null ? precision.intValue() : chart.getPrecision();
   }

   /**
    * Set the value precision.
    */
   public void setPrecision(int precision) {
      this.precision = Integer.valueOf(precision);
   }

   /**
    * Get the legend position: the one set here, else the wrapped chart's.
    */
   public int getLegendPosition() {
      return legend != null ? legend.intValue() : chart.getLegendPosition();
   }

   /**
    * Set the legend position.
    */
   public void setLegendPosition(int legend) {
      this.legend = Integer.valueOf(legend);
   }

   /**
    * Get the dataset count: the wrapped chart's.
    */
   public int getDatasetCount() {
      return chart.getDatasetCount();
   }

   /**
    * Get the dataset size: the wrapped chart's.
    */
   public int getDatasetSize() {
      return chart.getDatasetSize();
   }

   /**
    * Get the data: the wrapped chart's.
    */
   public Object getData(int index, int j) {
      return chart.getData(index, j);
   }

   /**
    * Get the dataset label: the wrapped chart's.
    */
   public Object getDatasetLabel(int index) {
      return chart.getDatasetLabel(index);
   }

   /**
    * Get the label: the wrapped chart's.
    */
   public Object getLabel(int j) {
      return chart.getLabel(j);
   }

   /**
    * Make a copy with its own attributes, wrapping the same chart.
    */
   public Object clone() throws CloneNotSupportedException {
      AttributeChartLens lens = (AttributeChartLens) super.clone();
      lens.styles = (Hashtable) styles.clone();
      lens.colors = (Hashtable) colors.clone();
      return lens;
   }

   private ChartLens chart;
   private Integer style, gap, grid, border, precision, legend;
   private Hashtable styles = new Hashtable(); // Integer -> Integer
   private Hashtable colors = new Hashtable(); // Integer -> Color
   private Boolean bw, showValue;
   private Number max, min, inc, minc;
   private String xtitle, ytitle;
   private Font font;
}
