/*
 * Builds a TextAreaElementDef for a ReportSheet from one XML element: the shared element, painter
 * and property readers run first, then the Name, Form, Cols and Rows attributes are applied, and
 * finally the element's body text becomes the area's text.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.TextAreaElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

public class TextAreaElementHelper extends ElementHelper {
    @Override
    public Object read(Element parent, Object context) throws Exception {
        // The context must be the ReportSheet being loaded; any other type fails the cast with
        // ClassCastException.
        ReportSheet report = (ReportSheet) context;
        TextAreaElementDef elem = new TextAreaElementDef(report, null, null,
            null);

        setElementAttributes(elem, parent, report);
        setPainterAttributes(elem, parent);
        readProperties(elem, parent);

        String attr = Tool.getAttribute(parent, "Name");
        elem.setName(attr);

        attr = Tool.getAttribute(parent, "Form");
        elem.setForm(attr);

        // Cols and Rows are optional, but a non-numeric value throws NumberFormatException out of
        // read and stops this element from loading.
        attr = Tool.getAttribute(parent, "Cols");

        if (attr != null) {
            elem.setCols(Integer.parseInt(attr));
        }

        attr = Tool.getAttribute(parent, "Rows");

        if (attr != null) {
            elem.setRows(Integer.parseInt(attr));
        }

        readProperties(elem, parent);

        String text = Tool.getValue(parent);

        // An element without body content gets empty text rather than null.
        if (text == null) {
            text = "";
        }

        elem.setText(text);

        return elem;
    }
}
