/*
 * Builds a radio-button element from an XML node. It fills name, form, text, group and selected
 * state from the node's attributes, with the generic properties read around them.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.RadioButtonElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

public class RadioButtonElementHelper extends ElementHelper {
	public Object read(Element node, Object obj) throws Exception {
		ReportSheet sheet = (ReportSheet)obj;
		// The constructor gets nulls and false, and the setters below then fill those values from
		// the attributes.
		RadioButtonElementDef ele = new RadioButtonElementDef(
			sheet,	null, null, null, false, null);
		setElementAttributes(ele, node, sheet);
		setPainterAttributes(ele, node);

		readProperties(ele, node);
        ele.setName(Tool.getAttribute(node, "Name"));
        ele.setForm(Tool.getAttribute(node, "Form"));
        ele.setText(Tool.getAttribute(node, "Text"));
        ele.setGroup(Tool.getAttribute(node, "Group"));

        String selected = Tool.getAttribute(node, "Selected");
        // Selected is true only for "true" in any case; an absent attribute or any other value
        // gives false.
        ele.setSelected(selected != null && selected.equalsIgnoreCase("true"));

		readProperties(ele, node);
		return ele;
	}
}
