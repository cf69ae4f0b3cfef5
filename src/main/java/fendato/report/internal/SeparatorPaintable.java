/*
 * Paints a horizontal line of a given style, at (x, y) and w wide, in the element's foreground
 * colour. Its bounds add the separator advance to the line's width. It is saved either by Java
 * serialization, where the element is written through DefaultContext after the default fields, or
 * as a SeparatorElement XML tag that parseXML reads back.
 */
package fendato.report.internal;

import fendato.report.Common;
import fendato.report.ReportElement;
import fendato.util.Tool;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * Paint a horizontal line.
 */
public class SeparatorPaintable extends BasePaintable {
   /**
    * Create a Paintable.
    */
   public SeparatorPaintable() {
   }

   /**
    * Create a Paintable.
    */
   public SeparatorPaintable(float x, float y, float w, int style,
							 int adv, ReportElement elem) {
	  super(elem);
      this.x = x;
      this.y = y;
      this.w = w;
	  this.style = style;
	  this.adv = adv;
   }

   public int getStyle() {
      return style;
   }

   private void setStyle(int style) {
      this.style = style;
   }

   private void setAdvance(int adv) {
      this.adv = adv;
   }

   private int getAdvance() {
      return adv;
   }

   public void paint(Graphics g) {
      g.setColor(elem.getForeground());
      // Draws at y from x to x + w.
      Common.drawHLine(g, y, x, x + w, style, 0, 0);
   }

   /**
    * Get the bounding box.
    */
   public Rectangle getBounds() {
      // The height is the line width plus the advance, rounded up; a width of 1.5 with an advance
      // of 3 gives ceil(4.5) = 5.
      return new Rectangle((int) x, (int) y, (int) w,
						   (int) Math.ceil(Common.getLineWidth(style) + adv));
   }

   /**
    * Set the location to an absolute value.
    * @param pos new current location
    */
   public void setLocation(Point pos) {
      // Only the origin moves; the width and style stay as they were.
      x = pos.x;
      y = pos.y;
   }

   /**
    * Set the width of this line.
    */
   public void setWidth(float w) {
      this.w = w;
   }

   private void readObject(ObjectInputStream s)
      throws ClassNotFoundException, IOException
   {
      // The element is read back after the default fields, the same order writeObject uses, so the
      // two methods must change together.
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
      // Position and width come from getBounds, so they are cut to whole numbers and printed as
      // doubles; x = 12.7 is written as 12.0.
      Rectangle bounds = getBounds();

      output.print("<SeparatorElement ");
	  output.print("Style=\"" + getStyle() + "\" " +
				   "SeparatorAdvance=\"" + getAdvance() + "\" " +
				   "LocationX=\"" + bounds.getX() + "\" " +
				   "LocationY=\"" + bounds.getY() + "\" " +
				   "Width=\"" + bounds.getWidth() + "\" ");

      writeAttributes(output);

      output.println("</SeparatorElement>");
      output.flush();
   }

   /**
    * Parse paintable element XML.
    */
   public void parseXML(Element tag) throws IOException, XMLException {
	  // A fresh BaseElement receives the parsed attributes, and any attribute that is absent
	  // leaves its field as it was.
	  elem = new BaseElement();
      parseAttributes(tag);

      String location;

      if((location = Tool.getAttribute(tag, "LocationX")) != null) {
		 x = Float.parseFloat(location);
	  }

      if((location = Tool.getAttribute(tag, "LocationY")) != null) {
		 y = Float.parseFloat(location);
      }

      String value;

      if((value = Tool.getAttribute(tag, "Width")) != null) {
		 w = Float.parseFloat(value);
	  }

      if((value = Tool.getAttribute(tag, "Style")) != null) {
		 setStyle(Integer.parseInt(value));
      }

      if((value = Tool.getAttribute(tag, "SeparatorAdvance")) != null) {
		 setAdvance(Integer.parseInt(value));
	  }
   }

   private float x;
   private float y;
   private float w;
   private int style;
   private int adv;
}
