/*
 * Builds an image-button element from an XML node: common element and painter attributes, generic
 * properties, then the Name, Form and Resource attributes.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.ImageButtonElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

public class ImageButtonElementHelper extends ElementHelper {
	public Object read(Element node, Object obj) throws Exception {
		ReportSheet sheet = (ReportSheet)obj;
		// The constructor receives nulls, and the three setters below then fill those values from
		// the attributes.
		ImageButtonElementDef ele = new ImageButtonElementDef(sheet, null, null);
		setElementAttributes(ele, node, sheet);
		setPainterAttributes(ele, node);
		readProperties(ele, node);
        ele.setName(Tool.getAttribute(node, "Name"));
        ele.setForm(Tool.getAttribute(node, "Form"));
        ele.setResource(Tool.getAttribute(node, "Resource"));
		readProperties(ele, node);
		return ele;
	}
}
