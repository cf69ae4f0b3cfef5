/*
 * Reads a choice element from its node: generic attributes, name, form and selected item. The
 * options are taken from the text of each Choice child, in document order. With no Choice
 * children, the element gets an empty array.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.ChoiceElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChoiceElementHelper extends ElementHelper {

    public Object read(Element node, Object obj)
        throws Exception
    {
        ReportSheet report = (ReportSheet) obj;
	ChoiceElementDef choice = new ChoiceElementDef(report, null, null, null,
						       null);
        setElementAttributes(choice, node, report);
        setPainterAttributes(choice, node);
	readProperties(choice, node);
	choice.setName(Tool.getAttribute(node, "Name"));
	choice.setForm(Tool.getAttribute(node, "Form"));
	choice.setSelectedItem(Tool.getAttribute(node, "SelectedItem"));

	NodeList nodes = Tool.getChildNodesByTagName(node, "Choice");
	String[] choices = new String[nodes.getLength()];

	for(int i = 0; i < nodes.getLength(); i++) {
	    Element cnode = (Element) nodes.item(i);

	    choices[i] = Tool.getValue(cnode);
	}

	choice.setChoices(choices);

	return choice;
    }
}
