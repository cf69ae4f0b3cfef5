package fendato.report.lens;

import fendato.report.ChartLens;
import fendato.report.TableLens;
import fendato.report.filter.GroupedTable;
import fendato.report.internal.SectionXElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.util.Hashtable;
import java.util.Vector;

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
      // Every getter without a value set here calls this chart, so it must not be null.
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
      // When a section is set, the data still comes from the section, not from this chart.
      this.chart = chart;
   }

   /**
    * Take the data from a section's table in place of the wrapped chart's:
    * the summary rows of the group level set by setLevel() when the table
    * is grouped, labelled by the level's group column, with a dataset for
    * each summary column; else the table as a TableChartLens reads it.
    */
   public void setSection(SectionXElement section) {
      this.section = section;
      // Clearing the cached table makes data() rebuild from the new section on next use.
      stable = null;
   }

   /**
    * Set the group level (0 for the outermost) of the section data.
    */
   public void setLevel(int level) {
      this.level = level;
      // The cached data was built for the old level, so it is dropped here.
      stable = null;
   }

   /**
    * Set the image that fills the bars of a dataset.
    */
   public void setBarImage(int index, Image img) {
      images.put(Integer.valueOf(index), img);
   }

   /**
    * Get the image that fills the bars of a dataset, null if none.
    */
   public Image getBarImage(int index) {
      return (Image) images.get(Integer.valueOf(index));
   }

   /**
    * Get the chart style.
    */
   public int getStyle() {
      // A null field means not set here; the wrapper is what tells "unset" apart from 0.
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

      // Order: this dataset's style here, then the chart style here, then the wrapped chart's
      // style for the dataset. So setStyle(int) hides every per-dataset style of the wrapped
      // chart.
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

      // Black and white only replaces colours not set here; colours set here win.
      if(isBlackWhite()) {
         return DefaultChartLens.gray(index);
      }

      return chart.getColor(index);
   }

   /**
    * Set the color of a dataset, a Color or an RGB number (from scripts).
    */
   public void setColor(int index, Object color) {
      // A Number becomes an opaque RGB Color, so 0xFF0000 is red; any other object is stored as
      // given.
      colors.put(Integer.valueOf(index), color instanceof Number ?
                 new Color(((Number) color).intValue()) : color);
   }

   /**
    * Check if the colors not set here are grays.
    */
   public boolean isBlackWhite() {
      return bw;
   }

   /**
    * Set whether the colors not set here are grays.
    */
   public void setBlackWhite(boolean bw) {
      this.bw = bw;
   }

   /**
    * Check if the bars of a dataset are colored as the points of one
    * dataset, each bar in its own color.
    */
   public boolean isBarAsOneDataset() {
      return barAsOne;
   }

   /**
    * Set whether each bar of a dataset gets its own color.
    */
   public void setBarAsOneDataset(boolean barAsOne) {
      this.barAsOne = barAsOne;
   }

   /**
    * Get the maximum: the one set here, else the wrapped chart's.
    */
   public Number getMaximum() {
      // Setting null restores the wrapped chart's maximum; the other Number and String attributes
      // behave the same way.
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
      // Comes from data(), which is the section's table when a section is set.
      return data().getDatasetCount();
   }

   /**
    * Get the dataset size: the wrapped chart's.
    */
   public int getDatasetSize() {
      return data().getDatasetSize();
   }

   /**
    * Get the data: the wrapped chart's.
    */
   public Object getData(int index, int j) {
      return data().getData(index, j);
   }

   /**
    * Get the dataset label: the one set here, else the wrapped chart's.
    */
   public Object getDatasetLabel(int index) {
      Object label = dlabels.get(Integer.valueOf(index));
      // A label set here overrides the section data's label too.
      return label != null ? label : data().getDatasetLabel(index);
   }

   /**
    * Set the label of a dataset.
    */
   public void setDatasetLabel(int index, String label) {
      dlabels.put(Integer.valueOf(index), label);
   }

   /**
    * Get the label: the one set here, else the wrapped chart's.
    */
   public Object getLabel(int j) {
      Object label = labels.get(Integer.valueOf(j));
      return label != null ? label : data().getLabel(j);
   }

   /**
    * Set the label of a point.
    */
   public void setLabel(int j, String label) {
      labels.put(Integer.valueOf(j), label);
   }

   /**
    * Make a copy with its own attributes, wrapping the same chart.
    */
   public Object clone() throws CloneNotSupportedException {
      // The copy gets its own maps but shares their values, the wrapped chart, the section and the
      // cached section data.
      AttributeChartLens lens = (AttributeChartLens) super.clone();
      lens.styles = (Hashtable) styles.clone();
      lens.colors = (Hashtable) colors.clone();
      lens.labels = (Hashtable) labels.clone();
      lens.dlabels = (Hashtable) dlabels.clone();
      lens.images = (Hashtable) images.clone();
      return lens;
   }

   /**
    * Get the chart the data comes from: the section data if a section is
    * set, else the wrapped chart.
    */
   private ChartLens data() {
      // The section is asked for its table on every data access.
      TableLens tbl = section == null ? null : section.getTable();

      if(tbl == null) {
         return chart;
      }

      // made again only when the section makes a new table
      if(tbl != stable) {
         stable = tbl;
         sdata = new TableChartLens(levelTable(tbl));
      }

      return sdata;
   }

   /**
    * Get the header rows and the summary rows of the level of a grouped
    * table, with the level's group column and the summary columns.
    */
   private TableLens levelTable(TableLens tbl) {
      if(!(tbl instanceof GroupedTable)) {
         // A table that is not grouped is charted whole.
         return tbl;
      }

      GroupedTable gtbl = (GroupedTable) tbl;
      Vector rows = new Vector(), cols = new Vector();
      // The label column is the level's last group column: with 2 group columns at level 1 it is
      // column 1; 0 group columns gives column 0.
      cols.addElement(Integer.valueOf(Math.max(0, gtbl.getGroupColumns(level) - 1)));

      for(int c = 0; c < gtbl.getColCount(); c++) {
         // Summary columns follow the label column in table order.
         if(gtbl.isSummaryCol(c)) {
            cols.addElement(Integer.valueOf(c));
         }
      }

      // Rows are read until moreRows reports none, since there may be no row count up front.
      for(int r = 0; gtbl.moreRows(r); r++) {
         // Header rows stay on top; detail rows and summary rows of other levels are dropped.
         if(r < gtbl.getHeaderRowCount() ||
            gtbl.isSummaryRow(r) && gtbl.getSummaryLevel(r) == level)
         {
            rows.addElement(Integer.valueOf(r));
         }
      }

      DefaultTableLens ltbl = new DefaultTableLens(rows.size(), cols.size());
      // All header rows were kept first, so the count carries over unchanged.
      ltbl.setHeaderRowCount(gtbl.getHeaderRowCount());

      for(int r = 0; r < rows.size(); r++) {
         for(int c = 0; c < cols.size(); c++) {
            ltbl.setObject(r, c, gtbl.getObject(((Integer) rows.elementAt(r)).intValue(),
                                                ((Integer) cols.elementAt(c)).intValue()));
         }
      }

      return ltbl;
   }

   private ChartLens chart;
   private SectionXElement section;
   private int level;
   private Hashtable images = new Hashtable(); // Integer -> Image
   /**
    * Not serialized; after reading back it is null, so data() rebuilds.
    */
   private transient TableLens stable; // the section table sdata reads
   private transient ChartLens sdata;
   /**
    * Null means not set here, so the wrapped chart's value is used.
    */
   private Integer style, gap, grid, border, precision, legend;
   private Hashtable styles = new Hashtable(); // Integer -> Integer
   private Hashtable colors = new Hashtable(); // Integer -> Color
   private Hashtable labels = new Hashtable(); // Integer -> String
   private Hashtable dlabels = new Hashtable(); // Integer -> String
   private boolean barAsOne;
   private boolean bw;
   private Boolean showValue;
   private Number max, min, inc, minc;
   private String xtitle, ytitle;
   private Font font;
}
