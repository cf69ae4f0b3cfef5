package fendato.report.io;

import fendato.report.ReportSheet;
import fendato.report.Size;
import fendato.report.StyleConstants;
import fendato.report.StylePage;
import fendato.report.internal.PaperSize;
import fendato.report.internal.ReportGenerator;
import fendato.report.internal.ReportLog;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.Enumeration;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

/**
 * SVGGenerator generates a report in SVG format.
 * It uses the Batik SVG tools.
 */
public class SVGGenerator {
    /**
     * Constructor.
     * @param output output stream the report is written into.
     */
    public SVGGenerator(OutputStream output) {
	setOutput(output);
    }

    /**
     * Set the output stream the report is written to.
     * @param output the output stream
     */
    public void setOutput(OutputStream output) {
	this.output = output;
    }

    /**
     * Get the output stream the report is written to.
     * @return the output stream
     */
    public OutputStream getOutput() {
	return output;
    }

    /**
     * Set the page size.
     * @param size page size in inches.
     */
    public void setPageSize(Size size) {
	// convert to point, since there is no need to have higher resolution
	// in SVG viewer
	pagesize = new Dimension((int) (size.width*72), (int) (size.height*72));
    }

    /**
     * Get the page size.
     * @return page dimension in points (1/72 inch).
     */
    public Dimension getPageSize() {
	return pagesize;
    }

    /**
     * Generate a report in the SVG format.
     * @param report report to generate.
     */
    public void generate(ReportSheet report) throws IOException {
	// size of the report paper
	Size ps = PaperSize.getSize(report.getProperty("PageSize"));
	// orientation of the report paper
	int orient =
	    PaperSize.getOrientation(report.getProperty("Orientation"));

	// A missing or unknown PageSize property falls back to US Letter, 8.5 by 11 inches.
	if(ps == null) {
	    ps = StyleConstants.PAPER_LETTER;
	}

	if(orient == PageFormat.PORTRAIT) {
	    setPageSize(new Size(ps.width, ps.height));
	}
	else {
	    setPageSize(new Size(ps.height, ps.width));
	}

	// The pages are laid out at the point size just stored, so this call must come after
	// setPageSize. All are laid out before any is painted, so that {N} is filled in.
	generate(Collections.enumeration(
	   Collections.list(ReportGenerator.generate(report, pagesize))));
    }

    /**
     * Generate all the pages.
     * @param pages page printer used to output the pages.
     */
    public void generate(Enumeration pages) throws IOException {
	try {
	    writePages(pages);
	    output.flush();
	}
	catch(NoSuchMethodError e) {
	    ReportLog.print("SVG generator conflict with DOM. " +
			    "Need to change CLASSPATH to make " +
			    "the etools.jar or a 2.0 and later " +
			    "DOM JAR in the front!");
	}
	catch(IOException e) {
	    throw e;
	}
	catch(Exception e) {
	    // clean off the stack trace in batik
	    throw new IOException(e.toString());
	}
    }

    /**
     * Write the report.
     */
    protected void writePages(Enumeration pages) throws Exception {
	// Get a DOMImplementation.
	DOMImplementation domImpl =
	    GenericDOMImplementation.getDOMImplementation();
	// Create an instance of org.w3c.dom.Document.
	Document document = domImpl.createDocument(null, "svg", null);
	// Create an SVGGraphics2D
	SVGGraphics2D svgGenerator = new SVGGraphics2D(document);

	// All pages go into one SVG document, stacked vertically. Each page starts at the sum of the
	// heights before it, so two 792-point pages start at 0 and 792.
	int offset = 0;

	// Cancelling stops adding pages but still streams what was drawn, giving a partial document
	// rather than none.
	while(pages.hasMoreElements() && !cancelled) {
	    StylePage page = (StylePage) pages.nextElement();
	    Dimension size = page.getPageDimension();
	    Graphics graphics = (Graphics2D) svgGenerator.create(0, offset,
								 size.width,
								 size.height);
	    page.print(graphics);
	    offset += size.height;
	    graphics.dispose();
	}

	boolean useCSS = true; // we want to use CSS style attributes
	// The writer is flushed but never closed, so the caller's stream stays open. Closing it here
	// would close output as well.
	Writer out = new OutputStreamWriter(output, "UTF-8");
	svgGenerator.stream(out, useCSS);
	out.flush();
    }

    /**
     * Cancel the processing.
     */
    public void cancel() {
	cancelled = true;
    }

    /**
     * The default is Letter in points: 8.5 by 72 is 612, and 11 by 72 is 792.
     */
    Dimension pagesize = new Dimension(612, 792); // default letter size
    private boolean cancelled = false;
    protected OutputStream output;
}
