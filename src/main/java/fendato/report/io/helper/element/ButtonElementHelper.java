/*
 * Builds a ButtonElementDef, constructed with null arguments, from a DOM element. It applies the
 * shared element, painter and property settings, then sets the button's Name, Form and Text from
 * attributes, and finally reads the properties a second time.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.ButtonElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

public class ButtonElementHelper extends ElementHelper {
	public Object read(Element elem, Object obj) throws Exception {
		ReportSheet rs = (ReportSheet) obj;
		ButtonElementDef el = new ButtonElementDef(rs, null, null, null);

		setElementAttributes(el, elem, rs);
		setPainterAttributes(el, elem);
		readProperties(el, elem);
		el.setName(Tool.getAttribute(elem, "Name"));
		el.setForm(Tool.getAttribute(elem, "Form"));
		el.setText(Tool.getAttribute(elem, "Text"));
		readProperties(el, elem);

		return el;
	}
}
