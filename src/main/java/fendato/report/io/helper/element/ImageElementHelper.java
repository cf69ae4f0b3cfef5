/*
 * Builds an image element from an XML node. The image source comes from the PathType and Path
 * attributes or from the node's text, and the image data comes from an Image child when the
 * element is embedded. Errors while setting the path type or path are logged and do not stop the
 * read.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.ImageXElement;
import fendato.report.internal.ReportLog;
import fendato.report.io.helper.ElementHelper;
import fendato.report.io.helper.ImageHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.util.Tool;

import java.awt.Image;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ImageElementHelper extends ElementHelper {
	public Object read(Element node, Object obj) throws Exception {
		ReportSheet sheet = (ReportSheet)obj;
		ImageXElement ele = new ImageXElement(sheet);
		setElementAttributes(ele, node, sheet);
		setPainterAttributes(ele, node);

		String str;

		if((str = Tool.getAttribute(node, "PathType")) != null) {
			// A non-numeric PathType is logged through ReportLog and skipped, and reading
			// continues.
			try {
				ele.setPathType(Integer.parseInt(str));
			}
			catch(Exception ex) {
				ReportLog.print(ex);
			}
		}

		if((str = Tool.getAttribute(node, "Path")) != null) {
			try {
				ele.setPath(str);
			}
			catch(Exception ex) {
				ReportLog.print(ex);
			}
		}

		// Non-empty text content is applied after the Path attribute, so it overrides that
		// attribute.
		str = Tool.getValue(node);

		if(str != null && str.length() > 0) {
			try {
				ele.setPath(str);
			}
			catch(Exception ex) {
				ReportLog.print(ex);
			}
		}

		if((str = Tool.getAttribute(node, "Embedded")) != null) {
			ele.setEmbedded(str.equalsIgnoreCase("true"));
		}
		else {
			// An absent Embedded attribute sets the flag to false explicitly rather than leaving
			// the default.
			ele.setEmbedded(false);
		}

		readProperties(ele, node);

		// The Image child is decoded only for embedded images, and only the first one is used.
		if(ele.isEmbedded()) {
			NodeList children = Tool.getChildNodesByTagName(node, "Image");

			if(children.getLength() > 0) {
				Element imageNode = (Element) children.item(0);
				ImageHelper imageHelper = (ImageHelper) ReportHelper.getReportHelper(imageNode, reportVersion, reportType);
				Image image = (Image) imageHelper.read(imageNode, null);
				ele.setImage(image);
			}
		}

		return ele;
	}
}
