package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.AreaBreakElementDef;
import fendato.report.io.helper.ElementHelper;

import org.w3c.dom.Element;

/**
 * The AreaBreakElementHelper class is used to read an Area Break element.
 */
public class AreaBreakElementHelper extends ElementHelper {
	/**
	 * Reads the element definition (AreaBreakElementDef), applying the
	 * common element attributes with setElementAttributes and the
	 * properties with readProperties.
	 *
	 * @return the element definition.
	 */
	public Object read(Element elem, Object obj) throws Exception {
		// obj must be the ReportSheet that owns the element, or the cast throws
		// ClassCastException.
		ReportSheet rs = (ReportSheet) obj;
		AreaBreakElementDef el = new AreaBreakElementDef(rs);

		// Common element attributes are applied first, then the property entries are read onto the
		// same definition.
		setElementAttributes(el, elem, rs);// general properties for all elements
		readProperties(el, elem); // reads properties

		return el;
	}
}
