package fendato.report.internal;

import fendato.report.Common;
import fendato.report.ReportElement;
import fendato.util.Tool;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;

import org.w3c.dom.Element;

public class TabPaintable extends BasePaintable {
   public TabPaintable() {
      // elem is left null; paint dereferences it, so parseXML or deserialization must fill it
      // first.
      this(0, 0, 0, 0, 0, null);
   }

   public TabPaintable(float x, float y, float w, float h, int fill,
                       ReportElement elem) {
      super(elem);
      this.w = w;
      this.h = h;
      this.x = x;
      this.y = y;
      this.fill = fill;
   }

   public void setTabMarker(Image rtabImg) {
      this.tabMarker = rtabImg;
   }

   /**
    * Paint this component into a graphics context.
    * @param g graphics context
    * @see fendato.report.StylePage
    */
   public void paint(Graphics g) {
      g.setColor(elem.getForeground());

      // 0 means no fill line
      if(fill != 0) {
         // The fill line sits at the font baseline, raised by its own width plus one, and runs
         // from x to x + w.
         Common.drawHLine(g, y + Common.getHeight(elem.getFont(), null) -
                                  Common.getLineWidth(fill) - 1, x, x + w, fill,
                                  0, 0);
      }
      else if(tabMarker != null) {
         int imgw = tabMarker.getWidth(null);
         int imgh = tabMarker.getHeight(null);

         g.drawImage(tabMarker, (int) (x + (w - imgw) / 2), (int) (y + (h - imgh) / 2), null);
      }
   }

   /**
    * Get the bounding box of this component in the paper.
    * @return bounding box
    */
   public Rectangle getBounds() {
      // Float coordinates are truncated, not rounded.
      return new Rectangle((int) x, (int) y, (int) w, (int) h);
   }

   public void setLocation(Point p) {
      x = p.x;
      y = p.y;
   }

   public int getFill() {
      return fill;
   }

   /**
    * elem is rebuilt as a DefaultContext read right after the default fields; the order must match
    * writeObject.
    */
   private void readObject(ObjectInputStream in)
      throws ClassNotFoundException, IOException {
      in.defaultReadObject();
      elem = new DefaultContext();
      ((DefaultContext) elem).read(in);
   }

   private void writeObject(ObjectOutputStream out)
      throws IOException {
      out.defaultWriteObject();
      DefaultContext.write(out, elem);
   }

   /**
    * Write the XML element.
    * @param writer the destination PrintWriter.
    */
   public void writeXML(PrintWriter writer) {
      writer.print("<TabElement ");

      // write fill style of tab element
      writer.print(" FillStyle=\"" + fill + "\"");

      // write x, y, w and h of tab element
      writer.print(" X=\"" + x + "\" Y=\"" + y + "\"");
      writer.print(" Width=\"" + w + "\" Height=\"" + h + "\" ");

      writeAttributes(writer);
      writeProperties(writer);

      writer.println("</TabElement>");
   }

   /**
    * Parse the XML element.
    * @param elem the specified element.
    * @exception IOException if an IO error occurs handling the attributes.
    * @exception XMLException if the format is invalid.
    */
   public void parseXML(Element elem)
      throws IOException, XMLException {
      // A fresh element receives the parsed attributes. Missing geometry attributes keep their
      // current values, and malformed numbers throw NumberFormatException.
      this.elem = new BaseElement();
      String str = Tool.getAttribute(elem, "FillStyle");

      if(str != null) {
         fill = Integer.parseInt(str);
      }

      str = Tool.getAttribute(elem, "X");

      if(str != null) {
         x = Double.valueOf(str).floatValue();
      }

      str = Tool.getAttribute(elem, "Y");

      if(str != null) {
         y = Double.valueOf(str).floatValue();
      }

      str = Tool.getAttribute(elem, "Width");

      if(str != null) {
         w = Double.valueOf(str).floatValue();
      }

      str = Tool.getAttribute(elem, "Height");

      if(str != null) {
         h = Double.valueOf(str).floatValue();
      }

      parseAttributes(elem);
   }

   float x;
   float y;
   float w;
   float h;
   int fill;
   /**
    * Not serialized, so a deserialized tab has no marker until one is set again.
    */
   transient Image tabMarker;
}
