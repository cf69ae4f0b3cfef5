/*
 * Covers the rectangle of a space element and paints a gray dotted line across its middle only
 * when draw is set, which SpaceElementDef does at design time. Because draw is transient, a
 * deserialized instance paints nothing. Serialization and XML read and write the box, with the
 * element saved through DefaultContext or as attributes.
 */
package fendato.report.internal;

import fendato.report.Common;
import fendato.report.ReportElement;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * Visible only in design mode.  Displays a line with dots.
 */
public class SpacePaintable extends BasePaintable {

	// --------------------------- CONSTRUCTORS -----------------------------

	public SpacePaintable(ReportElement elem, Rectangle rect,
						  boolean draw) {
		super(elem);
		// The rectangle is stored as given, so setLocation moves the caller's object too.
		this.box = rect;
		this.draw = draw;
	}

	// ----------------------------- METHODS --------------------------------

	/**
	 * Paint the paintable.
	 */
	public void paint(Graphics g) {
		if(draw) {
			g.setColor(Color.gray);

			// Dots start 2 in from the left and repeat every 4; with x = 10 and width 12 they fall
			// at 12, 16 and 20.
			int ty = box.y + box.height / 2;

			for(int tx = box.x + 2; tx < box.x + box.width; tx += 4) {
				Common.drawLine(g, tx, ty, tx, ty + 1);
			}
		}
	}

	/**
	 * Get the bounding box.
	 */
	public Rectangle getBounds() {
		return box;
	}

	/**
	 * Set the location.
	 */
	public void setLocation(Point pos) {
		// Moves the box while keeping its size.
		box.x = pos.x;
		box.y = pos.y;
	}

	private void readObject(ObjectInputStream s)
		throws ClassNotFoundException, IOException
	{
		// Must read in the same order writeObject writes.
		s.defaultReadObject();
		elem = new DefaultContext();
		((DefaultContext) elem).read(s);
	}

	private void writeObject(ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
		DefaultContext.write(s, elem);
	}

	/**
	 * Write paintable element XML.
	 */
	public void writeXML(PrintWriter output) {
		output.print("<SpaceElement ");
		
		output.print(" X=\"" + box.x + "\"" +
					" Y=\"" + box.y + "\"" +
					" Width=\"" + box.width + "\"" +
					" Height=\"" + box.height + "\" ");
		// Attributes and then properties are written before the closing tag.
		writeAttributes(output);
		writeProperties(output);
		output.println("</SpaceElement>");
	}

	/**
	 * Read paintable element XML.
	 */
	public void parseXML(Element tag) throws IOException, XMLException {
		elem = new BaseElement();
		// Any bound missing from the tag stays 0.
		box = new Rectangle();
		String bounds;
		if((bounds = Tool.getAttribute(tag, "X")) != null)
			box.x = Integer.parseInt(bounds);
		if((bounds = Tool.getAttribute(tag, "Y")) != null)
			box.y = Integer.parseInt(bounds);
		if((bounds = Tool.getAttribute(tag, "Width")) != null)
			box.width = Integer.parseInt(bounds);
		if((bounds = Tool.getAttribute(tag, "Height")) != null)
			box.height = Integer.parseInt(bounds);
		parseAttributes(tag);
	}

	// -------------------------- INSTANCE FIELDS ---------------------------

	Rectangle box;
	/**
	 * Transient, so it is false after deserialization and the dots are not drawn.
	 */
	transient boolean draw = false;
}
