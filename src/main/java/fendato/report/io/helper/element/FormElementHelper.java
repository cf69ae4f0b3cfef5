/*
 * Builds a form element for a report sheet from one XML node and returns it. Layout, fonts,
 * colours, underline, embedding and fixed widths come from the node's attributes, and then the
 * generic properties are read. Child elements are handled after that: a Form child is read only
 * when the element is embedded and replaces the form with label/field pairs, and a TextID child
 * sets a label and ID.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.StyleFont;
import fendato.report.internal.FormXElement;
import fendato.report.io.helper.ElementHelper;
import fendato.report.lens.AttributeFormLens;
import fendato.report.lens.DefaultFormLens;
import fendato.util.Tool;

import java.awt.Color;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FormElementHelper extends ElementHelper {
	public Object read(Element node, Object obj) throws Exception {
		ReportSheet sheet = (ReportSheet)obj;
		DefaultFormLens form = new DefaultFormLens();
		FormXElement ele = new FormXElement(sheet);
		setElementAttributes(ele, node, sheet);
		// This must run before the child loop, because it applies the Embedded attribute that the
		// Form branch below checks.
		readFormProperties(ele, node);
		readProperties(ele, node);

		NodeList children = node.getChildNodes();
		
		for(int i=0; i<children.getLength(); i++) {
			if(children.item(i) instanceof Element) {
				Element fieldnode = (Element) children.item(i);
				if(ele.isEmbedded() && fieldnode.getTagName().equals("Form")) {
					// Non-numeric Fields text makes parseInt throw, and that exception leaves
					// read.
					form.setFieldCount(Integer.parseInt(
					Tool.getAttribute(fieldnode, "Fields")));

					// StringTokenizer skips empty tokens, so blank lines do not advance the field
					// index f.
					StringTokenizer token = 
					new StringTokenizer(Tool.getValue(fieldnode), "\n\r");

					for(int f=0; token.hasMoreTokens(); f++) {
						// Each line is split at '|'. For example, "Name|CUST_NAME" gives label
						// "Name" and field "CUST_NAME" at index f.
						String[] data = Tool.split(token.nextToken(), '|');
						form.setLabel(f, data[0]);
						form.setField(f, data[1]);
					}
					
					ele.setForm(form);
				}
				else if(fieldnode.getTagName().equals("TextID")) {
					ele.setTextID(Tool.getAttribute(fieldnode, "Label"),
					Tool.getAttribute(fieldnode,"ID"));
				}
			}
		}
		
		return ele;
	}

	/**
	 * Applies form-level attributes to the element and to its current form lens. Each setting is
	 * applied only when its attribute is present.
	 */
	private void readFormProperties(FormXElement ele, Element node) throws Exception {
		AttributeFormLens form = (AttributeFormLens) ele.getForm();
		String prop;
		
		if((prop = Tool.getAttribute(node, "Layout")) != null) {
			ele.setLayout(Integer.parseInt(prop));
		}

		if((prop = Tool.getAttribute(node, "FieldPerRow")) != null) {
			form.setFieldPerRow(Integer.parseInt(prop));
		}

		if((prop = Tool.getAttribute(node, "LabelFont")) != null) {
			form.setLabelFont(StyleFont.decode(prop));
		}

		if((prop = Tool.getAttribute(node, "LabelForeground")) != null) {
			// new Color(int) takes the low 24 bits as RGB with full opacity. For example,
			// "16711680" (0xFF0000) gives red 255, green 0, blue 0.
			form.setLabelForeground(new Color(Integer.parseInt(prop)));
		}

		if((prop = Tool.getAttribute(node, "LabelBackground")) != null) {
			form.setLabelBackground(new Color(Integer.parseInt(prop)));
		}

		if((prop = Tool.getAttribute(node, "FieldFont")) != null) {
			form.setFont(StyleFont.decode(prop));
		}

		if((prop = Tool.getAttribute(node, "FieldForeground")) != null) {
			form.setForeground(new Color(Integer.parseInt(prop)));
		}

		if((prop = Tool.getAttribute(node, "FieldBackground")) != null) {
			form.setBackground(new Color(Integer.parseInt(prop)));
		}

		if((prop = Tool.getAttribute(node, "Underline")) != null) {
			form.setUnderline(Integer.parseInt(prop));
		}

		if((prop = Tool.getAttribute(node, "EmbedWidth")) != null) {
			// Boolean.valueOf gives true only for "true" in any case; any other text gives false.
			ele.setEmbedWidth(Boolean.valueOf(prop));
		}

		if((prop = Tool.getAttribute(node, "Embedded")) != null) {
			ele.setEmbedded(Boolean.valueOf(prop));
		}

		if((prop = Tool.getAttribute(node, "FixedWidths")) != null) {
			// A comma list such as "40,60,100" becomes the array {40, 60, 100}.
			String[] wstrs = Tool.split(prop, ',');
			int[] widths = new int[wstrs.length];

			for(int i=0; i<widths.length; i++) {
				widths[i] = Integer.parseInt(wstrs[i]);
			}

			ele.setFixedWidths(widths);
		}
    }
}
