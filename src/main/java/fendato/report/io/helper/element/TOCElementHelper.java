/*
 * Builds a table-of-contents element whose optional Style attribute names a TOC class to
 * instantiate.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.TOC;
import fendato.report.internal.TOCElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import java.io.IOException;

import org.w3c.dom.Element;

public class TOCElementHelper extends ElementHelper
{
	/** Read a element from the XML document */
	public Object read(Element xml, Object obj) 
		throws Exception
	{
		ReportSheet rs = (ReportSheet) obj;
		TOCElementDef tele = new TOCElementDef(rs, TOC.DEFAULT);
		setElementAttributes(tele, xml, rs);
	
		String sty = Tool.getAttribute(xml, "Style");
		if(sty != null) {
			// The class is loaded through this helper's class loader without initialization, must
			// subclass TOC, and needs a usable no-argument constructor. Any failure, including a
			// wrong type or a constructor exception, is reported as an IOException saying the
			// class was not found.
			try {
				Class<? extends TOC> tocClass = Class.forName(sty, false,
					TOCElementHelper.class.getClassLoader()).asSubclass(TOC.class);
				tele.setTOC(tocClass.newInstance());
			}
			catch(Exception ex) {
				throw new IOException("Class " + sty  + " not found");
			}
		}

		readProperties(tele, xml);

		return tele;
	}
}
