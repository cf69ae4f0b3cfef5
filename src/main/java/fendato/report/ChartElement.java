package fendato.report;

/**
 * ChartElement defines additional methods for a ChartLens painter in a
 * report.
 */
public interface ChartElement extends PainterElement {
   /**
    * Chart text ID: x axis label.
    */
   public static final int X_AXIS_TITLE = 0;
   /**
    * Chart text ID: y axis label.
    */
   public static final int Y_AXIS_TITLE = 1;
   /**
    * Chart text ID: 2nd y axis label.
    */
   public static final int Y_2ND_AXIS_TITLE = 2;
   /**
    * Script parameter name for x label.
    */
   public static final String PARAMETER_X_LABEL = "X_LABEL";
   /**
    * Script parameter name for dataset label.
    */
   public static final String PARAMETER_DATASET_LABEL = "DATASET_LABEL";

   /**
    * Get the current chart representation.
    */
   public ChartLens getChart();

   /**
    * Set the current chart representation.
    */
   public void setChart(ChartLens chart);

   /**
    * Get the current chart description.
    */
   public ChartDescriptor getChartDescriptor();

   /**
    * Set the current chart description.
    */
   public void setChartDescriptor(ChartDescriptor desc);

   /**
    * Get the text ID of this chart.
    * @param id the chart text ID, one of X_AXIS_TITLE, Y_AXIS_TITLE, or
    * Y_2ND_AXIS_TITLE.
    */
   public String getTextID(int id);

   /**
    * Set the text ID of this chart.
    * @param id the chart text ID, one of X_AXIS_TITLE, Y_AXIS_TITLE, or
    * Y_2ND_AXIS_TITLE.
    */
   public void setTextID(int id, String tid);
}
