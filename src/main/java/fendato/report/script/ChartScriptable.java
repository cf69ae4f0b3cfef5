/*
 * Exposes a chart report element's settings to scripts as named properties, each bound by name to
 * getter and setter methods on the element, on its chart lens or on its chart descriptor. The
 * constructor registers the properties that need only the element's class. setElement, once given
 * the host element, makes sure a descriptor exists and then registers the rest against that
 * element's current lens and descriptor objects. Array-valued properties take their lengths from
 * the lens's dataset figures at that moment. Class objects for value and owner types are looked up
 * by name on first use and kept in static fields shared by all instances.
 */
package fendato.report.script;

import fendato.report.ChartDescriptor;
import fendato.report.ChartElement;
import fendato.report.ChartLens;
import fendato.report.ReportElement;

/**
 * The ChartElement scriptable.
 *
 */
public class ChartScriptable extends PainterScriptable {
   /**
    * Only properties that need no particular element object are registered here, because no host
    * element exists yet; everything bound to a lens or descriptor instance waits for setElement.
    */
   public ChartScriptable() {
	super();

    // Each call passes the property name, the getter and setter method names, the value type and
    // the declaring type. The type arguments use the cache-on-first-use pattern of the static
    // fields below.
    this.addProperty("chart", "getChart", "setChart",
			     chartLensClass==null?
			     (chartLensClass=loadClass("fendato.report.ChartLens")):
			     chartLensClass,
			     chartElementClass==null?
			     (chartElementClass=loadClass("fendato.report.ChartElement")):
			     chartElementClass);

    // Binds the descriptor object itself as a property, with ChartElement declaring the accessor
    // pair.
    this.addProperty("chartDescriptor",
			     "getChartDescriptor", "setChartDescriptor",
			     chartDescriptorClass==null?
			     (chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			     chartDescriptorClass,
			     chartElementClass==null?
			     (chartElementClass=loadClass("fendato.report.ChartElement")):
			     chartElementClass);

    // Unlike the other two, this goes through ReportElement's generic getProperty and setProperty,
    // with the extra argument array carrying the key "query" for those calls.
    this.addProperty("query", "getProperty", "setProperty",
			     stringClass==null?
			     (stringClass=loadClass("java.lang.String")):
			     stringClass,
			     reportElementClass==null?
			     (reportElementClass=loadClass("fendato.report.ReportElement")):
			     reportElementClass,
			     new Object[] {"query"});
   }

   /**
    * Set host report element.
    */
   public void setElement(ReportElement elem) {
   	// The superclass is given the element first, and only then does validate run and the
   	// chart-specific properties get added on top.
   	super.setElement(elem);

      validate();

	 // The cast throws ClassCastException unless the element is a ChartElement, so this scriptable
	 // is meant only for chart elements.
	 ChartElement chart = (ChartElement) elem;
      // always set a chart descriptor
      if(chart.getChartDescriptor() == null) {
	 // A descriptor is created here when missing, so cd, read just below, is never null and every
	 // descriptor-backed property has an object to act on.
	 chart.setChartDescriptor(new ChartDescriptor());
      }

	// chart lens: properties
	ChartLens cl = chart.getChart();
	// cl and cd are read once, so the properties below stay bound to these two objects as they
	// were when setElement ran.
	ChartDescriptor cd = chart.getChartDescriptor();
	// This is the only registration here that names a setter but no getter; a ChartArray wrapping
	// this scriptable is passed as the property's object.
	addProperty("dataset", "setChart",
			chartLensClass==null?
			(chartLensClass=loadClass("fendato.report.ChartLens")):
			chartLensClass,
			chartElementClass==null?
			(chartElementClass=loadClass("fendato.report.ChartElement")):
			chartElementClass, new ChartArray(this));
	// Per-point labels read and write the lens's Label values; the array length is the dataset
	// size, the number of points in each dataset.
	addProperty("label",
			new ArrayProperty(cl, "Label",
			stringClass==null?
			(stringClass=loadClass("java.lang.String")):
			stringClass, cl.getDatasetSize()));
	// Per-dataset labels are sized by the dataset count instead. With 3 datasets of 5 points each,
	// label gets length 5 and datasetLabel length 3.
	addProperty("datasetLabel",
			new ArrayProperty(cl, "DatasetLabel",
			stringClass==null?
			(stringClass=loadClass("java.lang.String")):
			stringClass, cl.getDatasetCount()));
	// Legend labels live on the descriptor, not the lens, yet the length still comes from the
	// lens's dataset size.
	addProperty("legendLabel",
			new ArrayProperty(cd, "LegendLabel",
			stringClass==null?
			(stringClass=loadClass("java.lang.String")):
			stringClass, cl.getDatasetSize()));
	// Style values are ints, one per dataset, so the length follows the dataset count.
	addProperty("style",
			new ArrayProperty(cl, "Style", int.class, cl.getDatasetCount()));
	// attribute chart lens
	addProperty("maximum", "getMaximum", "setMaximum",
			numberClass==null?
			(numberClass=loadClass("java.lang.Number")):
			numberClass,
			attributeChartLensClass==null?
			(attributeChartLensClass=loadClass("fendato.report.lens.AttributeChartLens")):
			attributeChartLensClass,
			cl);
	// Like maximum above, the minimum, increment and minor-increment accessors are declared on
	// AttributeChartLens and given the lens cl as their object, typed as Number.
	addProperty("minimum", "getMinimum", "setMinimum",
			numberClass==null?
			(numberClass=loadClass("java.lang.Number")):
			numberClass,
			attributeChartLensClass==null?
			(attributeChartLensClass=loadClass("fendato.report.lens.AttributeChartLens")):
			attributeChartLensClass,
			cl);
	addProperty("increment", "getIncrement", "setIncrement",
			numberClass==null?
			(numberClass=loadClass("java.lang.Number")):
			numberClass,
			attributeChartLensClass==null?
			(attributeChartLensClass=loadClass("fendato.report.lens.AttributeChartLens")):
			attributeChartLensClass,
			cl);
	addProperty("minorIncrement", "getMinorIncrement", "setMinorIncrement",
			numberClass==null?
			(numberClass=loadClass("java.lang.Number")):
			numberClass,
			attributeChartLensClass==null?
			(attributeChartLensClass=loadClass("fendato.report.lens.AttributeChartLens")):
			attributeChartLensClass,
			cl);
	// Primitive value types such as int and boolean are passed directly as class literals, since
	// these need no lookup by name.
	addProperty("gap", "getGap", "setGap",
			int.class,
			attributeChartLensClass==null?
			(attributeChartLensClass=loadClass("fendato.report.lens.AttributeChartLens")):
			attributeChartLensClass,
			cl);
	addProperty("barAsOneDataset", "isBarAsOneDataset", "setBarAsOneDataset",
			boolean.class,
			attributeChartLensClass==null?
			(attributeChartLensClass=loadClass("fendato.report.lens.AttributeChartLens")):
			attributeChartLensClass,
			cl);
	// Colors are typed as Object and sized to whichever of the two lens counts is larger. With 3
	// datasets of 5 points the array has length 5; with 8 datasets of 2 points it has length 8.
	addProperty("color",
			new ArrayProperty(cl, "Color",
			objectClass==null?
			(objectClass=loadClass("java.lang.Object")):
			objectClass, Math.max(cl.getDatasetCount(), cl.getDatasetSize())));
	addProperty("blackWhite", "isBlackWhite", "setBlackWhite",
			boolean.class,
			attributeChartLensClass==null?
			(attributeChartLensClass=loadClass("fendato.report.lens.AttributeChartLens")):
			attributeChartLensClass,
			cl);
	// The axis titles are Strings on the lens; the secondary Y title further down is registered on
	// the descriptor instead.
	addProperty("xTitle", "getXTitle", "setXTitle",
			stringClass==null?
			(stringClass=loadClass("java.lang.String")):
			stringClass,
			attributeChartLensClass==null?
			(attributeChartLensClass=loadClass("fendato.report.lens.AttributeChartLens")):
			attributeChartLensClass,
			cl);
	addProperty("yTitle", "getYTitle", "setYTitle",
			stringClass==null?
			(stringClass=loadClass("java.lang.String")):
			stringClass,
			attributeChartLensClass==null?
			(attributeChartLensClass=loadClass("fendato.report.lens.AttributeChartLens")):
			attributeChartLensClass,
			cl);
	addProperty("titleFont", "getTitleFont", "setTitleFont",
			fontClass==null?
			(fontClass=loadClass("java.awt.Font")):
			fontClass,
			attributeChartLensClass==null?
			(attributeChartLensClass=loadClass("fendato.report.lens.AttributeChartLens")):
			attributeChartLensClass,
			cl);
	addProperty("gridStyle", "getGridStyle", "setGridStyle",
			int.class,
			attributeChartLensClass==null?
			(attributeChartLensClass=loadClass("fendato.report.lens.AttributeChartLens")):
			attributeChartLensClass,
			cl);
	addProperty("borderStyle", "getBorderStyle", "setBorderStyle",
			int.class,
			attributeChartLensClass==null?
			(attributeChartLensClass=loadClass("fendato.report.lens.AttributeChartLens")):
			attributeChartLensClass,
			cl);
	addProperty("showValue", "isShowValue", "setShowValue",
			boolean.class,
			attributeChartLensClass==null?
			(attributeChartLensClass=loadClass("fendato.report.lens.AttributeChartLens")):
			attributeChartLensClass,
			cl);
	addProperty("precision", "getPrecision", "setPrecision",
			int.class,
			attributeChartLensClass==null?
			(attributeChartLensClass=loadClass("fendato.report.lens.AttributeChartLens")):
			attributeChartLensClass,
			cl);
	addProperty("legendPosition", "getLegendPosition", "setLegendPosition",
			int.class,
			attributeChartLensClass==null?
			(attributeChartLensClass=loadClass("fendato.report.lens.AttributeChartLens")):
			attributeChartLensClass,
			cl);
	// chart descriptor
	addProperty("valueFormat", "getValueFormat", "setValueFormat",
			formatClass==null?
			(formatClass=loadClass("java.text.Format")):
			formatClass,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	// From here on, registrations pass the descriptor cd with ChartDescriptor as the declaring
	// type; formats use java.text.Format as the value type.
	addProperty("secondaryYAxisFormat",
			"getSecondaryYAxisFormat", "setSecondaryYAxisFormat",
			formatClass==null?
			(formatClass=loadClass("java.text.Format")):
			formatClass,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("yAxisFormat", "getYAxisFormat", "setYAxisFormat",
			formatClass==null?
			(formatClass=loadClass("java.text.Format")):
			formatClass,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	// The point size is a float, while pointStyle, lineWidth and lineStyle below are per-series
	// arrays.
	addProperty("pointSize", "getPointSize", "setPointSize",
			float.class,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	// The three per-series arrays here all have the fixed length 10, not a length taken from the
	// lens's dataset counts.
	addProperty("pointStyle",
			new ArrayProperty(cd, "PointStyle", int.class, 10));
	addProperty("lineWidth",
			new ArrayProperty(cd, "LineWidth", float.class, 10));
	addProperty("lineStyle",
			new ArrayProperty(cd, "LineStyle", int.class, 10));
	// Rotations are doubles, as are yLabelRotation and yTitleRotation further down.
	addProperty("xLabelRotation", "getXLabelRotation", "setXLabelRotation",
			double.class,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("barBorder", "isBarBorder", "setBarBorder",
			boolean.class,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	// An int value on the descriptor, exposed under the same name as its accessors.
	addProperty("firstDatasetOfSecondaryAxis",
			"getFirstDatasetOfSecondaryAxis",
			"setFirstDatasetOfSecondaryAxis",
			int.class,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("verticalGridStyle", "getVerticalGridStyle",
			"setVerticalGridStyle",
			int.class,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("axisLineStyle", "getAxisLineStyle",
			"setAxisLineStyle",
			int.class,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("logarithmicYScale",
			"isLogarithmicYScale", "setLogarithmicYScale",
			boolean.class,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("secondaryLogarithmicYScale",
			"isSecondaryLogarithmicYScale",
			"setSecondaryLogarithmicYScale",
			boolean.class,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	// The secondary axis range and step values mirror maximum, minimum, increment and
	// minorIncrement, but they sit on the descriptor and not the lens.
	addProperty("secondaryMaximum", "getSecondaryMaximum", "setSecondaryMaximum",
			numberClass==null?
			(numberClass=loadClass("java.lang.Number")):
			numberClass,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("secondaryMinimum", "getSecondaryMinimum", "setSecondaryMinimum",
			numberClass==null?
			(numberClass=loadClass("java.lang.Number")):
			numberClass,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("secondaryIncrement", "getSecondaryIncrement", "setSecondaryIncrement",
			numberClass==null?
			(numberClass=loadClass("java.lang.Number")):
			numberClass,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("secondaryMinorIncrement", "getSecondaryMinorIncrement",
		"setSecondaryMinorIncrement",
		numberClass==null?
		(numberClass=loadClass("java.lang.Number")):
		numberClass,
		chartDescriptorClass==null?
		(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
		chartDescriptorClass,
		cd);
	addProperty("secondaryYTitle", "getSecondaryYTitle", "setSecondaryYTitle",
			stringClass==null?
			(stringClass=loadClass("java.lang.String")):
			stringClass,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	// The X-axis range and step values, like the secondary ones, are Number-typed descriptor
	// properties.
	addProperty("xMaximum", "getXMaximum", "setXMaximum",
			numberClass==null?
			(numberClass=loadClass("java.lang.Number")):
			numberClass,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("xMinimum", "getXMinimum", "setXMinimum",
			numberClass==null?
			(numberClass=loadClass("java.lang.Number")):
			numberClass,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("xIncrement", "getXIncrement", "setXIncrement",
			numberClass==null?
			(numberClass=loadClass("java.lang.Number")):
			numberClass,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("xMinorIncrement", "getXMinorIncrement", "setXMinorIncrement",
			numberClass==null?
			(numberClass=loadClass("java.lang.Number")):
			numberClass,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("logarithmicXScale",
			"isLogarithmicXScale", "setLogarithmicXScale",
			boolean.class,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("xAxisFormat", "getXAxisFormat", "setXAxisFormat",
			formatClass==null?
			(formatClass=loadClass("java.text.Format")):
			formatClass,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	// The value type is java.awt.Image, loaded and cached like the other by-name types.
	addProperty("backgroundImage", "getBackgroundImage", "setBackgroundImage",
			imageClass==null?
			(imageClass=loadClass("java.awt.Image")):
			imageClass,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("legendBorder", "getLegendBorder", "setLegendBorder",
			int.class,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	// The axis position values and the two axis label position values are typed as Number.
	addProperty("xAxisAt", "getXAxisAt", "setXAxisAt",
			numberClass==null?
			(numberClass=loadClass("java.lang.Number")):
			numberClass,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("xAxisLabelAt", "getXAxisLabelAt", "setXAxisLabelAt",
			numberClass==null?
			(numberClass=loadClass("java.lang.Number")):
			numberClass,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("yAxisLabelAt", "getYAxisLabelAt", "setYAxisLabelAt",
			numberClass==null?
			(numberClass=loadClass("java.lang.Number")):
			numberClass,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("leaderLine", "isLeaderLine", "setLeaderLine",
			boolean.class,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("xAxisTick", "isXAxisTick", "setXAxisTick",
			boolean.class,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("yAxisTick", "isYAxisTick", "setYAxisTick",
			boolean.class,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("y2AxisTick", "isY2AxisTick", "setY2AxisTick",
			boolean.class,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("yLabelRotation", "getYLabelRotation", "setYLabelRotation",
			double.class,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("yTitleRotation", "getYTitleRotation", "setYTitleRotation",
			double.class,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("valueLabelOffset", "getValueLabelOffset", "setValueLabelOffset",
			int.class,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("xAxisLeftGap", "getXAxisLeftGap", "setXAxisLeftGap",
			float.class,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("xAxisRightGap", "getXAxisRightGap", "setXAxisRightGap",
			float.class,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	// Pie border line style is an int; the matching color below uses java.awt.Color as its value
	// type.
	addProperty("pieBorderLineStyle",
			"getPieBorderLineStyle", "setPieBorderLineStyle",
			int.class,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("pieBorderColor",
			"getPieBorderColor", "setPieBorderColor",
			colorClass==null?
			(colorClass=loadClass("java.awt.Color")):
			colorClass,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("xAxisLabelBottom", "isXAxisLabelBottom", "setXAxisLabelBottom",
			boolean.class,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("groupBarGap", "getGroupBarGap", "setGroupBarGap",
			int.class,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	addProperty("plotAreaBorder", "isPlotAreaBorder", "setPlotAreaBorder",
			boolean.class,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
	// This is the last registration; any new descriptor property follows the same pattern, reusing
	// chartDescriptorClass and cd.
	addProperty("showPercentage", "isShowPercentage", "setShowPercentage",
			boolean.class,
			chartDescriptorClass==null?
			(chartDescriptorClass=loadClass("fendato.report.ChartDescriptor")):
			chartDescriptorClass,
			cd);
   }

   /**
    * Get class name.
    */
   public String getClassName() {
      // Always returns "ChartElement", the name for this scriptable whatever the concrete element
      // passed to setElement.
      return "ChartElement";
   }

   /**
    * These static Class fields start out null and are filled on first use by the ternaries above,
    * so each name is looked up once and then reused by later calls and instances.
    */
   static Class chartLensClass;
   static Class chartElementClass;
   static Class stringClass;
   static Class numberClass;
   static Class attributeChartLensClass;
   static Class objectClass;
   static Class fontClass;
   static Class formatClass;
   static Class chartDescriptorClass;
   static Class imageClass;
   static Class colorClass;
   static Class reportElementClass;

	/**
	 * Class.forName loads by fully qualified name. The checked ClassNotFoundException is rethrown
	 * as NoClassDefFoundError, an Error, so the calls inline in constructor and method arguments
	 * need no try/catch.
	 */
	static Class loadClass(String cname) {
		try { return Class.forName(cname); }
		catch(ClassNotFoundException ex) {
			// Only the exception's message is kept, so the new error reports the missing name but
			// carries no link to the original exception.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
