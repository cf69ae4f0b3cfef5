package fendato.report.internal;

import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.Size;
import fendato.report.StylePage;
import fendato.report.SubreportElement;
import fendato.report.XSessionManager;
import fendato.uql.VariableTable;
import fendato.util.Catalog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * SubreportElementDef, subreport object is put into this object. Parameters
 * of the subreport can be linked to fields or elements of the parent band.
 */
public class SubreportElementDef extends BaseElement
	implements SubreportElement {
	public SubreportElementDef(ReportSheet report) {
		super(report, true);
	}

	/**
	 * Get the contained subreport.
	 */
	public ReportSheet getSubreport() {
		return subreport;
	}

	/**
	 * Set the contained subreport.
	 */
	public void setSubreport(ReportSheet sheet) {
		// The subreport must not be null. It takes this element as its parent scope and is flagged
		// as a subreport.
		subreport = sheet;
		subreport.setParentScope(this);
		subreport.setSubreport(true);
	}

	/**
	 * Get the parameters names that have links.
	 */
	public String[] getParameters() {
		// The array is sized from the map and then filled, so it assumes nothing changes linkmap
		// between these steps.
		String[] arr = new String[linkmap.size()];
		Enumeration keys = linkmap.keys();
		int i = 0;

		while(keys.hasMoreElements()) {
			arr[i] = (String) keys.nextElement();
			i++;
		}

		return arr;
	}

	/**
	 * Get the field/cell link of a parameter.
	 */
	public String getParameterLink(String name) {
		return (String) linkmap.get(name);
	}

	/**
	 * Set the field/cell link of a parameter.
	 */
	public void setParameterLink(String name, String field) {
		// A null field unlinks the parameter.
		if(field == null) {
			linkmap.remove(name);
		}
		else {
			linkmap.put(name, field);
		}
	}

	/**
	 * Remove all parameter links.
	 */
	public void removeAllParameterLinks() {
		linkmap.clear();
	}

	/**
	 * Reset for printing.
	 */
	public void resetPrint() {
		if(subreport != null) {
			subreport.reset();
		}

		// The next print runs execute again, with fresh parameter values.
		first = true;
	}

	/**
	 * Check if able to flow to next column.
	 */
	public boolean isFlowControl() {
		return false;
	}

	/**
	 * Check if this is the last element on that line.
	 */
	public boolean isLastOnLine() {
		return true;
	}

	/**
	 * Check if a continuation of previous section.
	 */
	public boolean isContinuation() {
		// False only until the first run-time execute; later prints continue the same subreport.
		return !first;
	}

	/**
	 * Get the preferred space.
	 */
	public Size getPreferredSize() {
		return new Size(400.0F, DEF_H);
	}

	/**
	 * Check if need to print.
	 */
	public boolean print(StylePage page, ReportSheet band) {
		// set the origin
		super.print(page, band);

		if(!checkVisible()) {
			return false;
		}

		// edit time
		if(band.designtime) {
			// At design time only a placeholder title DEF_H points high is drawn, and the print
			// head moves down by that amount. The subreport is never executed here.
			final Rectangle printBox = band.printBox;
			final Rectangle bounds = new Rectangle(printBox.x, printBox.y,
				printBox.width, DEF_H);

			// show the title of Subreport
			page.addPaintable(new BasePaintable(this) {
				public void paint(Graphics g) {
					Color ocolor = g.getColor();
					Font ofont = g.getFont();

					// The font is created on the first paint and kept for later paints.
					if(titleFont == null) {
						titleFont = new Font("Dialog", Font.BOLD, 10);
					}

					g.setFont(titleFont);
					g.drawString(Catalog.getString("<<Subreport>>"),
						  bounds.x + 2, bounds.y + 10);

					// restore original graphics
					g.setColor(ocolor);
					g.setFont(ofont);
				}

				public Rectangle getBounds() {
					return bounds;
				}

				public void setLocation(Point pos) {
				}

				public ReportElement getElement() {
					return SubreportElementDef.this;
				}
			});

			band.printHead.y = band.printHead.y + DEF_H;

			return false;
		}

		// run time
		if(subreport != null) {
			execute();

			// The subreport prints into the parent band's box and frames, so its output goes into
			// the parent's layout and it shares the parent's print head.
			subreport.printBox = band.printBox;
			subreport.pageBox = band.printBox;
			subreport.printHead = band.printHead;
			subreport.frames = band.frames;
			subreport.npframes = band.npframes;

			// The result of printNextPage is returned, so print is called again while more pages
			// remain.
			return subreport.printNextPage(page);
		}

		return false;
	}

	/**
	 * Set the variables obtained from the links of parameters.
	 */
  	public void setVariable(VariableTable vars) {
		this.vars = vars;
	}

	/**
	 * Get the variables obtained from the links of parameters.
	 */
  	public VariableTable getVariable() {
		// Without a set table, a new empty table is returned on each call, so values put into it
		// are not kept.
		return (vars == null) ? new VariableTable() : vars;
	}

	/**
	 * Set the report this element belongs to.
	 */
	public void setReport(ReportSheet report) {
		super.setReport(report);

		if(subreport != null) {
			subreport.setParentScope(this);
		}
	}

	/**
	 * Execute the subreport with the linked parameter values.
	 */
	public void execute() {
		// The query runs only once per print cycle, until resetPrint sets first again.
		if(first) {
			subreport.reset();

			try {
				XSessionManager sm = XSessionManager.getSessionManager();
				VariableTable vars = getVariable();
				// Assumes the parent is a SectionBand; otherwise the cast fails and becomes the
				// RuntimeException below.
				SectionBand band = (SectionBand) getParent();

				// evaluate parameter
				String[] parameters = getParameters();

				// set the parameter from the links
				for(int i = 0; i < parameters.length; i++) {
					String field = getParameterLink(parameters[i]);

					if(field == null) {
						continue;
					}

					// A field value from the band comes first. If there is none, the text of a
					// text element with that ID is used. A parameter that matches neither is left
					// unset.
					Object val = band.getValue(field);

					if(val != null) {
						vars.put(parameters[i], val);
					}
					else {
						ReportElement source = band.getElement(field);

						if(source instanceof TextBased) {
							val = ((TextBased) source).getText();

							vars.put(parameters[i], val);
						}
					}
				}

				// execute the subreport
				sm.execute(subreport, vars);
			}
			catch(Exception e) {
				ReportLog.print(e);
				// first stays true after a failure, so the next print tries again.
				throw new RuntimeException(e.toString());
			}

			first = false;
		}
	}

	/**
	 * Get the string representation.
	 */
	public String toString() {
		return getID() + " [" + Catalog.getString(getType()) + "]";
	}

	public String getType() {
		return "Subreport";
	}

	private ReportSheet subreport;
	private Hashtable linkmap = new Hashtable();
	private VariableTable vars = null;
	private Font titleFont;
	private boolean first = true;

	private static final int DEF_H = 15;
}
