/*
 * Row array for a section element, which finds its table through the owning SectionScriptable
 * rather than a TableScriptable.
 */
package fendato.report.script;

import fendato.report.SectionElement;
import fendato.report.TableLens;
import fendato.report.internal.SectionXElement;

public class SectionTableArray extends TableArray {
	public SectionTableArray(SectionScriptable section, boolean data) {
		super(null, data);
		this.section = section;
	}

	/**
	 * Return the name of the class.
	 */
	public String getClassName() { return "Table"; }

	/**
	 * Get the element's current table.
	 */
	public TableLens getElementTable() {
		if(section != null) {
			// The data array on a SectionXElement uses its root table; any other element is cast
			// to SectionElement.
			if(super.data && section.getElement() instanceof SectionXElement) {
				return ((SectionXElement) section.getElement()).getRootTable();
			}

			return ((SectionElement) section.getElement()).getTable();
		}

		return null;
	}

	SectionScriptable section;
}
