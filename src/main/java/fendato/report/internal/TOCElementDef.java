package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.TOC;
import fendato.report.TOCElement;

import java.awt.Font;

/**
 * This class implements a TOC element, displayed through a TOC lens.
 */
public class TOCElementDef extends CompositeElementDef
	implements TOCElement {

	/**
	 * Constructor with the report and the TOC object.
	 */
	public TOCElementDef(ReportSheet report, TOC toc) {
		super(report, null);

		// The lens is built from the report passed in. setReport later passes the new report to
		// the lens, and setTOC builds a new lens from the current report.
		setComposite(new TOCLens(report, toc));
		this.toc = toc;
	}

	/**
	 * Set the report this element belongs to.
	 */
	public void setReport(ReportSheet report) {
		super.setReport(report);
		((TOCLens) getComposite()).setReport(report);
	}

	/**
	 * Get the TOC object.
	 */
	public TOC getTOC() {
		return toc;
	}

	/**
	 * Set the TOC object.
	 */
	public void setTOC(TOC toc) {
		ReportSheet report = getReport();

		this.toc = toc;
		setComposite(new TOCLens(report, toc));
	}

	/**
	 * Get the table of content font.
 	 * @return The font applied to the TOC element.
	 */
	public Font getFont() {
		// The font is static on TOC, so setting it here changes every TOC element, not only this
		// one.
		return TOC.getBaseFont();
	}

	/**
	 * Set the table of content font.
	 * @param font The font applied to the TOC element.
	 */
	public void setFont(Font font) {
		TOC.setBaseFont(font);
	}

	/**
	 * Get the element type.
	 */
	public String getType() {
		return "TOC";
	}

	private TOC toc;
}
