package fendato.report.internal;

import fendato.report.Common;
import fendato.report.HeadingElement;
import fendato.report.Hyperlink;
import fendato.report.ReportElement;
import fendato.report.StyleFont;
import fendato.report.TextElement;
import fendato.report.TextLens;
import fendato.report.lens.DefaultTextLens;
import fendato.report.pdf.PDFDevice;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * TextPaintable, as its name shows is a class which has some method to handle
 * text information.
 *
 */
public class TextPaintable extends BasePaintable {
   /**
    * Constuctor of TextPaintable, initialize text with an empty string, location
    * of x and y for 0, with to be 0, font to be a type of new Font("Serif",
    * Font.PLAIN, 10), foreground to be black, background to be null.
    */
   public TextPaintable() {
      text = "";
      x = 0;
      y = 0;
      width = 0;
      attr.font = new Font("Serif", Font.PLAIN, 10);
      attr.fg = Color.black;
      attr.bg = null;
   }

   /**
    * Constructor of TextPaintable, a new TextPaintable will be created by using
    * this method according to the text string, location, and TextElementtype,
    * it shares the TextElementtype with its text element, initialize text with
    * the input text, and usually location of x is a positive factor.
    */
   public TextPaintable(String text, float x, float y, ReportElement elem) {
      super(elem);

      this.text = text;
      this.x = x;
      this.y = y;
      init();
   }

   /**
    * Constructor of TextPaintable, a new TextPaintable will be created by using
    * this method according to the text string, location, and TextElementtype,
    * it shares the TextElementtype with its text element, initialize text with
    * the input text, and usually location of x is a positive factor, and it
    * contains the width of the text.
    */
   public TextPaintable(String text, float x, float y, float width,
                 ReportElement elem) {
      this(text, x, y, elem);
      this.width = width;
   }

   /**
    * Constructor of TextPaintable, a new TextPaintable will be created by using
    * this method according to the text lens, location, and TextElementtype,
    * it shares the TextElementtype with its text element, initialize text with
    * null, and usually location of x is a positive factor.
    */
   public TextPaintable(TextLens lens, float x, float y, ReportElement elem) {
      super(elem);

      this.lens = lens;
      this.text = null;
      this.x = x;
      this.y = y;
      init();
   }

   /**
    * Initialize the functionality of the TextPaintable.
    */
   private void init() {
      attr.font = elem.getFont();
      attr.fg = elem.getForeground();
      attr.bg = elem.getBackground();
      attr.align = elem.getAlignment();

      // use the heading level as the group header level
      if(elem instanceof HeadingElement) {
         attr.target = (short) ((HeadingElement) elem).getLevel();
      }

      if(elem != null) {
         Hyperlink hyperlink = ((TextElement) elem).getHyperlink();

         if(hyperlink != null) {
            setHyperlink(new Hyperlink.Ref(hyperlink));
         }
      }

      // reduce memory occupaction of common attributes
      attr = (Attr) ObjectCache.get(attr);
   }

   /**
    * Sets group header
    */
   public void setUserObject(Object obj) {
      super.setUserObject(obj);

      short lvl = getGroupLevel(obj);

      // Only clones and re-caches when the level actually changes, which keeps shared Attr
      // instances shared.
      if(lvl != attr.target) {
         // attr is a shared attribute set, only change group header
         // level when necessary
         attr = (Attr) attr.clone();
         attr.target = lvl;
         attr = (Attr) ObjectCache.get(attr);
      }
   }

   /**
    * Get the Rectangle encloses the text with the length of width and the
    * height of font.
    */
   public Rectangle getBounds() {
      int height = (int) attr.height;

      // A height of -1 (the default) or 0 (after deserialization, since the field is transient)
      // means unset, so the font height is used instead.
      if(height <= 0) {
         height = (int) Common.getHeight(attr.font, null);
      }

      // An explicit width overrides the measured string width.
      if(width > 0) {
         return new Rectangle((int) x, (int) y, Common.round(width), height);
      }

      // A cached width of 0 means it has not been measured yet. A HeaderTextLens has its display
      // text read again on each call, so the width is measured again every time.
      if(strWidth == 0 || lens instanceof HeaderTextLens) {
         strWidth = (short) Common.round(Common.stringWidth(getText(), attr.font));
      }

      return new Rectangle((int) x, (int) y, strWidth, height);
   }

   /**
    * Set the location of TextPaintable.
    */
   public void setLocation(Point location) {
      x = location.x;
      y = location.y;
   }

   /**
    * Set the width of String.
    *
    * @param width, the width of string.
    */
   public void setWidth(int width) {
      // The int is stored as a short, so values above 32767 wrap around.
      this.strWidth = (short) width;
   }

   /**
    * Set the height of String.
    *
    * @param height, the height of string.
    */
   public void setHeight(int height) {
      // The int is cast to byte, so heights above 127 wrap around. For example, 200 becomes -56,
      // and getBounds then treats it as unset and falls back to the font height.
      if(attr.height != (byte) height) {
         attr = (Attr) attr.clone();
         attr.height = (byte) height;
      }
   }

   /**
    * Paint the Graphics with font, color, background, location, and its width
    * and height.
    *
    * @param g, a Graphics
    */
   public void paint(Graphics g) {
      g.setFont(attr.font);

      String text = getText();
      FontMetrics metrics = Common.getFontMetrics(attr.font);
      float w = (width > 0) ? width : Common.stringWidth(text, attr.font,
                                                         metrics);

      // Caches the measured width on the first paint so later bounds and alignment use it.
      if(strWidth == 0) {
         strWidth = (short) Common.round(w);
      }

      if(attr.bg != null) {
         g.setColor(attr.bg);
         Common.fillRect(g, x, y, strWidth, Common.getHeight(attr.font, metrics));
      }

      if(g instanceof PDFDevice) {
         // On a PDF device, links whose target starts with '#' are drawn blue. All other text uses
         // the foreground color.
         if(hyperlink != null && hyperlink.getLink().charAt(0) == '#') {
            g.setColor(Color.blue);
         }
         else {
            g.setColor(attr.fg);
         }
      }
      // change color before paintString()
      else {
         g.setColor(attr.fg);
      }

      // An explicit width takes precedence over every alignment flag.
      if(width > 0) {
         Common.drawString(g, text, x, y + Common.getAscent(metrics), width);
      }
      // horizontal center
      else if((attr.align & 2) != 0) {
         // For example, strWidth 100 and text width 60 put the text 20 units in from x.
         Common.drawString(g, text, x + (strWidth - w) / 2, y +
            Common.getAscent(metrics));
      }
      // horizontal right
      else if ((attr.align & 4) != 0) {
         Common.drawString(g, text, x + strWidth - w, y +
            Common.getAscent(metrics));
      }
      // special handling for decimal alignment
      else if((attr.align & 0x80) != 0 &&
         getElement().getUserObject() instanceof BindingInfo)
      {
         int dec = ((BindingInfo) getElement().getUserObject()).getDecimalPoints();
         // dw is the width of "." followed by dec copies of '8', which reserves a fixed-width
         // fraction area. For example, dec = 2 measures ".88".
         float dw = dec == 0 ? 0 :
            Common.stringWidth("." + fendato.util.Tool.getChars('8', dec),
                               g.getFont());
         int index = text.lastIndexOf('.');
         float px = 0;

         if(index != -1) {
            px = Common.stringWidth(text.substring(0, index), g.getFont());
         }
         else {
            px = Common.stringWidth(text, g.getFont());
         }

         // The right edge minus the fraction area minus the width of the integer part puts every
         // decimal point in the same column. Text without a '.' is measured whole, so it ends
         // where the point would be.
         Common.drawString(g, text, x + strWidth - dw - px, y +
            Common.getAscent(metrics));
      }
      else {
         Common.drawString(g, text, x, y + Common.getAscent(metrics));
      }

      // Leaves the graphics color at the foreground, even after blue link text.
      g.setColor(attr.fg);
   }

   /**
    * Get text content.
    *
    * @return a String, text content.
    */
   public String getText() {
      if(text == null && lens == null) {
         return "";
      }

      // Literal text takes precedence over the lens. With neither set, the result is the empty
      // string.
      return (text != null) ? text : ((lens instanceof HeaderTextLens) ?
         ((HeaderTextLens) lens).getDisplayText() :
         lens.getText());
   }

   /**
    * Set text content.
    *
    * @param text a String, text content.
    */
   public void setText(String text) {
      this.text = text;
   }

   /**
    * Set the alignment of the text.
    *
    * @param align, the alignment of the text.
    */
   public void setAlignment(int align) {
      if(this.attr.align != align) {
         this.attr = (Attr) this.attr.clone();
         this.attr.align = align;
         this.attr = (Attr) ObjectCache.get(this.attr);

         // Measures and caches strWidth now if it is still 0, so right, center and decimal offsets
         // have a width to work from.
         getBounds();
      }
   }

   /**
    * Get the alignment of the text.
    */
   public int getAlignment() {
      return attr.align;
   }

   /**
    * Get the font of the paintable.
    *
    * @return a Font, font of the paintable.
    */
   public Font getFont() {
      return attr.font;
   }

   /**
    * Get the foreground color of the paintable.
    *
    * @return a Color, foreground of the paintable.
    */
   public Color getForeground() {
      return attr.fg;
   }

   /**
    * Get the background color of the paintable.
    *
    * @return a Color, background of the paintable.
    */
   public Color getBackground() {
      return attr.bg;
   }

   /**
    * Get the group header level of the paintable.
    */
   public short getGroupLevel() {
      return attr.target;
   }

   /**
    * Get the hyperlink of the paintable.
    *
    * @return a hyperlink of the paintable.
    */
   public Hyperlink.Ref getHyperlink() {
      return hyperlink;
   }

   /**
    * Set the hyperlink of the paintable.
    *
    * @param hyperlink, a hyperlink.
    */
   public void setHyperlink(Hyperlink.Ref hyperlink) {
      this.hyperlink = hyperlink;
   }

   /**
    * Check if the text of this paintable comes from a text lens.
    *
    * @return true if a text lens is set, otherwise false.
    */
   public boolean isWaitForReport() {
      return lens != null;
   }

   /**
    * Write the text content of the paintable into the printer writer
    *
    * @param writer, the printer writer to write.
    */
   public void writeXML(PrintWriter writer) {
      writer.print("<TextElement ");
      writer.print("X=\"" + x + "\" ");
      writer.print("Y=\"" + y + "\" ");
      writer.print("Width=\"" + width + "\" ");
      writer.print("StringWidth=\"" + strWidth + "\" ");
      writer.print("Align=\"" + attr.align + "\" ");
      writer.print("isTargeted=\"" + attr.target + "\" ");
      writeAttributes(writer);
      writeProperties(writer);

      if(hyperlink != null) {
         hyperlink.writeXML(writer);
      }

      // The text is wrapped in CDATA, so markup characters in it need no escaping.
      writer.println("<![CDATA[" + getText() + "]]>");
      writer.println("</TextElement>");
   }

   /**
    * Parse the content of element and create a text paintable.
    *
    * @param elem, an Element to parse.
    */
   public void parseXML(Element elem) throws IOException, XMLException {
      // A parsed paintable gets a fresh BaseElement instead of the report element it was written
      // from.
      this.elem = new BaseElement();

      parseAttributes(elem);

      String val;

      if((val = Tool.getAttribute(elem, "X")) != null) {
         x = Double.valueOf(val).floatValue();
      }

      if((val = Tool.getAttribute(elem, "Y")) != null) {
         y = Double.valueOf(val).floatValue();
      }

      if((val = Tool.getAttribute(elem, "Width")) != null) {
         width = Double.valueOf(val).floatValue();
      }

      if((val = Tool.getAttribute(elem, "Align")) != null) {
         attr.align = Integer.parseInt(val);
      }

      if((val = Tool.getAttribute(elem, "StringWidth")) != null) {
         strWidth = (short) Integer.parseInt(val);
      }

      if((val = Tool.getAttribute(elem, "Font")) != null)
         attr.font = StyleFont.decode(val);

      if((val = Tool.getAttribute(elem, "Background")) != null) {
         // Colors are read as packed integer RGB values.
         attr.bg = new Color(Integer.parseInt(val));
      }

      if((val = Tool.getAttribute(elem, "Foreground")) != null) {
         attr.fg = new Color(Integer.parseInt(val));
      }

      if((val = Tool.getAttribute(elem, "isTargeted")) != null) {
         attr.target = (short) Integer.parseInt(val);
      }

      NodeList list = Tool.getChildNodesByTagName(elem, "HyperlinkDef");

      if(list != null && list.getLength() > 0) {
         hyperlink = new Hyperlink.Ref();
         hyperlink.parseXML((Element) list.item(0));
      }

      text = Tool.getValue(elem);
   }

   /**
    * Read the object from input stream, reads the default object from the input
    * stream, creates a new DefaultTextContext, and a new DefaultTextLens with
    * the text read from input stream.
    *
    * @param stream, input stream to read.
    */
   private void readObject(ObjectInputStream stream)
      throws ClassNotFoundException, IOException
   {
      // The read order must match writeObject exactly: default fields, then the text context, then
      // the UTF text.
      stream.defaultReadObject();
      elem = new DefaultTextContext();
      ((DefaultTextContext) elem).read(stream);
      // The lens is transient, so the text written by writeObject comes back wrapped in a new
      // DefaultTextLens.
      lens = new DefaultTextLens(stream.readUTF());
      // Re-interns the deserialized attributes and context, so equal copies are shared again.
      attr = (Attr) ObjectCache.get(attr);
      elem = (ReportElement) ObjectCache.get(elem);
   }

   /**
    * Write the object to output stream, writes the default object to the output
    * stream, write the text of the object to output stream.
    *
    * @param stream, an ObjectOutputStream where to write the object.
    */
   private void writeObject(ObjectOutputStream stream)
      throws IOException
   {
      stream.defaultWriteObject();

      DefaultTextContext.write(stream, elem);
      // writeUTF throws UTFDataFormatException when the encoded text exceeds 65535 bytes.
      stream.writeUTF(getText());
   }

   /**
    * The Attr provides attributes for the paintable.
    */
   static class Attr implements Serializable, Cacheable {
      /**
       * Get a hashcode of the attribute.
       */
      public int hashCode() {
         int v = 0;

         if(font != null) {
            v += font.hashCode();
         }

         if(fg != null) {
            v += fg.hashCode();
         }

         if(bg != null) {
            v += bg.hashCode();
         }

         // The hash is a plain sum of the parts, consistent with equals, which compares colors by
         // RGB value.
         return v + target + align;
      }

      /**
       * Return if the attribute equal to the input obj.
       *
       * @param obj, an Object to be compared with the attribute.
       */
      public boolean equals(Object obj) {
         try {
            Attr attr = (Attr) obj;

            if(font != attr.font && font != null && attr.font != null &&
               !font.equals(attr.font))
            {
                  return false;
            }

            if(fg != attr.fg && fg != null && attr.fg != null &&
               fg.getRGB() != attr.fg.getRGB())
            {
                  return false;
            }

            if(bg != attr.bg && bg != null && attr.bg != null &&
               bg.getRGB() != attr.bg.getRGB())
            {
                  return false;
            }

            // Alignment and group level must match exactly for two Attr instances to be shared.
            return align == attr.align && target == attr.target;
         }
         catch (ClassCastException ex) {
            return false;
         }
      }

      /**
       * Return the clone object of the instance
       *
       * @return an Object which is a clone object of the current instance.
       */
      public Object clone() {
         try {
            return super.clone();
         }
         catch(Exception ex) {
            return this;
         }
      }

      // horizontal left
      int align = 1;
      /**
       * -1 means no group header level.
       */
      short target = -1;
      transient byte height = -1;
      Font font;
      Color fg;
      Color bg;
   }

   transient TextLens lens;
   String text;
   Attr attr = new Attr();
   float x;
   float y;
   float width;
   short strWidth = 0;
   Hyperlink.Ref hyperlink = null;
}
