package fendato.report.internal;

import fendato.report.ChartDescriptor;
import fendato.report.ChartElement;
import fendato.report.ChartLens;
import fendato.report.ChartPainter;
import fendato.report.ReportElement;
import fendato.report.ReportEnv;
import fendato.report.ReportSheet;
import fendato.report.lens.AttributeChartLens;
import fendato.util.Catalog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.lang.reflect.Constructor;
import java.text.Format;

/**
 * Chart element with two sources of settings: the chart lens (style, axis limits, titles) and the
 * ChartDescriptor (formats, rotations, secondary and X axis settings). Replacing either one means
 * building a new painter.
 */
public class ChartElementDef extends PainterElementDef implements ChartElement {
   public ChartElementDef() {
   }

   public ChartElementDef(ReportSheet page, ChartLens chart) {
      super(page, null);
      // Each chart starts from a copy of the sheet's descriptor, so the setters below change this
      // chart alone. A new descriptor is made when the sheet has none.
      this.chartinfo = page.chartinfo == null ?
         new ChartDescriptor() : (ChartDescriptor) page.chartinfo.clone();
      // The painter is built from the chart argument, since the field is only assigned on the next
      // line.
      setPainter(createPainter(chart, this, chartinfo));
      this.chart = chart;
   }

   public ChartElementDef(ReportSheet page, ChartLens chart, double x, double y) {
      super(page, null, x, y);
      this.chartinfo = page.chartinfo == null ?
         new ChartDescriptor() : (ChartDescriptor) page.chartinfo.clone();
      setPainter(createPainter(chart, this, chartinfo));
      this.chart = chart;
   }

   /**
    * Get the chart data lens.
    */
   public ChartLens getChart() {
      return chart;
   }

   /**
    * Set the chart data lens.
    */
   public void setChart(ChartLens chart) {
      this.chart = chart;
      // The painter is given the lens and descriptor when it is built, so changing either one
      // means building a new painter.
      setPainter(createPainter(chart, this, chartinfo));
   }

   public ChartDescriptor getChartDescriptor() {
      return chartinfo;
   }

   public void setChartDescriptor(ChartDescriptor chartinfo) {
      this.chartinfo = chartinfo;
      setPainter(createPainter(chart, this, chartinfo));
   }

   /**
    * Return a string representation of this object.
    */
   public String toString() {
      // Element id followed by the type name looked up through Catalog, as "id [name]".
      return getID() + " [" + Catalog.getString(getType()) + "]";
   }

   public String getType() {
      return "Chart";
   }

   /**
    * Make a clone of this object.
    */
   public Object clone() {
      ChartElementDef el = (ChartElementDef) super.clone();
      // super.clone() copies fields shallowly, so the copy would still use this element's painter.
      // A new painter is built for the copy around a clone of the descriptor, so the copy's
      // painter does not share this element's descriptor. The copy gets its own text ids.
      el.setPainter(createPainter(el.chart, el, (ChartDescriptor)chartinfo.clone()));
      el.textID = textID.clone();

      return el;
   }

   /**
    * Get the style of the chart (one of the predefined chart styles).
    */
   public int getStyle() {
      // Getters go through getChart() rather than the field, so a subclass override of getChart()
      // decides which lens is read. With no lens they throw NullPointerException.
      return getChart().getStyle();
   }

   /**
    * Set the style of the chart (one of the predefined chart styles).
    */
   public void setStyle(int style) {
      // Lens setters only take effect when the current lens is an AttributeChartLens. With any
      // other lens, or none, the cast fails, the exception is swallowed and the call does nothing.
      // The same holds for every setter below that casts to AttributeChartLens.
      try {
         ((AttributeChartLens) getChart()).setStyle(style);
      }
      catch(Exception ex) {
         // ignore it
      }
   }

   /**
    * Get the maximum of the Y axis.
    */
   public Number getMaximum() {
      return getChart().getMaximum();
   }

   /**
    * Set the maximum of the Y axis.
    */
   public void setMaximum(Number maximum) {
      try {
         ((AttributeChartLens) getChart()).setMaximum(maximum);
      }
      catch(Exception ex) {
         // ignore it
      }
   }

   /**
    * Get the minimum of the Y axis.
    */
   public Number getMinimum() {
      return getChart().getMinimum();
   }

   /**
    * Set the minimum of the Y axis.
    */
   public void setMinimum(Number minimum) {
      try {
         ((AttributeChartLens) getChart()).setMinimum(minimum);
      }
      catch(Exception ex) {
         // ignore it
      }
   }

   /**
    * Get the major increment of the Y axis.
    */
   public Number getIncrement() {
      return getChart().getIncrement();
   }

   /**
    * Set the major increment of the Y axis.
    */
   public void setIncrement(Number increment) {
      try {
         ((AttributeChartLens) getChart()).setIncrement(increment);
      }
      catch(Exception ex) {
         // ignore it
      }
   }

   /**
    * Get the minor increment of the Y axis.
    */
   public Number getMinorIncrement() {
      return getChart().getMinorIncrement();
   }

   /**
    * Set the minor increment of the Y axis.
    */
   public void setMinorIncrement(Number minorIncrement) {
      try {
         ((AttributeChartLens) getChart()).setMinorIncrement(minorIncrement);
      }
      catch(Exception ex) {
         // ignore it
      }
   }

   /**
    * Get the group gap between groups.
    */
   public int getGap() {
      return getChart().getGap();
   }

   /**
    * Set the group gap between groups.
    */
   public void setGap(int gap) {
      try {
         ((AttributeChartLens) getChart()).setGap(gap);
      }
      catch(Exception ex) {
         // ignore it
      }
   }

   /**
    * Get the title of the X axis.
    */
   public String getXTitle() {
      return getChart().getXTitle();
   }

   /**
    * Set the title of the X axis.
    */
   public void setXTitle(String xTitle) {
      try {
         ((AttributeChartLens) getChart()).setXTitle(xTitle);
      }
      catch(Exception ex) {
         // ignore it
      }
   }

   /**
    * Get the title of the Y axis.
    */
   public String getYTitle() {
      return getChart().getYTitle();
   }

   /**
    * Set the title of the Y axis.
    */
   public void setYTitle(String yTitle) {
      try {
         ((AttributeChartLens) getChart()).setYTitle(yTitle);
      }
      catch(Exception ex) {
         // ignore it
      }
   }

   /**
    * Get the font used for all the chart titles.
    */
   public Font getTitleFont() {
      return getChart().getTitleFont();
   }

   /**
    * Set the font used for all the chart titles.
    */
   public void setTitleFont(Font font) {
      try {
         ((AttributeChartLens) getChart()).setTitleFont(font);
      }
      catch(Exception ex) {
         // ignore it
      }
   }

   /**
    * Get the chart grid style that determines where the grid lines are
    * shown.
    */
   public int getGridStyle() {
      return getChart().getGridStyle();
   }

   /**
    * Set the chart grid style that determines where the grid lines are
    * shown.
    */
   public void setGridStyle(int gridStyle) {
      try {
         ((AttributeChartLens) getChart()).setGridStyle(gridStyle);
      }
      catch(Exception ex) {
         // ignore it
      }
   }

   /**
    * Get the style of the chart border.
    */
   public int getBorderStyle() {
      return getChart().getBorderStyle();
   }

   /**
    * Set the style of the chart border.
    */
   public void setBorderStyle(int borderStyle) {
      try {
         ((AttributeChartLens) getChart()).setBorderStyle(borderStyle);
      }
      catch(Exception ex) {
         // ignore it
      }
   }

   /**
    * Check if the data values are printed.
    */
   public boolean isShowValue() {
      return getChart().isShowValue();
   }

   /**
    * Set if the data values are printed.
    */
   public void setShowValue(boolean showValue) {
      try {
         ((AttributeChartLens) getChart()).setShowValue(showValue);
      }
      catch(Exception ex) {
         // ignore it
      }
   }

   /**
    * Get the data values precision.
    */
   public int getPrecision() {
      return getChart().getPrecision();
   }

   /**
    * Set the data values precision.
    */
   public void setPrecision(int precision) {
      try {
         ((AttributeChartLens) getChart()).setPrecision(precision);
      }
      catch(Exception ex) {
         // ignore it
      }
   }

   /**
    * Get the legend position.
    */
   public int getLegendPosition() {
      return getChart().getLegendPosition();
   }

   /**
    * Set the legend position.
    */
   public void setLegendPosition(int legendPosition) {
      try {
         ((AttributeChartLens) getChart()).setLegendPosition(legendPosition);
      }
      catch(Exception ex) {
         // ignore it
      }
   }

   /**
    * From here on, the properties live in the descriptor rather than the lens. These setters do
    * not rebuild the painter. On an element made with the no-argument constructor they throw
    * NullPointerException until a descriptor is set.
    */
   public void setValueFormat(Format valueFormat) {
      this.chartinfo.setValueFormat(valueFormat);
   }

   public Format getValueFormat() {
      return chartinfo.getValueFormat();
   }

   public void setSecondaryYAxisFormat(Format secondaryYAxisFormat) {
      this.chartinfo.setSecondaryYAxisFormat(secondaryYAxisFormat);
   }

   public Format getSecondaryYAxisFormat() {
      return chartinfo.getSecondaryYAxisFormat();
   }

   public void setYAxisFormat(Format yAxisFormat) {
      this.chartinfo.setYAxisFormat(yAxisFormat);
   }

   public Format getYAxisFormat() {
      return chartinfo.getYAxisFormat();
   }

   /**
    * Writes the same width to indexes 0 through 8 of the descriptor. getLineWidth reads only index
    * 0, so widths set per index elsewhere are not reflected there.
    */
   public void setLineWidth(float lineWidth) {
      for(int i = 0; i < 9; i++) {
         chartinfo.setLineWidth(i, lineWidth);
      }
   }

   public float getLineWidth() {
      return chartinfo.getLineWidth(0);
   }

   public void setPointSize(float pointSize) {
      this.chartinfo.setPointSize(pointSize);
   }

   public float getPointSize() {
      return chartinfo.getPointSize();
   }

   public void setXLabelRotation(double xLabelRotation) {
      this.chartinfo.setXLabelRotation(xLabelRotation);
   }

   public double getXLabelRotation() {
      return chartinfo.getXLabelRotation();
   }

   public void setYLabelRotation(double yLabelRotation) {
      this.chartinfo.setYLabelRotation(yLabelRotation);
   }

   public double getYLabelRotation() {
      return chartinfo.getYLabelRotation();
   }

   public void setBarBorder(boolean barBorder) {
      this.chartinfo.setBarBorder(barBorder);
   }

   public boolean isBarBorder() {
      return chartinfo.isBarBorder();
   }

   public void setFirstDatasetOfSecondaryAxis(int firstDatasetOfSecondaryAxis) {
      this.chartinfo.setFirstDatasetOfSecondaryAxis(firstDatasetOfSecondaryAxis);
   }

   public int getFirstDatasetOfSecondaryAxis() {
      return chartinfo.getFirstDatasetOfSecondaryAxis();
   }

   public int getVerticalGridStyle() {
      return chartinfo.getVerticalGridStyle();
   }

   public void setVerticalGridStyle(int verticalGridStyle) {
      this.chartinfo.setVerticalGridStyle(verticalGridStyle);
   }

   public int getAxisLineStyle() {
      return this.chartinfo.getAxisLineStyle();
   }

   public void setAxisLineStyle(int axisLineStyle) {
      this.chartinfo.setAxisLineStyle(axisLineStyle);
   }

   public boolean isLogarithmicYScale() {
      return chartinfo.isLogarithmicYScale();
   }

   public void setLogarithmicYScale(boolean logarithmicYScale) {
      this.chartinfo.setLogarithmicYScale(logarithmicYScale);
   }

   public boolean isSecondaryLogarithmicYScale() {
      return chartinfo.isSecondaryLogarithmicYScale();
   }

   public void setSecondaryLogarithmicYScale(boolean secondaryLogarithmicYScale) {
      this.chartinfo.setSecondaryLogarithmicYScale(secondaryLogarithmicYScale);
   }

   public Number getSecondaryMaximum() {
      return chartinfo.getSecondaryMaximum();
   }

   public void setSecondaryMaximum(Number secondaryMaximum) {
      this.chartinfo.setSecondaryMaximum(secondaryMaximum);
   }

   public Number getSecondaryMinimum() {
      return chartinfo.getSecondaryMinimum();
   }

   public void setSecondaryMinimum(Number secondaryMinimum) {
      this.chartinfo.setSecondaryMinimum(secondaryMinimum);
   }

   public Number getSecondaryIncrement() {
      return chartinfo.getSecondaryIncrement();
   }

   public void setSecondaryIncrement(Number secondaryIncrement) {
      this.chartinfo.setSecondaryIncrement(secondaryIncrement);
   }

   public Number getSecondaryMinorIncrement() {
      return chartinfo.getSecondaryMinorIncrement();
   }

   public void setSecondaryMinorIncrement(Number secondaryMinorIncrement) {
      this.chartinfo.setSecondaryMinorIncrement(secondaryMinorIncrement);
   }

   public String getSecondaryYTitle() {
      return chartinfo.getSecondaryYTitle();
   }

   public void setSecondaryYTitle(String secondaryYTitle) {
      this.chartinfo.setSecondaryYTitle(secondaryYTitle);
   }

   public Number getXMaximum() {
      return chartinfo.getXMaximum();
   }

   public void setXMaximum(Number xMaximum) {
      this.chartinfo.setXMaximum(xMaximum);
   }

   public Number getXMinimum() {
      return chartinfo.getXMinimum();
   }

   public void setXMinimum(Number xMinimum) {
      this.chartinfo.setXMinimum(xMinimum);
   }

   public Number getXIncrement() {
      return chartinfo.getXIncrement();
   }

   public void setXIncrement(Number xIncrement) {
      this.chartinfo.setXIncrement(xIncrement);
   }

   public Number getXMinorIncrement() {
      return chartinfo.getXMinorIncrement();
   }

   public void setXMinorIncrement(Number xMinorIncrement) {
      this.chartinfo.setXMinorIncrement(xMinorIncrement);
   }

   public boolean isLogarithmicXScale() {
      return chartinfo.isLogarithmicXScale();
   }

   public void setLogarithmicXScale(boolean logarithmicXScale) {
      this.chartinfo.setLogarithmicXScale(logarithmicXScale);
   }

   public void setXAxisFormat(Format format) {
      this.chartinfo.setXAxisFormat(format);
   }

   public Format getXAxisFormat() {
      return chartinfo.getXAxisFormat();
   }

   public void setBackgroundImage(Image backgroundImage) {
      this.chartinfo.setBackgroundImage(backgroundImage);
   }

   public Image getBackgroundImage() {
      return chartinfo.getBackgroundImage();
   }

   public int getLegendBorder() {
      return chartinfo.getLegendBorder();
   }

   public void setLegendBorder(int legendBorder) {
      this.chartinfo.setLegendBorder(legendBorder);
   }

   public void setLeaderLine(boolean lineVisible) {
      this.chartinfo.setLeaderLine(lineVisible);
   }

   public boolean isLeaderLine() {
      return chartinfo.isLeaderLine();
   }

   public void setXAxisTick(boolean tickVisible) {
      this.chartinfo.setXAxisTick(tickVisible);
   }

   public boolean isXAxisTick() {
      return chartinfo.isXAxisTick();
   }

   public void setYAxisTick(boolean tickVisible) {
      this.chartinfo.setYAxisTick(tickVisible);
   }

   public boolean isYAxisTick() {
      return chartinfo.isYAxisTick();
   }

   public void setY2AxisTick(boolean tickVisible) {
      this.chartinfo.setY2AxisTick(tickVisible);
   }

   public boolean isY2AxisTick() {
      return chartinfo.isY2AxisTick();
   }

   public void setXAxisLabelAt(Number xAxisLabelAt) {
      this.chartinfo.setXAxisLabelAt(xAxisLabelAt);
   }

   public Number getXAxisLabelAt() {
      return chartinfo.getXAxisLabelAt();
   }

   public void setYAxisLabelAt(Number yAxisLabelAt) {
      this.chartinfo.setYAxisLabelAt(yAxisLabelAt);
   }

   public Number getYAxisLabelAt() {
      return chartinfo.getYAxisLabelAt();
   }

   public void setValueLabelOffset(int pixel) {
      this.chartinfo.setValueLabelOffset(pixel);
   }

   public int getValueLabelOffset() {
      return chartinfo.getValueLabelOffset();
   }

   public void setYTitleRotation(double yTitleRotation) {
      this.chartinfo.setYTitleRotation(yTitleRotation);
   }

   public double getYTitleRotation() {
      return chartinfo.getYTitleRotation();
   }

   /**
    * Set the x-axis cross point.
    */
   public void setXAxisAt(Number xat) {
      chartinfo.setXAxisAt(xat);
   }

   /**
    * Get the x-axis cross point.
    */
   public Number getXAxisAt() {
      return chartinfo.getXAxisAt();
   }

   /**
    * Set the x-axis padding on the left.
    */
   public void setXAxisLeftGap(float gap) {
      chartinfo.setXAxisLeftGap(gap);
   }

   /**
    * Get the x-axis padding on the left.
    */
   public float getXAxisLeftGap() {
      return chartinfo.getXAxisLeftGap();
   }

   /**
    * Set the x-axis padding on the right.
    */
   public void setXAxisRightGap(float gap) {
      chartinfo.setXAxisRightGap(gap);
   }

   /**
    * Get the x-axis padding on the right.
    */
   public float getXAxisRightGap() {
      return chartinfo.getXAxisRightGap();
   }

   public int getPieBorderLineStyle() {
      return chartinfo.getPieBorderLineStyle();
   }

   public void setPieBorderLineStyle(int pieBorderLineStyle) {
      this.chartinfo.setPieBorderLineStyle(pieBorderLineStyle);
   }

   public void setPieBorderColor(Color pieBorderColor) {
      this.chartinfo.setPieBorderColor(pieBorderColor);
   }

   public Color getPieBorderColor() {
      return chartinfo.getPieBorderColor();
   }

   public void setXAxisLabelBottom(boolean xAxisLabelBottom) {
      this.chartinfo.setXAxisLabelBottom(xAxisLabelBottom);
   }

   public boolean isXAxisLabelBottom() {
      return chartinfo.isXAxisLabelBottom();
   }

   public void setGroupBarGap(int groupBarGap) {
      this.chartinfo.setGroupBarGap(groupBarGap);
   }

   public int getGroupBarGap() {
      return chartinfo.getGroupBarGap();
   }

   public void setPlotAreaBorder(boolean plotAreaBorder) {
      this.chartinfo.setPlotAreaBorder(plotAreaBorder);
   }

   public boolean isPlotAreaBorder() {
      return chartinfo.isPlotAreaBorder();
   }

   public void setShowPercentage(boolean showPercentage) {
      this.chartinfo.setShowPercentage(showPercentage);
   }

   public boolean isShowPercentage() {
      return chartinfo.isShowPercentage();
   }

   public void setSecondaryYLabelRotation(double secondaryYLabelRotation) {
      this.chartinfo.setSecondaryYLabelRotation(secondaryYLabelRotation);
   }

   public double getSecondaryYLabelRotation() {
      return chartinfo.getSecondaryYLabelRotation();
   }

   public void setSecondaryYTitleRotation(double secondaryYTitleRotation) {
      this.chartinfo.setSecondaryYTitleRotation(secondaryYTitleRotation);
   }

   public double getSecondaryYTitleRotation() {
      return chartinfo.getSecondaryYTitleRotation();
   }

   /**
    * Get the text id of a title.
    */
   public String getTextID(int type) {
      // Valid types are 0 to 2, one per slot of textID. A type that is too high is logged and
      // yields null. A negative type is not checked here and throws
      // ArrayIndexOutOfBoundsException. A slot never set also returns null.
      if(type >= textID.length) {
         ReportLog.print("Error: title type does not exist");
         return null;
      }

      return textID[type];
   }

   /**
    * Set the text id of a title.
    */
   public void setTextID(int type, String id) {
      // Same range rule as getTextID: a type that is too high is logged and the id is dropped.
      if(type >= textID.length) {
         ReportLog.print("Error: title type does not exist");
         return;
      }
      else {
         textID[type] = id;
      }
   }

   /**
    * Builds the painter named by the "stylereport.chart.painter" property, read anew on each call.
    * When the property is unset, the default ChartPainter is used. Any failure to load or
    * construct the named class is logged and also falls back to the default painter, including a
    * class that is not a ChartPainter.
    */
   public ChartPainter createPainter(ChartLens chart, ReportElement elem,
                                     ChartDescriptor chartinfo) {
      String className = ReportEnv.getProperty("stylereport.chart.painter");

      if(className != null) {
         try {
            Class cls = Class.forName(className);

            // getConstructor only matches a public constructor taking exactly ChartLens,
            // ReportElement and ChartDescriptor, in that order. A class without one throws
            // NoSuchMethodException, which the catch below logs. The three Class objects are
            // looked up on first use and then kept in the static fields.
            Constructor constructor = cls.getConstructor(
               new Class[] {chartLensClass == null ? (chartLensClass = classForName("fendato.report.ChartLens")) :
                  chartLensClass,
                            reportElementClass == null ? (reportElementClass = classForName("fendato.report.ReportElement")) :
                               reportElementClass,
                            chartDescriptorClass == null ? (chartDescriptorClass = classForName("fendato.report.ChartDescriptor")) :
                               chartDescriptorClass});

            if(constructor != null) {
               return (ChartPainter) constructor.newInstance(
                  new Object[] {chart, elem, chartinfo});
            }

            ReportLog.print("ChartPainter must have a constructor with following parameters: ChartLens, ReportElement, ChartDescriptor");
         }
         catch(Exception ex) {
            ReportLog.print(ex);
         }
      }

      return new ChartPainter(chart, elem, chartinfo);
   }

   /**
    * Turns a missing class into NoClassDefFoundError. That is an Error, not an Exception, so the
    * catch in createPainter does not intercept it and it reaches the caller.
    */
   static Class classForName(String cname) {
      try {
         return Class.forName(cname);
      }
      catch(ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Transient: the lens is not serialized and is null after deserialization until setChart is
    * called. The descriptor is serialized.
    */
   protected transient ChartLens chart;
   protected ChartDescriptor chartinfo;
   /**
    * One id per title type; getTextID and setTextID check the index against this length.
    */
   private String[] textID = new String[3]; // text ids of the titles

   static Class chartLensClass;
   static Class reportElementClass;
   static Class chartDescriptorClass;
}
