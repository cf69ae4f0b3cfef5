package fendato.report;

import java.awt.Color;
import java.awt.Image;
import java.io.Serializable;
import java.text.Format;
import java.util.Hashtable;

/**
 * ChartDescriptor holds the chart settings that are not part of the chart
 * lens: formats, axis options, the secondary and X value axes, line and
 * point styles, legend labels and the background image.
 */
public class ChartDescriptor implements Serializable, Cloneable {
   /**
    * Create a descriptor with the default settings.
    */
   public ChartDescriptor() {
   }

   /**
    * Get the line width of a dataset drawn as a line, in pixels.
    */
   public float getLineWidth(int index) {
      return index < lineWidths.length ? lineWidths[index] : 1;
   }

   /**
    * Set the line width of a dataset drawn as a line.
    */
   public void setLineWidth(int index, float width) {
      // An index past the array grows it to index + 1 places. Width 3 at index 4 of a two-place
      // array gives [w0, w1, 1, 1, 3].
      if(index >= lineWidths.length) {
         float[] arr = new float[index + 1];
         // The padding is 1, the width getLineWidth returns past the array, so padded and
         // never-set datasets read alike.
         java.util.Arrays.fill(arr, 1);
         // The copy follows the fill so the old widths overwrite the padding, leaving 1 only in
         // the new places.
         System.arraycopy(lineWidths, 0, arr, 0, lineWidths.length);
         lineWidths = arr;
      }

      // When the index fits, the width is written into the existing array. A negative index throws
      // ArrayIndexOutOfBoundsException here and in the getter.
      lineWidths[index] = width;
   }

   /**
    * Get the line style of a dataset drawn as a line; its dash (the 0xF0
    * bits) is drawn at the dataset's line width. Thin (4097) by default.
    */
   public int getLineStyle(int index) {
      // The painter dashes a line (style & 0xF0) >> 4 pixels on and off, so 0x20 draws 2 and skips
      // 2; 0 there draws solid.
      return index < lineStyles.length ? lineStyles[index] : 4097;
   }

   /**
    * Set the line style of a dataset drawn as a line.
    */
   public void setLineStyle(int index, int style) {
      lineStyles = grow(lineStyles, index, 4097);
      lineStyles[index] = style;
   }

   /**
    * Get the point marker style of a dataset: 0 for no marker, 1 (the
    * default) for a filled square, 2 for a filled circle, any other value
    * for an outlined square.
    */
   public int getPointStyle(int index) {
      return index < pointStyles.length ? pointStyles[index] : 1;
   }

   /**
    * Set the point marker style of a dataset.
    */
   public void setPointStyle(int index, int style) {
      pointStyles = grow(pointStyles, index, 1);
      pointStyles[index] = style;
   }

   /**
    * Get the array, or a copy grown to hold the index, the new places
    * filled with the value.
    */
   private static int[] grow(int[] arr, int index, int fill) {
      // Arrays.copyOf pads with 0, and the next line replaces that padding. For arr {5}, index 3
      // and fill 1 the result is {5, 1, 1, 1}. An index that fits gives a same-length copy, so
      // each call returns a new array.
      int[] grown = java.util.Arrays.copyOf(arr, Math.max(arr.length, index + 1));
      // The range starts at the old length, so existing values are kept. It is empty when the
      // array did not grow.
      java.util.Arrays.fill(grown, arr.length, grown.length, fill);
      return grown;
   }

   /**
    * Get the legend label of a point (the legend of a pie lists the
    * points), an empty string if none was set.
    */
   public String getLegendLabel(int index) {
      // The cast holds because setLegendLabel is the only writer and stores Strings.
      String label = (String) legendLabels.get(Integer.valueOf(index));
      return label == null ? "" : label;
   }

   /**
    * Set the legend label of a point.
    */
   public void setLegendLabel(int index, String label) {
      // Hashtable takes no null values, so a null label throws NullPointerException. An empty
      // label reads the same as none, and the pie legend then shows the chart's point label.
      legendLabels.put(Integer.valueOf(index), label);
   }

   /**
    * Get the line style of the axes.
    */
   public int getAxisLineStyle() {
      return axisLineStyle;
   }

   /**
    * Set the line style of the axes.
    */
   public void setAxisLineStyle(int axisLineStyle) {
      this.axisLineStyle = axisLineStyle;
   }

   /**
    * Get the image drawn behind the plot area.
    */
   public Image getBackgroundImage() {
      return backgroundImage;
   }

   /**
    * Set the image drawn behind the plot area.
    */
   public void setBackgroundImage(Image backgroundImage) {
      this.backgroundImage = backgroundImage;
   }

   /**
    * Get the first dataset measured on the secondary Y axis, -1 for none.
    */
   public int getFirstDatasetOfSecondaryAxis() {
      return firstDatasetOfSecondaryAxis;
   }

   /**
    * Set the first dataset measured on the secondary Y axis, -1 for none.
    */
   public void setFirstDatasetOfSecondaryAxis(int firstDatasetOfSecondaryAxis) {
      this.firstDatasetOfSecondaryAxis = firstDatasetOfSecondaryAxis;
   }

   /**
    * Get the gap in pixels between the bars of a group.
    */
   public int getGroupBarGap() {
      return groupBarGap;
   }

   /**
    * Set the gap in pixels between the bars of a group.
    */
   public void setGroupBarGap(int groupBarGap) {
      this.groupBarGap = groupBarGap;
   }

   /**
    * Get the line style of the legend border.
    */
   public int getLegendBorder() {
      return legendBorder;
   }

   /**
    * Set the line style of the legend border.
    */
   public void setLegendBorder(int legendBorder) {
      this.legendBorder = legendBorder;
   }

   /**
    * Get the color of the lines around pie slices.
    */
   public Color getPieBorderColor() {
      return pieBorderColor;
   }

   /**
    * Set the color of the lines around pie slices.
    */
   public void setPieBorderColor(Color pieBorderColor) {
      this.pieBorderColor = pieBorderColor;
   }

   /**
    * Get the line style of the lines around pie slices.
    */
   public int getPieBorderLineStyle() {
      return pieBorderLineStyle;
   }

   /**
    * Set the line style of the lines around pie slices.
    */
   public void setPieBorderLineStyle(int pieBorderLineStyle) {
      this.pieBorderLineStyle = pieBorderLineStyle;
   }

   /**
    * Get the size in pixels of the point markers.
    */
   public float getPointSize() {
      return pointSize;
   }

   /**
    * Set the size in pixels of the point markers.
    */
   public void setPointSize(float pointSize) {
      this.pointSize = pointSize;
   }

   /**
    * Get the major increment of the secondary Y axis.
    */
   public Number getSecondaryIncrement() {
      return secondaryIncrement;
   }

   /**
    * Set the major increment of the secondary Y axis.
    */
   public void setSecondaryIncrement(Number secondaryIncrement) {
      this.secondaryIncrement = secondaryIncrement;
   }

   /**
    * Get the maximum of the secondary Y axis.
    */
   public Number getSecondaryMaximum() {
      return secondaryMaximum;
   }

   /**
    * Set the maximum of the secondary Y axis.
    */
   public void setSecondaryMaximum(Number secondaryMaximum) {
      this.secondaryMaximum = secondaryMaximum;
   }

   /**
    * Get the minimum of the secondary Y axis.
    */
   public Number getSecondaryMinimum() {
      return secondaryMinimum;
   }

   /**
    * Set the minimum of the secondary Y axis.
    */
   public void setSecondaryMinimum(Number secondaryMinimum) {
      this.secondaryMinimum = secondaryMinimum;
   }

   /**
    * Get the minor increment of the secondary Y axis.
    */
   public Number getSecondaryMinorIncrement() {
      return secondaryMinorIncrement;
   }

   /**
    * Set the minor increment of the secondary Y axis.
    */
   public void setSecondaryMinorIncrement(Number secondaryMinorIncrement) {
      this.secondaryMinorIncrement = secondaryMinorIncrement;
   }

   /**
    * Get the format of the secondary Y axis labels.
    */
   public Format getSecondaryYAxisFormat() {
      return secondaryYAxisFormat;
   }

   /**
    * Set the format of the secondary Y axis labels.
    */
   public void setSecondaryYAxisFormat(Format secondaryYAxisFormat) {
      this.secondaryYAxisFormat = secondaryYAxisFormat;
   }

   /**
    * Get the rotation in degrees of the secondary Y axis labels.
    */
   public double getSecondaryYLabelRotation() {
      return secondaryYLabelRotation;
   }

   /**
    * Set the rotation in degrees of the secondary Y axis labels.
    */
   public void setSecondaryYLabelRotation(double secondaryYLabelRotation) {
      this.secondaryYLabelRotation = secondaryYLabelRotation;
   }

   /**
    * Get the title of the secondary Y axis.
    */
   public String getSecondaryYTitle() {
      return secondaryYTitle;
   }

   /**
    * Set the title of the secondary Y axis.
    */
   public void setSecondaryYTitle(String secondaryYTitle) {
      this.secondaryYTitle = secondaryYTitle;
   }

   /**
    * Get the rotation in degrees of the secondary Y axis title.
    */
   public double getSecondaryYTitleRotation() {
      return secondaryYTitleRotation;
   }

   /**
    * Set the rotation in degrees of the secondary Y axis title.
    */
   public void setSecondaryYTitleRotation(double secondaryYTitleRotation) {
      this.secondaryYTitleRotation = secondaryYTitleRotation;
   }

   /**
    * Get the format of the printed values.
    */
   public Format getValueFormat() {
      return valueFormat;
   }

   /**
    * Set the format of the printed values.
    */
   public void setValueFormat(Format valueFormat) {
      this.valueFormat = valueFormat;
   }

   /**
    * Get the distance in pixels between a point and its printed value.
    */
   public int getValueLabelOffset() {
      return valueLabelOffset;
   }

   /**
    * Set the distance in pixels between a point and its printed value.
    */
   public void setValueLabelOffset(int valueLabelOffset) {
      this.valueLabelOffset = valueLabelOffset;
   }

   /**
    * Get the line style of the grid lines at the categories, 0 for none.
    */
   public int getVerticalGridStyle() {
      return verticalGridStyle;
   }

   /**
    * Set the line style of the grid lines at the categories, 0 for none.
    */
   public void setVerticalGridStyle(int verticalGridStyle) {
      this.verticalGridStyle = verticalGridStyle;
   }

   /**
    * Get the value where the X axis crosses the Y axis.
    */
   public Number getXAxisAt() {
      return xAxisAt;
   }

   /**
    * Set the value where the X axis crosses the Y axis.
    */
   public void setXAxisAt(Number xAxisAt) {
      this.xAxisAt = xAxisAt;
   }

   /**
    * Get the format of the X axis labels.
    */
   public Format getXAxisFormat() {
      return xAxisFormat;
   }

   /**
    * Set the format of the X axis labels.
    */
   public void setXAxisFormat(Format xAxisFormat) {
      this.xAxisFormat = xAxisFormat;
   }

   /**
    * Get the value where the X axis labels are drawn.
    */
   public Number getXAxisLabelAt() {
      return xAxisLabelAt;
   }

   /**
    * Set the value where the X axis labels are drawn.
    */
   public void setXAxisLabelAt(Number xAxisLabelAt) {
      this.xAxisLabelAt = xAxisLabelAt;
   }

   /**
    * Get the padding in pixels at the left of the X axis.
    */
   public float getXAxisLeftGap() {
      return xAxisLeftGap;
   }

   /**
    * Set the padding in pixels at the left of the X axis.
    */
   public void setXAxisLeftGap(float xAxisLeftGap) {
      this.xAxisLeftGap = xAxisLeftGap;
   }

   /**
    * Get the padding in pixels at the right of the X axis.
    */
   public float getXAxisRightGap() {
      return xAxisRightGap;
   }

   /**
    * Set the padding in pixels at the right of the X axis.
    */
   public void setXAxisRightGap(float xAxisRightGap) {
      this.xAxisRightGap = xAxisRightGap;
   }

   /**
    * Get the major increment of a value X axis.
    */
   public Number getXIncrement() {
      return xIncrement;
   }

   /**
    * Set the major increment of a value X axis.
    */
   public void setXIncrement(Number xIncrement) {
      this.xIncrement = xIncrement;
   }

   /**
    * Get the rotation in degrees of the X axis labels.
    */
   public double getXLabelRotation() {
      return xLabelRotation;
   }

   /**
    * Set the rotation in degrees of the X axis labels.
    */
   public void setXLabelRotation(double xLabelRotation) {
      this.xLabelRotation = xLabelRotation;
   }

   /**
    * Get the maximum of a value X axis.
    */
   public Number getXMaximum() {
      return xMaximum;
   }

   /**
    * Set the maximum of a value X axis.
    */
   public void setXMaximum(Number xMaximum) {
      this.xMaximum = xMaximum;
   }

   /**
    * Get the minimum of a value X axis.
    */
   public Number getXMinimum() {
      return xMinimum;
   }

   /**
    * Set the minimum of a value X axis.
    */
   public void setXMinimum(Number xMinimum) {
      this.xMinimum = xMinimum;
   }

   /**
    * Get the minor increment of a value X axis.
    */
   public Number getXMinorIncrement() {
      return xMinorIncrement;
   }

   /**
    * Set the minor increment of a value X axis.
    */
   public void setXMinorIncrement(Number xMinorIncrement) {
      this.xMinorIncrement = xMinorIncrement;
   }

   /**
    * Get the format of the Y axis labels.
    */
   public Format getYAxisFormat() {
      return yAxisFormat;
   }

   /**
    * Set the format of the Y axis labels.
    */
   public void setYAxisFormat(Format yAxisFormat) {
      this.yAxisFormat = yAxisFormat;
   }

   /**
    * Get the value where the Y axis labels are drawn.
    */
   public Number getYAxisLabelAt() {
      return yAxisLabelAt;
   }

   /**
    * Set the value where the Y axis labels are drawn.
    */
   public void setYAxisLabelAt(Number yAxisLabelAt) {
      this.yAxisLabelAt = yAxisLabelAt;
   }

   /**
    * Get the rotation in degrees of the Y axis labels.
    */
   public double getYLabelRotation() {
      return yLabelRotation;
   }

   /**
    * Set the rotation in degrees of the Y axis labels.
    */
   public void setYLabelRotation(double yLabelRotation) {
      this.yLabelRotation = yLabelRotation;
   }

   /**
    * Get the rotation in degrees of the Y axis title.
    */
   public double getYTitleRotation() {
      return yTitleRotation;
   }

   /**
    * Set the rotation in degrees of the Y axis title.
    */
   public void setYTitleRotation(double yTitleRotation) {
      this.yTitleRotation = yTitleRotation;
   }

   /**
    * Check if the bars have a border.
    */
   public boolean isBarBorder() {
      return barBorder;
   }

   /**
    * Set if the bars have a border.
    */
   public void setBarBorder(boolean barBorder) {
      this.barBorder = barBorder;
   }

   /**
    * Check if lines join pie slices to their labels.
    */
   public boolean isLeaderLine() {
      return leaderLine;
   }

   /**
    * Set if lines join pie slices to their labels.
    */
   public void setLeaderLine(boolean leaderLine) {
      this.leaderLine = leaderLine;
   }

   /**
    * Check if a value X axis is logarithmic.
    */
   public boolean isLogarithmicXScale() {
      return logarithmicXScale;
   }

   /**
    * Set if a value X axis is logarithmic.
    */
   public void setLogarithmicXScale(boolean logarithmicXScale) {
      this.logarithmicXScale = logarithmicXScale;
   }

   /**
    * Check if the Y axis is logarithmic.
    */
   public boolean isLogarithmicYScale() {
      return logarithmicYScale;
   }

   /**
    * Set if the Y axis is logarithmic.
    */
   public void setLogarithmicYScale(boolean logarithmicYScale) {
      this.logarithmicYScale = logarithmicYScale;
   }

   /**
    * Check if the plot area has a border.
    */
   public boolean isPlotAreaBorder() {
      return plotAreaBorder;
   }

   /**
    * Set if the plot area has a border.
    */
   public void setPlotAreaBorder(boolean plotAreaBorder) {
      this.plotAreaBorder = plotAreaBorder;
   }

   /**
    * Check if the secondary Y axis is logarithmic.
    */
   public boolean isSecondaryLogarithmicYScale() {
      return secondaryLogarithmicYScale;
   }

   /**
    * Set if the secondary Y axis is logarithmic.
    */
   public void setSecondaryLogarithmicYScale(boolean secondaryLogarithmicYScale) {
      this.secondaryLogarithmicYScale = secondaryLogarithmicYScale;
   }

   /**
    * Check if pie slices show their percentage of the pie.
    */
   public boolean isShowPercentage() {
      return showPercentage;
   }

   /**
    * Set if pie slices show their percentage of the pie.
    */
   public void setShowPercentage(boolean showPercentage) {
      this.showPercentage = showPercentage;
   }

   /**
    * Check if the X axis labels are at the bottom of the plot area rather than by the axis.
    */
   public boolean isXAxisLabelBottom() {
      return xAxisLabelBottom;
   }

   /**
    * Set if the X axis labels are at the bottom of the plot area rather than by the axis.
    */
   public void setXAxisLabelBottom(boolean xAxisLabelBottom) {
      this.xAxisLabelBottom = xAxisLabelBottom;
   }

   /**
    * Check if the X axis has tick marks.
    */
   public boolean isXAxisTick() {
      return xAxisTick;
   }

   /**
    * Set if the X axis has tick marks.
    */
   public void setXAxisTick(boolean xAxisTick) {
      this.xAxisTick = xAxisTick;
   }

   /**
    * Check if the secondary Y axis has tick marks.
    */
   public boolean isY2AxisTick() {
      return y2AxisTick;
   }

   /**
    * Set if the secondary Y axis has tick marks.
    */
   public void setY2AxisTick(boolean y2AxisTick) {
      this.y2AxisTick = y2AxisTick;
   }

   /**
    * Check if the Y axis has tick marks.
    */
   public boolean isYAxisTick() {
      return yAxisTick;
   }

   /**
    * Set if the Y axis has tick marks.
    */
   public void setYAxisTick(boolean yAxisTick) {
      this.yAxisTick = yAxisTick;
   }

   /**
    * Make a copy with its own line widths, point styles and legend labels.
    */
   public Object clone() {
      try {
         ChartDescriptor desc = (ChartDescriptor) super.clone();
         // setLineWidth writes in place when the index fits, so without this copy a width set on
         // the clone would also change the original.
         desc.lineWidths = lineWidths.clone();
         desc.pointStyles = pointStyles.clone();
         desc.lineStyles = lineStyles.clone();
         // The table copy is shallow, which is enough since it holds Integer keys and String
         // values. The formats, color, image and axis numbers stay shared, so a Format changed in
         // place changes both descriptors.
         desc.legendLabels = (Hashtable) legendLabels.clone();
         return desc;
      }
      catch(CloneNotSupportedException ex) {
         return null; // not reached: the class is Cloneable
      }
   }

   /**
    * These arrays start empty, so every index reads the getter's default until set.
    */
   private float[] lineWidths = {};
   private int[] pointStyles = {};
   private int[] lineStyles = {};
   private Hashtable legendLabels = new Hashtable(); // Integer -> String
   private int axisLineStyle = 1;
   /**
    * Being transient, the image is not serialized, so a deserialized descriptor has none until it
    * is set again.
    */
   private transient Image backgroundImage;
   /**
    * -1 keeps every dataset on the primary axis.
    */
   private int firstDatasetOfSecondaryAxis = -1;
   /**
    * The painter takes this gap n - 1 times from each category before splitting the rest among n
    * bars.
    */
   private int groupBarGap = 0;
   /**
    * The painter draws no legend border when this is 0.
    */
   private int legendBorder = 1;
   private Color pieBorderColor = Color.black;
   /**
    * The painter outlines pie slices only when this is not 0.
    */
   private int pieBorderLineStyle = 1;
   /**
    * The painter draws markers at this size truncated to whole pixels, but records hit areas of at
    * least 4.
    */
   private float pointSize = 4;
   private Number secondaryIncrement;
   private Number secondaryMaximum;
   private Number secondaryMinimum;
   private Number secondaryMinorIncrement;
   private Format secondaryYAxisFormat;
   private double secondaryYLabelRotation = 0;
   private String secondaryYTitle;
   private double secondaryYTitleRotation = 90;
   private Format valueFormat;
   private int valueLabelOffset = 2;
   private int verticalGridStyle = 0;
   private Number xAxisAt;
   private Format xAxisFormat;
   private Number xAxisLabelAt;
   private float xAxisLeftGap = 0;
   private float xAxisRightGap = 0;
   private Number xIncrement;
   private double xLabelRotation = 0;
   private Number xMaximum;
   private Number xMinimum;
   private Number xMinorIncrement;
   private Format yAxisFormat;
   private Number yAxisLabelAt;
   private double yLabelRotation = 0;
   /**
    * The painter rotates the left title by minus this angle, so 90 reads bottom to top.
    */
   private double yTitleRotation = 90;
   private boolean barBorder = false;
   private boolean leaderLine = false;
   private boolean logarithmicXScale = false;
   private boolean logarithmicYScale = false;
   private boolean plotAreaBorder = false;
   private boolean secondaryLogarithmicYScale = false;
   private boolean showPercentage = false;
   private boolean xAxisLabelBottom = false;
   private boolean xAxisTick = true;
   private boolean y2AxisTick = true;
   private boolean yAxisTick = true;
}
