/*
 * Builds a ChartXElement from a chart node of a report XML document and returns it to the caller.
 * read sets the generic element, painter and property attributes, then the axis title text IDs and
 * the embedded flag, then walks the node's children through readChartData. That method sends each
 * known child tag to its own reader: the descriptor, condition filter, data selection, filter,
 * background and chart lens. The lens step can replace the chart's lens with one filled from
 * inline text data. The directory cached in dir by read is later used by setBackground.
 */
package fendato.report.io.helper.element;

import fendato.report.ChartDescriptor;
import fendato.report.ChartElement;
import fendato.report.Common;
import fendato.report.ReportSheet;
import fendato.report.StyleFont;
import fendato.report.internal.ChartXElement;
import fendato.report.internal.ConditionAttr;
import fendato.report.internal.DatasetAttr;
import fendato.report.internal.ImageLocation;
import fendato.report.io.helper.ConditionAttrHelper;
import fendato.report.io.helper.ElementHelper;
import fendato.report.io.helper.FilterAttrHelper;
import fendato.report.io.helper.ImageHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.report.lens.AttributeChartLens;
import fendato.report.lens.DefaultChartLens;
import fendato.uql.XDataSelection;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Image;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChartElementHelper extends ElementHelper {

    /**
     * Creates the chart for the ReportSheet passed as obj and fills it in a fixed order.
     * Properties are read before the children because the dataselection branch checks the "query"
     * property, and the band level is applied last so it lands on whichever lens the Chart child
     * left on the element.
     */
    public Object read(Element node, Object obj)
        throws Exception
    {
        ReportSheet report = (ReportSheet) obj;
        // Kept in a field so setBackground can resolve background image paths against the report's
        // directory.
        dir = report.getDirectory();

        ChartXElement chart = new ChartXElement(report);

        // default chart descriptor
        if(chart.getChartDescriptor() == null) {
            chart.setChartDescriptor(new ChartDescriptor());
        }

        setElementAttributes(chart, node, report);
        setPainterAttributes(chart, node);
        readProperties(chart, node);

        // xlabels
        String xlabels = Tool.getAttribute(node, "XTextID");
        if(xlabels != null) {
            chart.setTextID(ChartElement.X_AXIS_TITLE, xlabels);
        }

        // ylabels
        String ylabels = Tool.getAttribute(node, "YTextID");

        if(ylabels != null) {
            chart.setTextID(ChartElement.Y_AXIS_TITLE, ylabels);
        }

        // y2labels
        String y2labels = Tool.getAttribute(node, "Y2TextID");

        if(y2labels != null) {
            chart.setTextID(ChartElement.Y_2ND_AXIS_TITLE, y2labels);
        }

        // embedded
        String embedded = Tool.getAttribute(node, "Embedded");

        // Boolean.valueOf yields true only for "true" in any letter case; any other text gives
        // false.
        if(embedded != null) {
            chart.setEmbedded(Boolean.valueOf(embedded));
        }

        readChartData(chart, node);

        // bandlevel
        String blevel = chart.getProperty("bandlevel");

        // An empty or absent "bandlevel" leaves the lens untouched. A non-numeric value makes
        // parseInt throw NumberFormatException, which ends the whole read.
        if(blevel != null && blevel.length() > 0) {
            // Both the section and the level are set on the lens the element holds at this point,
            // and the lens is then stored on the chart again.
            AttributeChartLens lens = (AttributeChartLens)chart.getChart();
            lens.setSection(curSection);
            lens.setLevel(Integer.parseInt(blevel));
            chart.setChart(lens);
        }

        return chart;
    }

    /**
     * Read element chart data: the chart descriptor, condition filter,
     * data selection, filter, background image and the chart lens.
     * @param chart the specified chart element.
     * @param node element DOM node.
     */
    private void readChartData(ChartXElement chart, Element node)
        throws Exception
    {
	// Children are handled in document order, and tags that match no branch are ignored.
	NodeList nodes = node.getChildNodes();

	for(int i = 0; i < nodes.getLength(); i++) {
	    // Text, comment and other non-element nodes are skipped.
	    if(!(nodes.item(i) instanceof Element)) {
		continue;
	    }

	    Element cnode = (Element) nodes.item(i);

	    // chart descriptor
	    if(cnode.getTagName().equals("ChartDescriptor")) {
		// Because this installs a brand-new descriptor, legend labels set by an earlier Chart
		// child are discarded. The ChartDescriptor child must come before Chart for those labels
		// to survive.
		readChartDescriptor(chart, cnode);
	    }
            else if(cnode.getTagName().equals("conditionFilter")) {
                // The matching helper is looked up by node, report version and report type, and is
                // then cast to the type this tag is expected to produce.
                ConditionAttrHelper helper = (ConditionAttrHelper)
                    ReportHelper.getReportHelper(cnode, reportVersion, reportType);
                ConditionAttr attr = (ConditionAttr)helper.read(cnode, null);

                chart.setConditionFilter(attr);
            }
            // bind to data source when no query is set
            else if(cnode.getTagName().equals("dataselection")) {
                // The data selection is used only when no query was given among the properties
                // read earlier. When a query is set, the child is ignored.
                if(chart.getProperty("query") == null) {
                    XDataSelection dataSelection = new XDataSelection(true);
                    dataSelection.parseXML(cnode); 
                    chart.setDataSelection(dataSelection);
                }
            }
            else if(cnode.getTagName().equals("filter")) {
                FilterAttrHelper helper = (FilterAttrHelper)
                    ReportHelper.getReportHelper(cnode, reportVersion, reportType);
                DatasetAttr attr = (DatasetAttr)helper.read(cnode, null);

                chart.setFilter(attr);
            }
	    // background image
	    else if(cnode.getTagName().equals("Background")) {
		setBackground(chart, cnode);
	    }
	    // chart lens
	    else if(cnode.getTagName().equals("Chart")) {
		setChartLens(chart, cnode);
	    }
	}
    }

    /**
     * Read chart descriptor. This will create a new descriptor and attach
     * to the specified chart element.
     * @param chart chart element.
     * @param cnode the DOM report element node.
     */
    private void readChartDescriptor(ChartXElement chart, Element cnode)
	throws Exception
    {
	// Every attribute below is optional and is set only when present. Values that are not numbers
	// make valueOf or parseInt throw NumberFormatException, which ends the read.
	ChartDescriptor desc = new ChartDescriptor();
	chart.setChartDescriptor(desc);
	String value;

	// value format
	if((value = Tool.getAttribute(cnode, "ValueFormat")) != null) {
	    String type;

	    // When no type is given, a format attribute is treated as a decimal format. For example,
	    // ValueFormat="0.00" with no ValueFormatType goes to
	    // Common.getFormat(Common.DECIMALFORMAT, "0.00").
	    if((type = Tool.getAttribute(cnode, "ValueFormatType")) == null) {
		type = Common.DECIMALFORMAT;
	    }

	    desc.setValueFormat(Common.getFormat(type, value));
	}

	// y axis format
	if((value = Tool.getAttribute(cnode, "YAxisFormat")) != null) {
	    String type;

	    if((type = Tool.getAttribute(cnode, "YAxisFormatType")) == null) {
		type = Common.DECIMALFORMAT;
	    }

	    desc.setYAxisFormat(Common.getFormat(type, value));
	}

	// secondary y axis format
	if((value = Tool.getAttribute(cnode, "SecondaryYAxisFormat")) != null) {
	    String type;

	    if((type = Tool.getAttribute(cnode,
		    "SecondaryYAxisFormatType")) == null) {
		type = Common.DECIMALFORMAT;
	    }

	    desc.setSecondaryYAxisFormat(Common.getFormat(type, value));
	}

	// x axis format
	if((value = Tool.getAttribute(cnode, "XAxisFormat")) != null) {
	    String type;

	    if((type = Tool.getAttribute(cnode, "XAxisFormatType")) == null) {
		type = Common.DECIMALFORMAT;
	    }

	    desc.setXAxisFormat(Common.getFormat(type, value));
	}

	// point size
	if((value = Tool.getAttribute(cnode, "PointSize")) != null) {
	    desc.setPointSize(Float.valueOf(value));
	}

	// x label rotation
	if((value = Tool.getAttribute(cnode, "XLabelRotation")) != null) {
	    desc.setXLabelRotation(Double.valueOf(value));
	}

	// secondary y label rotation
	if((value = Tool.getAttribute(cnode, "SecondaryYLabelRotation")) != null) {
	    desc.setSecondaryYLabelRotation(Double.valueOf(value));
	}

	// y label rotation
	if((value = Tool.getAttribute(cnode, "YLabelRotation")) != null) {
	    desc.setYLabelRotation(Double.valueOf(value));
	}

	// x gap
	if((value = Tool.getAttribute(cnode, "XAxisLeftGap")) != null) {
	    desc.setXAxisLeftGap(Float.valueOf(value));
	}

	if((value = Tool.getAttribute(cnode, "XAxisRightGap")) != null) {
	    desc.setXAxisRightGap(Float.valueOf(value));
	}

	// border
	if((value = Tool.getAttribute(cnode, "BarBorder")) != null) {
	    desc.setBarBorder(Boolean.valueOf(value));
	}

	if((value = Tool.getAttribute(cnode, "PieBorderLineStyle")) != null) {
	    desc.setPieBorderLineStyle(Integer.parseInt(value));
	}

	if((value = Tool.getAttribute(cnode, "PieBorderColor")) != null) {
	    // The integer is a packed RGB value for java.awt.Color, with alpha always opaque. For
	    // example, "16711680" (0xFF0000) gives red.
	    desc.setPieBorderColor(new Color(Integer.parseInt(value)));
	}

	// plot area border
	if((value = Tool.getAttribute(cnode, "PlotAreaBorder")) != null) {
	    desc.setPlotAreaBorder(new Boolean(value));
	}

	// percentage
	if((value = Tool.getAttribute(cnode, "ShowPercentage")) != null) {
	    desc.setShowPercentage(new Boolean(value));
	}

	// pointstyle
	if((value = Tool.getAttribute(cnode, "PointStyle")) != null) {
	    // The list is comma separated and indexed by position. For example, "1,3,5" calls
	    // setPointStyle(0,1), setPointStyle(1,3) and setPointStyle(2,5).
	    String[] styles = Tool.split(value, ',');

	    for(int i = 0; i < styles.length; i++) {
		desc.setPointStyle(i, Integer.parseInt(styles[i]));
	    }
	}

	// line width
	if((value = Tool.getAttribute(cnode, "LineWidth")) != null) {
	    // Each comma-separated width goes to the same index, parsed as a Float.
	    String[] widths = Tool.split(value, ',');

	    for(int i = 0; i < widths.length; i++) {
		desc.setLineWidth(i, Float.valueOf(widths[i]));
	    }
	}

	// first dataset of secondary axis
	if((value = Tool.getAttribute(cnode, "FirstDatasetOfSecondaryAxis")) != null)
	    desc.setFirstDatasetOfSecondaryAxis(Integer.parseInt(value));

	if((value = Tool.getAttribute(cnode, "VerticalGridStyle")) != null) {
	    desc.setVerticalGridStyle(Integer.parseInt(value));
	}

	if((value = Tool.getAttribute(cnode, "LogarithmicYScale")) != null) {
	    desc.setLogarithmicYScale(Boolean.valueOf(value));
	}

	if((value = Tool.getAttribute(cnode, "SecondaryLogarithmicYScale")) != null) {
	    desc.setSecondaryLogarithmicYScale(Boolean.valueOf(value));
	}

	// secondary y axis maximum
	String d;

	if((d = Tool.getAttribute(cnode, "SecondaryMaximum")) != null) {
	    desc.setSecondaryMaximum(Double.valueOf(d));
	}

	// secondary y axis minimum
	if((d = Tool.getAttribute(cnode, "SecondaryMinimum")) != null) {
	    desc.setSecondaryMinimum(Double.valueOf(d));
	}

	// secondary y axis increment
	if((d = Tool.getAttribute(cnode, "SecondaryIncrement")) != null) {
	    desc.setSecondaryIncrement(Double.valueOf(d));
	}

	// secondary y axis minor increment
	if((d = Tool.getAttribute(cnode, "SecondaryMinorIncrement")) != null) {
	    desc.setSecondaryMinorIncrement(Double.valueOf(d));
	}

        // x axis maximum, minimum, increment, minorincrement
	if((d = Tool.getAttribute(cnode, "XMaximum")) != null) {
	    desc.setXMaximum(Double.valueOf(d));
	}

	if((d = Tool.getAttribute(cnode, "XMinimum")) != null) {
	    desc.setXMinimum(Double.valueOf(d));
	}

	if((d = Tool.getAttribute(cnode, "XIncrement")) != null) {
	    desc.setXIncrement(Double.valueOf(d));
	}

	if((d = Tool.getAttribute(cnode, "XMinorIncrement")) != null) {
	    desc.setXMinorIncrement(Double.valueOf(d));
	}

	if((d = Tool.getAttribute(cnode, "XAxisTicked")) != null) {
	    desc.setXAxisTick(new Boolean(d));
	}

	if((d = Tool.getAttribute(cnode, "YAxisTicked")) != null) {
	    desc.setYAxisTick(new Boolean(d));
	}

        if((d = Tool.getAttribute(cnode, "Y2AxisTicked")) != null) {
	    desc.setY2AxisTick(new Boolean(d));
	}

        if((d = Tool.getAttribute(cnode, "XAxisLabelBottom")) != null) {
	    desc.setXAxisLabelBottom(new Boolean(d));
	}

        if((d = Tool.getAttribute(cnode, "LeaderLineUsed")) != null) {
	    desc.setLeaderLine(new Boolean(d));
	}

        // secondary y axis title
	if((d = Tool.getAttribute(cnode, "SecondaryYTitle")) != null) {
	    desc.setSecondaryYTitle(d);
        }

        if((d = Tool.getAttribute(cnode, "LegendBorder")) != null) {
	    desc.setLegendBorder(Integer.parseInt(d));
        }

        if((d = Tool.getAttribute(cnode, "ValueLabelOffset")) != null) {
	    desc.setValueLabelOffset(Integer.parseInt(d));
        }

        if((d = Tool.getAttribute(cnode, "YTitleRotation")) != null) {
	    desc.setYTitleRotation(Double.valueOf(d));
        }

        if((d = Tool.getAttribute(cnode, "SecondaryYTitleRotation")) != null) {
	    desc.setSecondaryYTitleRotation(Double.valueOf(d));
        }

        // axis location
        if((d = Tool.getAttribute(cnode, "XAxisAt")) != null) {
	    desc.setXAxisAt(Double.valueOf(d));
        }

        if((d = Tool.getAttribute(cnode, "XAxisLabelAt")) != null) {
	    desc.setXAxisLabelAt(Double.valueOf(d));
        }

        if((d = Tool.getAttribute(cnode, "YAxisLabelAt")) != null) {
	    desc.setYAxisLabelAt(Double.valueOf(d));
        }

        if((d = Tool.getAttribute(cnode, "GroupBarGap")) != null) {
	    desc.setGroupBarGap(Integer.parseInt(d));
        }

	// background image
	NodeList nodes = Tool.getChildNodesByTagName(cnode, "Image");

	// Only the first Image child is used; any further ones are ignored.
	if(nodes.getLength() > 0) {
	    Element node = (Element) nodes.item(0);
	    ImageHelper helper = (ImageHelper)
		ReportHelper.getReportHelper(node, reportVersion, reportType);

	    desc.setBackgroundImage((Image) helper.read(node, null));
	}
    }

    /**
     * Set chart background image.
     * @param chart chart element.
     * @param bnode chart background image DOM node.
     */
    private void setBackground(ChartXElement chart, Element bnode) {
	// The location is built against the report directory cached by read.
	ImageLocation loc = new ImageLocation(dir);
	String path, ptype, embedded;

	if((path = Tool.getAttribute(bnode, "Path")) != null) {
	    loc.setPath(path);
	}

	// When the node has text content, that text replaces any Path attribute value.
	if((path = Tool.getValue(bnode)) != null) {
	    loc.setPath(path);
	}

	if((ptype = Tool.getAttribute(bnode, "PathType")) != null) {
	    loc.setPathType(Integer.parseInt(ptype));
	}

	if((embedded = Tool.getAttribute(bnode, "Embedded")) != null) {
	    // Only "true" in any letter case marks the image as embedded.
	    loc.setEmbedded(embedded.equalsIgnoreCase("true"));
	}

	chart.setBackgroundImageLocation(loc);
    }

    /**
     * Set chart attributes and model data. If the node contains data, an
     * embedded data model is created and set on the chart.
     * @param chart chart element.
     * @param cnode the DOM report element node.
     */
    private void setChartLens(ChartXElement chart, Element cnode)
        throws Exception
    {
	// lens0 is the chart's current lens and takes all the attributes below. lens is a fresh
	// DefaultChartLens that is installed only when the node carries inline data text.
	DefaultChartLens lens = new DefaultChartLens();
        AttributeChartLens lens0 = (AttributeChartLens) chart.getChart();
	String value;

	// Datasets and Size are required. A missing attribute yields an empty or null string, and
	// parseInt then throws NumberFormatException.
	lens.setDatasetCount(Integer.parseInt(cnode.getAttribute("Datasets")));
	lens.setDatasetSize(Integer.parseInt(Tool.getAttribute(cnode, "Size")));
        // style
	if((value = Tool.getAttribute(cnode, "Style")) != null) {
	    lens0.setStyle(Integer.parseInt(value));
	}

        // styles
	if((value = Tool.getAttribute(cnode, "Styles")) != null) {
	    // Per-index styles are applied after the single Style value, so they are set on top of it.
	    String[] styles = Tool.split(value, ',');

	    for(int i = 0; i < styles.length; i++) {
		lens0.setStyle(i, Integer.parseInt(styles[i]));
	    }
	}

        // color
	if((value = Tool.getAttribute(cnode, "Colors")) != null) {
	    // Each comma-separated entry is a packed RGB integer for the color at the same index.
	    String[] colors = Tool.split(value, ',');

	    for(int i = 0; i < colors.length; i++) {
		lens0.setColor(i, new Color(Integer.parseInt(colors[i])));
	    }
	}

        // maximum
	if((value = Tool.getAttribute(cnode, "Maximum")) != null) {
	    lens0.setMaximum(Double.valueOf(value));
	}

        // minimum
	if((value = Tool.getAttribute(cnode, "Minimum")) != null) {
	    lens0.setMinimum(Double.valueOf(value));
	}

        // increment
	if((value = Tool.getAttribute(cnode, "Increment")) != null) {
	    lens0.setIncrement(Double.valueOf(value));
	}

        // minor increment
	if((value = Tool.getAttribute(cnode, "MinorIncrement")) != null) {
	    lens0.setMinorIncrement(Double.valueOf(value));
	}

        // gap
	if((value = Tool.getAttribute(cnode, "Gap")) != null) {
	    lens0.setGap(Integer.parseInt(value));
	}

        // xtitle
	if((value = Tool.getAttribute(cnode, "XTitle")) != null) {
	    lens0.setXTitle(value);
	}

        // ytitle
	if((value = Tool.getAttribute(cnode, "YTitle")) != null) {
	    lens0.setYTitle(value);
	}

        if((value = Tool.getAttribute(cnode, "TitleFont")) != null) {
	    lens0.setTitleFont(StyleFont.decode(value));
	}

	if((value = Tool.getAttribute(cnode, "GridStyle")) != null) {
	    lens0.setGridStyle(Integer.parseInt(value));
	}

        // border style
	if((value = Tool.getAttribute(cnode, "BorderStyle")) != null) {
	    lens0.setBorderStyle(Integer.parseInt(value));
	}

        // show value
	if((value = Tool.getAttribute(cnode, "ShowValue")) != null) {
	    lens0.setShowValue(Boolean.valueOf(value));
	}

        // precision
	if((value = Tool.getAttribute(cnode, "Precision")) != null) {
	    lens0.setPrecision(Integer.parseInt(value));
	}

        // legend position
        if ((value = Tool.getAttribute(cnode, "LegendPosition")) != null) {
            lens0.setLegendPosition(Integer.parseInt(value));
	}

        // blackwhite
        if ((value = Tool.getAttribute(cnode, "BlackWhite")) != null) {
            lens0.setBlackWhite(Boolean.valueOf(value));
	}
        
	// bar images and legend labels
	NodeList nodes = cnode.getChildNodes();

	for(int i = 0; i < nodes.getLength(); i++) {
	    if(!(nodes.item(i) instanceof Element)) {
		continue;
	    }

	    Element cn = (Element) nodes.item(i);

	    if(cn.getTagName().equals("BarImage")) {
		int idx;
		// Index must be an integer attribute; if it is missing, parseInt on an empty string
		// throws.
		idx = Integer.parseInt(cn.getAttribute("Index"));

		// bar image
        	NodeList nl1 = Tool.getChildNodesByTagName(cn, "Image");

        	// Only the first Image child of a BarImage sets the image at that index.
        	if(nl1.getLength() > 0) {
	            Element n1 = (Element) nl1.item(0);
	            ImageHelper helper = (ImageHelper)
                            ReportHelper.getReportHelper(n1, reportVersion, 
                            reportType);

	            lens0.setBarImage(idx, (Image) helper.read(n1, null));
		}
	    }

	    if(cn.getTagName().equals("LegendLabel")) {
		int idx;
                String legendLabel;
		idx = Integer.parseInt(cn.getAttribute("Index"));

		legendLabel = Tool.getValue(cn);

		// Legend labels go to the chart's current descriptor, not to the lens.
		if(legendLabel != null) {
		    chart.getChartDescriptor().setLegendLabel(idx, legendLabel);
		}
	    }
	}

        // set lens0
        chart.setChart(lens0);

	// Inline data is line based, with carriage returns removed first so CRLF text parses like LF
	// text. Line one holds the dataset labels, line two the category labels, and the remaining
	// lines hold the values, all separated by '|'.
	if(Tool.getValue(cnode) != null) {
	    String[] data = Tool.split(
		   Tool.remove(Tool.getValue(cnode), '\r'), '\n');
	    int idx = 0;
	    String[] dlabels = Tool.split(data[idx], '|');

	    // Labels beyond the declared dataset count are dropped.
	    for(int i = 0; i < dlabels.length && i < lens.getDatasetCount();
		i++) {
		lens.setDatasetLabel(i, dlabels[i]);
	    }

	    idx++;

	    String[] labels = Tool.split(data[idx], '|');

	    // Labels beyond the declared Size are dropped.
	    for(int i = 0; i < labels.length && i < lens.getDatasetSize();
		i++) {
		lens.setLabel(i, labels[i]);
	    }

	    idx++;

	    // Lines from the third onward fill row cnt, with column j per field. For example, with
	    // Datasets=2 and Size=2, the text "A|B\nQ1|Q2\n10|5\n20|x" sets (0,0)=10, (0,1)=5 and
	    // (1,0)=20, and skips "x".
	    for(int i = idx, cnt = 0; i < data.length; i++, cnt++) {
		String[] values = Tool.split(data[i], '|');

		for(int j = 0; j < values.length; j++) {
		    try {
			// A field that is not a number throws here and is skipped, so that cell stays unset
			// while the rest of the row is still read.
			lens.setData(cnt, j, Double.valueOf(values[j]));
		    }
		    catch(Exception ex) {
			// skip values that are not numbers
		    }
		}
	    }

	    // Called after the earlier setChart(lens0), so this data lens is the last one handed to
	    // the element.
	    chart.setChart(lens);
	}
    }

    /**
     * Report directory saved by read and used as the base for background image locations.
     */
    private String dir;
}
