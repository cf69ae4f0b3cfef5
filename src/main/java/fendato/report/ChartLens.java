package fendato.report;

import java.awt.Font;

/**
 * ChartLens is the data and attribute source of a chart. A chart holds
 * one or more datasets (series) of the same size; point j of every dataset
 * shares the label j. The style is a base chart type (the low byte) with
 * option bits.
 */
public interface ChartLens {
   /**
    * Chart style: vertical bars.
    */
   public static final int CHART_BAR = 1;
   /**
    * Chart style: lines through the points.
    */
   public static final int CHART_LINE = 2;
   /**
    * Chart style: stacked bars.
    */
   public static final int CHART_STACKBAR = 3;
   /**
    * Chart style: bars drawn with depth.
    */
   public static final int CHART_BAR3D = 5;
   /**
    * Chart style: a pie of the first dataset.
    */
   public static final int CHART_PIE = 6;
   /**
    * Chart style: stacked bars drawn with depth.
    */
   public static final int CHART_STACKBAR3D = 7;
   /**
    * Chart style: a pie drawn with depth.
    */
   public static final int CHART_PIE3D = 8;
   /**
    * Chart style: bars drawn with depth, each dataset in its own row.
    */
   public static final int CHART_BAR3D3D = 9;
   /**
    * Chart style: stacked areas.
    */
   public static final int CHART_STACKAREA = 14;
   /**
    * Chart style option: the category axis is vertical (horizontal bars).
    */
   public static final int INVERTED_CHART = 0x100;
   /**
    * Chart style option: no labels on the pie slices.
    */
   public static final int NO_LABEL = 0x2000;

   /**
    * Get the chart style, a CHART_ constant with option bits.
    */
   public int getStyle();

   /**
    * Get the style of a dataset, for charts that draw datasets in
    * different styles.
    * @param index the dataset index.
    */
   public int getStyle(int index);

   /**
    * Get the number of datasets.
    */
   public int getDatasetCount();

   /**
    * Get the number of points in each dataset.
    */
   public int getDatasetSize();

   /**
    * Get a data value.
    * @param index the dataset index.
    * @param j the point index.
    * @return a Number, or null for no value.
    */
   public Object getData(int index, int j);

   /**
    * Get the label of a dataset, shown in the legend.
    */
   public Object getDatasetLabel(int index);

   /**
    * Get the label of a point, shown on the category axis.
    */
   public Object getLabel(int j);

   /**
    * Get the color of a dataset (of a slice in a pie).
    */
   public Object getColor(int index);

   /**
    * Get the maximum of the value axis, or null to compute it from the data.
    */
   public Number getMaximum();

   /**
    * Get the minimum of the value axis, or null to compute it from the data.
    */
   public Number getMinimum();

   /**
    * Get the major increment of the value axis, or null to compute it.
    */
   public Number getIncrement();

   /**
    * Get the minor increment of the value axis, or null for no minor ticks.
    */
   public Number getMinorIncrement();

   /**
    * Get the gap between point groups in pixels.
    */
   public int getGap();

   /**
    * Get the title of the X (category) axis.
    */
   public String getXTitle();

   /**
    * Get the title of the Y (value) axis.
    */
   public String getYTitle();

   /**
    * Get the font of the titles and labels, or null for the element font.
    */
   public Font getTitleFont();

   /**
    * Get the line style of the grid lines at the value ticks, 0 for none.
    */
   public int getGridStyle();

   /**
    * Get the line style of the chart border, 0 for none.
    */
   public int getBorderStyle();

   /**
    * Check if the data values are printed by the points.
    */
   public boolean isShowValue();

   /**
    * Get the number of fraction digits of the printed values.
    */
   public int getPrecision();

   /**
    * Get the legend position: 0 no legend, 4 below the chart, any other
    * value right of the chart (1 at the top, 32 in the middle).
    */
   public int getLegendPosition();
}
