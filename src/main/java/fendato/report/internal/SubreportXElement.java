package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.io.Builder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Subreport element that loads the subreport from a resource.
 */
public class SubreportXElement extends SubreportElementDef {
	/**
	 * Create a subreport element.
	 */
	public SubreportXElement(ReportSheet report) {
		super(report);
	}

	/**
	 * Get the resource name.
	 */
	public String getResource() {
		return template;
	}

	/**
	 * Set the resource name.
	 */
	public void setResource(String file) throws IOException {
		this.template = file;

		if(file != null) {
			// The path is resolved relative to this class, so names without a leading slash are
			// looked up in this package.
			InputStream input = getClass().getResourceAsStream(file);

			if(input != null) {
				ReportSheet subreport =
					Builder.getBuilder(1, input).read(".");

				setSubreport(subreport);
			}
			else {
				// A missing resource is only logged. The name is still stored and the previous
				// subreport, if any, stays in place.
				ReportLog.print("Subreport not found: " + file);
			}
		}
	}

	/**
	 * Get the string representation.
	 */
	public String toString() {
		// A set resource name shows in place of the element type.
		return (template != null)
			? getID() + " [" + template + "]"
			: super.toString();
   	}

	private String template;
}
