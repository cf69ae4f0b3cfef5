/*
 * Builds a TextFieldElementDef from one XML element, taking Name, Form and the initial text from
 * attributes, plus an optional numeric Cols.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.TextFieldElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

public class TextFieldElementHelper extends ElementHelper {
    @Override
    public Object read(Element parent, Object context) throws Exception {
        // The context has to be the ReportSheet being loaded, or the cast throws
        // ClassCastException.
        ReportSheet report = (ReportSheet) context;
        TextFieldElementDef elem = new TextFieldElementDef(report, null, null,
            null);

        setElementAttributes(elem, parent, report);
        setPainterAttributes(elem, parent);
        readProperties(elem, parent);

        String attr = Tool.getAttribute(parent, "Name");
        elem.setName(attr);

        attr = Tool.getAttribute(parent, "Form");
        elem.setForm(attr);

        // The text comes from the Text attribute rather than the element body, and null is passed
        // to setText when the attribute is absent.
        attr = Tool.getAttribute(parent, "Text");
        elem.setText(attr);

        attr = Tool.getAttribute(parent, "Cols");

        if (attr != null) {
            elem.setCols(Integer.parseInt(attr));
        }

        readProperties(elem, parent);

        return elem;
    }
}
