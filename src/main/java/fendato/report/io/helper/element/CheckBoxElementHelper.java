/*
 * Reads a check box element from its node: generic element, painter and property attributes, then
 * name, form and label text. It is marked selected only when the Selected attribute is "true" in
 * any letter case. Properties are read both before and after these fields.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.CheckBoxElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

public class CheckBoxElementHelper extends ElementHelper {

    public Object read(Element node, Object obj)
        throws Exception
    {
        ReportSheet report = (ReportSheet) obj;
	CheckBoxElementDef check = new CheckBoxElementDef(report, null, null,
							  null, false);
        setElementAttributes(check, node, report);
        setPainterAttributes(check, node);
	readProperties(check, node);
	check.setName(Tool.getAttribute(node, "Name"));
	check.setForm(Tool.getAttribute(node, "Form"));
	check.setText(Tool.getAttribute(node, "Text"));

	String value = Tool.getAttribute(node, "Selected");

	check.setSelected(value != null && value.equalsIgnoreCase("true"));
	readProperties(check, node);

	return check;
    }
}
