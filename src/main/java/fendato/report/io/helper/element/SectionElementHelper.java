/*
 * Rebuilds a section element from its XML node. read creates a SectionXElement, applies the shared
 * element attributes, properties and filter children, and turns the first Section child into a
 * lens through readSectionLens. readSectionLens recurses into nested sections and calls
 * readSectionBand for each band. readSectionBand fills the band's attributes through
 * readBandProperties, adds its shapes, and reads its child elements through their own helpers.
 * Each child element is placed by the FieldProperty node that follows it. Finally read attaches a
 * table, preferring a GroupedTable child over a Table child.
 */
package fendato.report.io.helper.element;

import fendato.report.PageLayout;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionLens;
import fendato.report.internal.ConditionAttr;
import fendato.report.internal.FilterAttr;
import fendato.report.internal.ReportLog;
import fendato.report.internal.SectionXElement;
import fendato.report.io.helper.ConditionAttrHelper;
import fendato.report.io.helper.ElementHelper;
import fendato.report.io.helper.FilterAttrHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.report.io.helper.ShapeHelper;
import fendato.report.lens.DefaultSectionLens;
import fendato.uql.XDataSelection;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SectionElementHelper extends ElementHelper
{
	/**
	 * Read a element from the XML document
	 */
	@Override
	public Object read(Element xml, Object obj) 
		throws Exception
	{
		// The caller passes the owning ReportSheet as obj; any other type fails here with a
		// ClassCastException.
		ReportSheet rs = (ReportSheet) obj;
		
		SectionXElement sxelem = new SectionXElement(rs, null);
		setElementAttributes(sxelem, xml, rs);
		
		// Properties must be read before readFilter, because readFilter checks the "query"
		// property to decide whether to skip a dataselection child.
		readProperties(sxelem, xml);
		
		readFilter(sxelem, xml);
		
		// Only the first Section child is read; any further Section children are ignored.
		NodeList snodes = Tool.getChildNodesByTagName(xml, "Section");

		if(snodes.getLength() > 0) {
			Element snode = (Element) snodes.item(0);
			SectionLens section = readSectionLens(sxelem, snode, rs);
			sxelem.setSection(section);

			NodeList sheadrs = Tool.getChildNodesByTagName(snode,
					"SectionHeader");

			// The first SectionBand of the first SectionHeader is checked for its own RepeatHeader
			// attribute. If it has none, the first header band built by readSectionLens is forced
			// to repeat. For example, a header band with Height="20" and no RepeatHeader ends up
			// repeating, while RepeatHeader="false" keeps the false value set by
			// readBandProperties.
			if(sheadrs.getLength() > 0) {
				sheadrs = Tool.getChildNodesByTagName((Element) sheadrs.item(0), "SectionBand");

				// header bands without an explicit setting repeat by default
				if(sheadrs.getLength() > 0 &&
					Tool.getAttribute((Element) sheadrs.item(0), "RepeatHeader") == null)
					sxelem.getSection().getSectionHeader()[0].setRepeatHeader(true);
			}
		}

		// Direct children are matched by name, ignoring case. A GroupedTable wins, and once one is
		// found the Table search below never runs.
		boolean found = false;

		NodeList nodes0 = xml.getChildNodes();

		for(int i = 0; i < nodes0.getLength(); i++) {
			if(nodes0.item(i).getNodeName().equalsIgnoreCase("GroupedTable")) {
				found = true;
				sxelem.setTable(readTableLens((Element) nodes0.item(i)));
				break;
			}
		}

		if(found) {
			return sxelem;
		}

		// Fallback: the first Table child supplies the table. If neither tag is present, no table
		// is set on the element.
		NodeList nodes1 = xml.getChildNodes();

		for(int i = 0; i < nodes1.getLength(); i++) {
			if(nodes1.item(i).getNodeName().equalsIgnoreCase("Table")) {
				sxelem.setTable(readTableLens((Element) nodes1.item(i)));
				break;
			}
		}

		return sxelem;
	}

	/**
	 * Scans the direct child elements once. If a tag repeats, each match calls the setter again,
	 * so the last occurrence is the one left on the element.
	 */
	private void readFilter(SectionXElement sxelem, Element xml) 
			throws Exception {
		NodeList nodes = xml.getChildNodes();

		for(int i = 0; i < nodes.getLength(); i++) {
			if(!(nodes.item(i) instanceof Element)) {
				continue;
			}

			Element elem0 = (Element) nodes.item(i);

			if(elem0.getNodeName().equalsIgnoreCase("filter")) {
				// The helper is chosen from the node together with this helper's reportVersion and
				// reportType; the cast assumes that lookup returns a FilterAttrHelper for this
				// tag.
				FilterAttrHelper helper = (FilterAttrHelper) ReportHelper.
						getReportHelper(elem0, super.reportVersion, super.reportType);
				FilterAttr filter = (FilterAttr) helper.read(elem0, null);
				sxelem.setFilter(filter);
			} else if(elem0.getNodeName().equalsIgnoreCase("conditionFilter")) {
				ConditionAttrHelper helper = (ConditionAttrHelper) ReportHelper.
						getReportHelper(elem0, super.reportVersion, super.reportType);
				ConditionAttr filter = (ConditionAttr) helper.read(elem0, null);
				sxelem.setConditionFilter(filter);
			} else if(elem0.getNodeName().equalsIgnoreCase("dataselection")) {
				// A data selection is ignored when a "query" property already exists, so a query
				// read by readProperties takes precedence over any dataselection child.
				if(sxelem.getProperty("query") != null) {
					continue;
				}
				XDataSelection dselection = new XDataSelection(true);
				dselection.parseXML(elem0);
				sxelem.setDataSelection(dselection);
			}
		}
	}
	
	/**
	 * Read in the Section object
	 */
	protected SectionLens readSectionLens(SectionXElement sxelem, Element xml, 
		ReportSheet rs) throws Exception
	{
		// Tags are matched case-sensitively here, unlike the table lookup in read. A repeated
		// SectionHeader or SectionFooter replaces the band array set by the earlier one.
		DefaultSectionLens section = new DefaultSectionLens();
		
		NodeList nodes = xml.getChildNodes();
		
		for(int i=0; i<nodes.getLength(); i++) {
			if(!(nodes.item(i) instanceof Element)) continue;
				
			Element elem = (Element) nodes.item(i);
			
			if(elem.getTagName().equals("SectionHeader")) {
				NodeList bars = Tool.getChildNodesByTagName(elem, "SectionBand");
				// The header is set only when at least one SectionBand exists, so an empty
				// SectionHeader leaves the lens as constructed.
				if(bars.getLength()>0) {
					SectionBand[] bands = new SectionBand[bars.getLength()];
					
					for(int j=0; j<bands.length; j++) {
						bands[j] = readSectionBand(sxelem, (Element) bars.item(j), rs);
					}
					
					section.setSectionHeader(bands);
				}
			}
			else if(elem.getTagName().equals("SectionContent")) {
				NodeList contents = elem.getChildNodes();
				// Inside SectionContent, nested Section children recurse into their own lens,
				// while SectionBand children are collected in document order.
				Vector contentv = new Vector();
				
				for(int j=0; j<contents.getLength(); j++) {
					if(!(contents.item(j) instanceof Element)) continue;
				
					Element e = (Element) contents.item(j);
					if(e.getTagName().equals("Section")) {
						SectionLens content = readSectionLens(sxelem, e, rs);
						section.setSectionContent(content);
					}
					else if(e.getTagName().equals("SectionBand")) {
						SectionBand band = readSectionBand(sxelem, e, rs);
						contentv.addElement(band);
					}
				}
				
				// The band array is set after the loop, so when bands are present it is the last
				// setSectionContent call, following any made for nested sections.
				if(contentv.size()>0) {
					SectionBand[] bands = new SectionBand[contentv.size()];
					contentv.copyInto(bands);
					section.setSectionContent(bands);
				}
			}
			else if(elem.getTagName().equals("SectionFooter")) {
				NodeList bars = Tool.getChildNodesByTagName(elem, "SectionBand");
				if(bars.getLength()>0) {
					SectionBand[] bands = new SectionBand[bars.getLength()];
					
					for(int j=0; j<bands.length; j++) {
						bands[j] = readSectionBand(sxelem, (Element) bars.item(j), rs);
					}
					
					section.setSectionFooter(bands);
				}
			}
		}
		
		return section;
	}
	
	/**
	 * Read in the SectionBand object
	 */
	private SectionBand readSectionBand(SectionXElement sxelem, Element xml, 
		ReportSheet rs) throws Exception 
	{
		SectionBand band = new SectionBand(rs);
		// Band attributes are read outside the try below, so a malformed number there propagates
		// to the caller instead of being logged.
		readBandProperties(band, xml);
		
		// Shapes from every Shapes child are read by the helper found for each Shape node and
		// added in document order.
		NodeList shapes = Tool.getChildNodesByTagName(xml, "Shapes");
		for(int i=0; i<shapes.getLength(); i++) {
			Element one = (Element) shapes.item(i);
			NodeList shapeList = Tool.getChildNodesByTagName(one, "Shape");
			
			for(int idx=0; idx<shapeList.getLength(); idx++) {
				Element oneShape = (Element) shapeList.item(idx);
				ShapeHelper ehelper = (ShapeHelper) 
					ReportHelper.getReportHelper(oneShape, super.reportVersion,
					super.reportType);
				PageLayout.Shape shape = (PageLayout.Shape) ehelper.read(oneShape, null);
				band.addShape(shape);
			}
		}
		
		String elemCount = Tool.getAttribute(xml, "Elements");
		
		int count = (elemCount==null ? 0 : Integer.parseInt(elemCount));
		
		// Any exception while reading child elements is logged. The band is then returned holding
		// whatever was added before the failure.
		try {
			NodeList nodes = xml.getChildNodes();
			// prev holds the most recently read element so that a following FieldProperty can
			// place it. It is never reset, so each FieldProperty applies to the latest element
			// read.
			ReportElement prev = null;
			
			for(int i=0; i<nodes.getLength(); i++) {
				if(!(nodes.item(i) instanceof Element)) continue;
					
				Element elem = (Element) nodes.item(i);
				
				// a FieldProperty node places the element read just before it
				if(elem.getTagName().equals("FieldProperty") && prev!=null) {
					// X, Y, Width and Height are all required. A missing one gives parseInt(null),
					// whose NumberFormatException ends the loop through the catch below.
					Rectangle rect = new Rectangle();
					rect.x = Integer.parseInt(Tool.getAttribute(elem, "X"));
					rect.y = Integer.parseInt(Tool.getAttribute(elem, "Y"));
					rect.width = Integer.parseInt(Tool.getAttribute(elem, "Width"));
					rect.height = Integer.parseInt(Tool.getAttribute(elem, "Height"));

					String binding = Tool.getAttribute(elem, "Binding");
					if(binding != null) {
						// The binding is keyed by the placed element's ID.
						band.setBinding(prev.getID(), binding);
					}

					// The separator sits at the element's right edge: X=10 and Width=50 put it at
					// 60. It starts black with border 0 until VLine or VLineColor override it.
					// VLineColor is a decimal integer given to Color(int), which uses its low 24
					// bits as RGB.
					SectionBand.Separator sep = new SectionBand.Separator(
						rect.x+rect.width, 0, Color.black);

					String vline = Tool.getAttribute(elem, "VLine");
					if(vline != null) {
						sep.setBorder(Integer.parseInt(vline));
					}
					
					String vlined = Tool.getAttribute(elem, "VLineColor");
					if(vlined != null) {
						sep.setColor(new Color(Integer.parseInt(vlined)));
					}
					
					// This is the only place a read element joins the band, so an element with no
					// following FieldProperty is read but not added by this method.
					band.addElement(prev, rect, sep);
				}
				else {
					// Every other tag, including a FieldProperty that appears before any element,
					// is handed to the helper found for it. Only ElementHelper results become
					// prev, and each helper is given this section before reading.
					ReportHelper helper0 = ReportHelper.getReportHelper(elem,
						super.reportVersion, super.reportType);

					if(helper0 instanceof ElementHelper) {
						ElementHelper ehelper = (ElementHelper) helper0;
						ehelper.setCurrentSection(sxelem);
						prev = (ReportElement) ehelper.read(elem, rs);
					}
				}
			}
		} catch (Exception ex) {
			ReportLog.print(ex);
		}
		
		return band;
	}
	
	/**
	 * Read in the properties from the XML element for the SectionBand object
	 */
	private void readBandProperties(SectionBand band, Element xml) 
		throws Exception
	{
		// Every attribute is optional. Booleans are true only for a case-insensitive "true"; any
		// other present value sets false.
		String height = Tool.getAttribute(xml, "Height");
		if(height != null) {
			band.setHeight(Float.valueOf(height));
		}

		String visible = Tool.getAttribute(xml, "Visible");
		if(visible != null) {
			band.setVisible(visible.equalsIgnoreCase("true"));
		}

		String shrinkToFit = Tool.getAttribute(xml, "ShrinkToFit");
		if(shrinkToFit != null) {
			band.setShrinkToFit(shrinkToFit.equalsIgnoreCase("true"));
		}

		String repeatHeader = Tool.getAttribute(xml, "RepeatHeader");
		if(repeatHeader != null) {
			band.setRepeatHeader(repeatHeader.equalsIgnoreCase("true"));
		}

		String underlay = Tool.getAttribute(xml, "Underlay");
		if(underlay != null) {
			band.setUnderlay(underlay.equalsIgnoreCase("true"));
		}

		String atBottom = Tool.getAttribute(xml, "AtBottom");
		if(atBottom != null) {
			band.setAtBottom(atBottom.equalsIgnoreCase("true"));
		}

		String suppressBlank = Tool.getAttribute(xml, "SuppressBlank");
		if(suppressBlank != null) {
			band.setSuppressBlank(suppressBlank.equalsIgnoreCase("true"));
		}

		String breakable = Tool.getAttribute(xml, "Breakable");
		if(breakable != null) {
			band.setBreakable(breakable.equalsIgnoreCase("true"));
		}

		String pageBefore = Tool.getAttribute(xml, "PageBefore");
		if(pageBefore != null) {
			band.setPageBefore(pageBefore.equalsIgnoreCase("true"));
		}

		String pageAfter = Tool.getAttribute(xml, "PageAfter");
		if(pageAfter != null) {
			band.setPageAfter(pageAfter.equalsIgnoreCase("true"));
		}

		String background = Tool.getAttribute(xml, "Background");
		if(background != null) {
			// Background and the border colors are decimal integers passed to Color(int).
			// Unparseable numbers throw and propagate out of readSectionBand.
			band.setBackground(new Color(Integer.parseInt(background)));
		}

		String topBorder = Tool.getAttribute(xml, "TopBorder");
		if(topBorder != null) {
			band.setTopBorder(Integer.parseInt(topBorder));
		}

		String leftBorder = Tool.getAttribute(xml, "LeftBorder");
		if(leftBorder != null) {
			band.setLeftBorder(Integer.parseInt(leftBorder));
		}

		String bottomBorder = Tool.getAttribute(xml, "BottomBorder");
		if(bottomBorder != null) {
			band.setBottomBorder(Integer.parseInt(bottomBorder));
		}

		String rightBorder = Tool.getAttribute(xml, "RightBorder");
		if(rightBorder != null) {
			band.setRightBorder(Integer.parseInt(rightBorder));
		}

		String topColor = Tool.getAttribute(xml, "TopColor");
		if(topColor != null) {
			band.setTopBorderColor(new Color(Integer.parseInt(topColor)));
		}

		String leftColor = Tool.getAttribute(xml, "LeftColor");
		if(leftColor != null) {
			band.setLeftBorderColor(new Color(Integer.parseInt(leftColor)));
		}

		String bottomColor = Tool.getAttribute(xml, "BottomColor");
		if(bottomColor != null) {
			band.setBottomBorderColor(new Color(Integer.parseInt(bottomColor)));
		}

		String rightColor = Tool.getAttribute(xml, "RightColor");
		if(rightColor != null) {
			band.setRightBorderColor(new Color(Integer.parseInt(rightColor)));
		}
	}
}
