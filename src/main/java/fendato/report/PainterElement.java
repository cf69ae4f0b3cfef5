package fendato.report;

import java.awt.Insets;
import java.awt.Shape;
import java.util.Enumeration;

/**
 * An element drawn by a painter, such as an image, a chart or a form field.
 */
public interface PainterElement extends ReportElement {
   /**
    * Set the painter.
    */
   public void setPainter(Painter painter);

   /**
    * Get the size in inches, null for the painter's preferred size.
    */
   public Size getSize();

   /**
    * Set the size in inches.
    */
   public void setSize(Size size);

   /**
    * Get the position relative to the print head, null to place the element
    * in the flow.
    */
   public Position getAnchor();

   /**
    * Set the position relative to the print head.
    */
   public void setAnchor(Position anchor);

   /**
    * Get the space kept around the element.
    */
   public Insets getMargin();

   /**
    * Set the space kept around the element.
    */
   public void setMargin(Insets margin);

   /**
    * Get the layout: how the element is placed in the flow.
    */
   public int getLayout();

   /**
    * Set the layout.
    */
   public void setLayout(int layout);

   /**
    * Get how text wraps around the element.
    */
   public int getWrapping();

   /**
    * Set how text wraps around the element.
    */
   public void setWrapping(int wrapping);

   /**
    * Set the rotation in degrees.
    */
   public void setRotation(int rotation);

   /**
    * Get the hyperlink of the whole element.
    */
   public Hyperlink getHyperlink();

   /**
    * Set the hyperlink of the whole element.
    */
   public void setHyperlink(Hyperlink link);

   /**
    * Get the hyperlink of an area.
    */
   public Hyperlink getHyperlink(Shape area);

   /**
    * Set the hyperlink of an area.
    */
   public void setHyperlink(Shape area, Hyperlink link);

   /**
    * Get the areas that have a hyperlink.
    */
   public Enumeration getHyperlinkAreas();
}
