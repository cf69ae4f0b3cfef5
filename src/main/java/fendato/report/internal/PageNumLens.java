package fendato.report.internal;

import fendato.report.HeadingElement;
import fendato.report.ReportSheet;
import fendato.report.TextLens;

/**
 * PageNumLens, page number lens.
 */
public class PageNumLens implements TextLens {
    /**
     * Create a page number lens.
     * @param heading heading element.
     * @param report root report.
     */
    public PageNumLens(HeadingElement heading, ReportSheet report) {
	this.heading = heading;
	this.report = report;
    }

    /**
     * Get the text.
     */
    public String getText() {
	// The page number comes from the report's map entry for this heading.
	Object ipage = report.headingMap.get(heading);
		
        if(ipage == null) {
	    // Until the heading has a page, a fixed three-character text stands in for it.
	    return "000";
        }

	return ipage.toString();
    }

    /**
     * Get the heading element attached to this object.
     */
    public HeadingElement getHeadingElement() {
	return heading;
    }

    private HeadingElement heading = null;
    private ReportSheet report = null;
}
