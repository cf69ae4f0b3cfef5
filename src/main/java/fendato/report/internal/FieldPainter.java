package fendato.report.internal;

import fendato.report.Common;
import fendato.report.Painter;
import fendato.report.ReportElement;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.io.Serializable;

/**
 * Base of the painters of form fields. A field belongs to a form and has a
 * name the form submits its value under; its look is painted with the font
 * of its element at its preferred size.
 */
public abstract class FieldPainter implements Painter, Cloneable, Serializable {
   /**
    * Create a painter for a field element.
    * @param elem the element whose font the field is painted with.
    */
   public FieldPainter(ReportElement elem) {
      // elem may be null until setElement is called; getFont, drawText, textWidth and textHeight
      // all read its font.
      this.elem = elem;
   }

   /**
    * Set the element the painter belongs to.
    */
   public void setElement(ReportElement elem) {
      this.elem = elem;
   }

   /**
    * Get the name of the form the field belongs to.
    */
   public String getForm() {
      return form;
   }

   /**
    * Set the name of the form the field belongs to.
    */
   public void setForm(String form) {
      this.form = form;
   }

   /**
    * Get the name the field's value is submitted under.
    */
   public String getName() {
      return name;
   }

   /**
    * Set the name the field's value is submitted under.
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * A field is painted at its preferred size.
    */
   public boolean isScalable() {
      return false;
   }

   /**
    * Wait until an image is loaded, so that its size is known.
    * @param img the image, or null for none.
    */
   public void waitImage(Image img) {
      if(img != null) {
         Common.waitForImage(img);
      }
   }

   /**
    * Copy the painter.
    */
   public Object clone() {
      try {
         // Object.clone copies fields shallowly, so the copy shares elem with the original until
         // setElement is called on it.
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   /**
    * Get the font of the field's element.
    */
   Font getFont() {
      return elem.getFont();
   }

   /**
    * Draw a line of text, null drawing nothing, centred vertically in an
    * area and starting at its left.
    */
   void drawText(Graphics g, String str, int x, int y, int h) {
      if(str != null) {
         g.setFont(getFont());
         FontMetrics fm = g.getFontMetrics();
         // This centres the font's line height in the area; with h = 20, height 12 and ascent 9,
         // the baseline is at y + 13.
         g.drawString(str, x, y + (h - fm.getHeight()) / 2 + fm.getAscent());
      }
   }

   /**
    * Get the width of a text in the field's font, 0 for null.
    */
   int textWidth(String str) {
      // Measures with Common's metrics, so no Graphics is needed.
      return (str == null) ? 0 : Common.getFontMetrics(getFont()).stringWidth(str);
   }

   /**
    * Get the line height of the field's font.
    */
   int textHeight() {
      return Common.getFontMetrics(getFont()).getHeight();
   }

   private ReportElement elem;
   private String form;
   private String name;
}
