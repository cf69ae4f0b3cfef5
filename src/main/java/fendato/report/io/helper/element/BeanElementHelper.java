/*
 * Turns a bean element and its BeanProperty children into a BeanElementDef. The sheet passed as
 * obj supplies the directory that image paths are resolved against. The Type attribute of each
 * child picks how its text becomes a Java value, and that value is then stored on the definition
 * under the child's Name.
 */
package fendato.report.io.helper.element;

import fendato.report.Common;
import fendato.report.Hyperlink;
import fendato.report.Position;
import fendato.report.ReportSheet;
import fendato.report.Size;
import fendato.report.StyleFont;
import fendato.report.internal.BeanElementDef;
import fendato.report.internal.ImageLocation;
import fendato.report.internal.MetaImage;
import fendato.report.internal.ReportLog;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BeanElementHelper extends ElementHelper {
	public Object read(Element elem, Object obj) throws Exception {
		ReportSheet rs = (ReportSheet) obj;
		// The Name attribute is passed to the constructor.
		BeanElementDef el = new BeanElementDef(rs, Tool.
							getAttribute(elem, "Name"));
		String id = null;

		// ID and BeanName are set only when their attributes are present, so absent ones leave the
		// definition's own values.
		if((id = Tool.getAttribute(elem, "ID")) != null) {
			el.setID(id);
		}

		if((id = Tool.getAttribute(elem, "BeanName")) != null) {
			el.setBeanName(id);
		}

		readProperties(el, elem);

		NodeList nodes = Tool.getChildNodesByTagName(elem, "BeanProperty");

		for(int i = 0; i < nodes.getLength(); i++) {
			Element node = (Element) nodes.item(i);
			String name = Tool.getAttribute(node, "Name");
			String type = Tool.getAttribute(node, "Type");
			Object value = null;
			// default to String when no type is set
			if(type == null) {
				type = "String";
			}

			// The value is an integer RGB, so "255" gives Color(255), which is pure blue.
			if(type.equals("Color")) {
				String color = Tool.getAttribute(node, "Value");
				int cv = Integer.parseInt(color);
				value = new Color(cv);
			} else if(type.equals("Dimension")) {
				// A value such as "640x480" is split on 'x' into a width of 640 and a height of
				// 480.
				String[] xy = Tool.split(Tool.getAttribute(node, "Value"), 'x');
				value = new Dimension(Integer.parseInt(xy[0]),
									  Integer.parseInt(xy[1]));
			} else if(type.equals("Font")) {
				String font = Tool.getAttribute(node, "Value");
				value = StyleFont.decode(font);
			} else if(type.equals("Format")) {
				// The format kind comes from FormatType, defaulting to Common.DECIMALFORMAT, and
				// the mask comes from the Format attribute rather than Value.
				String fmt = Tool.getAttribute(node, "FormatType");

				if(fmt == null) {
					fmt = Common.DECIMALFORMAT;
				}

				String mask = Tool.getAttribute(node, "Format");
				value = Common.getFormat(fmt, mask);
			} else if(type.equals("Image")) {
				// The image path is the element's text, not an attribute, and is resolved against
				// the sheet's directory; PathType, when given, is parsed as an int.
				ImageLocation img = new ImageLocation(rs.getDirectory());
				String path;

				if((path = Tool.getValue(node)) != null) {
					img.setPath(path);
				}

				if((path = Tool.getAttribute(node, "PathType")) != null) {
					img.setPathType(Integer.parseInt(path));
				}

				value = new MetaImage(img);
			} else if(type.equals("Insets")) {
				// The four comma-separated numbers map in Insets order, so "1,2,3,4" gives top 1,
				// left 2, bottom 3, right 4.
				String[] val = Tool.split(Tool.getAttribute(node, "Value"), ',');
				value = new Insets(Integer.parseInt(val[0]), Integer.
								   parseInt(val[1]),
								   Integer.parseInt(val[2]), Integer.
								   parseInt(val[3]));
			} else if(type.equals("Position")) {
				String[] val = Tool.split(Tool.getAttribute(node, "Value"), ',');
				value = new Position(Float.valueOf(val[0]).floatValue(),
									 Float.valueOf(val[1]).floatValue());
			} else if(type.equals("Size")) {
				String[] val = Tool.split(Tool.getAttribute(node, "Value"), 'x');
				value = new Size(Float.valueOf(val[0]).floatValue(),
								 Float.valueOf(val[1]).floatValue());
			} else if(type.equals("TOC")) {
				// The class named in Value is created through its no-argument constructor; if this
				// throws, the error is logged and null is stored.
				try {
					String cls = Tool.getAttribute(node, "Value");
					value = Class.forName(cls).newInstance();
				} catch(Exception e) {
					ReportLog.print(e);
				}
			} else if(type.equals("Hyperlink")) {
				String val = Tool.getAttribute(node, "Value");
				value = new Hyperlink(val);
			} else if(type.equals("Boolean")) {
				// Only "true", in any letter case, gives true; any other text, including a missing
				// attribute, gives false.
				value = Boolean.valueOf(Tool.getAttribute(node, "Value"));
			} else if(type.equals("Double")) {
				value = Double.valueOf(Tool.getAttribute(node, "Value"));
			} else if(type.equals("Float")) {
				value = Float.valueOf(Tool.getAttribute(node, "Value"));
			} else if(type.equals("Integer")) {
				value = Integer.valueOf(Tool.getAttribute(node, "Value"));
			} else if(type.equals("Long")) {
				value = Long.valueOf(Tool.getAttribute(node, "Value"));
			} else if(type.equals("double[]")) {
				// "1.5,2" becomes {1.5, 2.0}.
				String [] val = Tool.split(Tool.getAttribute(node, "Value"), ',');
				double [] dval = new double[val.length];

				for(int j = 0; j < val.length; j++) {
					dval[j] = Double.valueOf(val[j]).doubleValue();
				}

				value = dval;
			} else if(type.equals("String[]")) {
				value = Tool.split(Tool.getAttribute(node, "Value"), ',');
			} else {
				// Every other type name, including the default "String", keeps the raw Value
				// attribute, or the element's text when that attribute is absent.
				value = Tool.getAttribute(node, "Value");

				if(value == null) {
					value = Tool.getValue(node);
				}
			}

			el.setBeanProperty(name, value);
		}

		return el;
	}
}
