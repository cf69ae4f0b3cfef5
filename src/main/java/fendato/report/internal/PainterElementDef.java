package fendato.report.internal;

import fendato.report.Hyperlink;
import fendato.report.Painter;
import fendato.report.PainterElement;
import fendato.report.Position;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.Size;
import fendato.report.StylePage;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Shape;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A painter element prints its painter in a box of the set size, or of the
 * painter's preferred size, at the print head or at its anchor.
 */
public class PainterElementDef extends BaseElement implements PainterElement {
   /**
    * Create an element that belongs to no report, to be filled in later.
    */
   public PainterElementDef() {
   }

   /**
    * Create an element placed in the flow.
    */
   public PainterElementDef(ReportSheet report, Painter painter) {
      super(report, false);
      this.painter = painter;
   }

   /**
    * Create an element at a position.
    * @param x the left, in inches from the print head.
    * @param y the top, in inches from the print head.
    */
   public PainterElementDef(ReportSheet report, Painter painter, double x,
                            double y)
   {
      this(report, painter);
      anchor = new Position(x, y);
   }

   /**
    * Get the painter.
    */
   public Painter getPainter() {
      return painter;
   }

   public void setPainter(Painter painter) {
      this.painter = painter;
   }

   public Size getSize() {
      return size;
   }

   public void setSize(Size size) {
      this.size = size;
   }

   public Position getAnchor() {
      return anchor;
   }

   public void setAnchor(Position anchor) {
      this.anchor = anchor;
   }

   public Insets getMargin() {
      return margin;
   }

   public void setMargin(Insets margin) {
      this.margin = margin;
   }

   public int getLayout() {
      return layout;
   }

   public void setLayout(int layout) {
      this.layout = layout;
   }

   public int getWrapping() {
      return wrapping;
   }

   public void setWrapping(int wrapping) {
      this.wrapping = wrapping;
   }

   /**
    * Get the rotation in degrees.
    */
   public int getRotation() {
      return rotation;
   }

   public void setRotation(int rotation) {
      this.rotation = rotation;
   }

   public Hyperlink getHyperlink() {
      return link;
   }

   public void setHyperlink(Hyperlink link) {
      this.link = link;
   }

   public Hyperlink getHyperlink(Shape area) {
      // Areas are matched by the shape's equals and hashCode.
      return (Hyperlink) areas.get(area);
   }

   /**
    * Set the hyperlink of an area; a null link removes it.
    */
   public void setHyperlink(Shape area, Hyperlink link) {
      // Hashtable does not take null values, so a null link removes the area instead.
      if(link == null) {
         areas.remove(area);
      }
      else {
         areas.put(area, link);
      }
   }

   public Enumeration getHyperlinkAreas() {
      return areas.keys();
   }

   /**
    * Print the painter. An anchored element is placed at its anchor from
    * the print head and does not move the head; otherwise the element goes
    * on the line, or on the next line if it does not fit.
    * @return true if the element does not fit on the rest of the page and
    * is printed on the next one.
    */
   public boolean print(StylePage page, ReportSheet report) {
      super.print(page, report);

      if(!checkVisible() || painter == null) {
         return false;
      }

      // in a section band the element fills its bounds, the print box
      Dimension pd = getParent() instanceof SectionBand ? report.printBox.getSize() :
         painter.getPreferredSize();
      // A set size, in inches, overrides the preferred size and is converted at 72 points per
      // inch. For example, 2 inches gives 144.
      int w = (size == null) ? pd.width : (int) (size.width * 72);
      int h = (size == null) ? pd.height : (int) (size.height * 72);
      // A null margin means no margin.
      Insets m = (margin == null) ? new Insets(0, 0, 0, 0) : margin;
      float x = report.printBox.x + report.printHead.x + m.left;
      float y = report.printBox.y + report.printHead.y + m.top;

      if(anchor == null) {
         // The element wraps only when something is already on the line. An element wider than the
         // box still prints on an empty line instead of wrapping endlessly.
         if(report.printHead.x > 0 &&
            report.printHead.x + w + m.left + m.right > report.printBox.width)
         {
            report.newline();
            // After the newline, x starts again from the box's left edge.
            x = report.printBox.x + m.left;
            y = report.printBox.y + report.printHead.y + m.top;
         }

         // The element only moves to the next page when the head is below the top. An element
         // taller than the page still prints at the top.
         if(report.printHead.y > 0 &&
            report.printHead.y + h + m.top + m.bottom > report.printBox.height)
         {
            // The head is not advanced, so the whole element prints again on the next page.
            return true;
         }

         // The head advances by the size plus the margins on both sides.
         report.advance(w + m.left + m.right, h + m.top + m.bottom);
      }
      else {
         // The anchor is in inches from the print head. The element is not checked for fit and
         // does not move the head.
         x += anchor.x * 72;
         y += anchor.y * 72;
      }

      // a scalable painter paints itself in the whole box
      Dimension ps = painter.isScalable() ? new Dimension(w, h) : pd;
      // A painter that is not scalable gets its preferred size, not the box.
      page.addPaintable(new PainterPaintable(x, y, w, h, ps, ps.width,
         ps.height, this, painter, 0, 0, rotation));
      return false;
   }

   /**
    * Get the type name of the element.
    */
   public String getType() {
      return "Painter";
   }

   /**
    * Copy the element; the copy has its own hyperlink areas.
    */
   public Object clone() {
      PainterElementDef elem = (PainterElementDef) super.clone();
      // Hashtable.clone is shallow, so the copy has its own table but shares the shapes and links.
      elem.areas = (Hashtable) areas.clone();
      return elem;
   }

   private Painter painter;
   private Size size;
   private Position anchor;
   private Insets margin;
   private int layout = 0;
   private int wrapping = 0;
   private int rotation = 0;
   private Hyperlink link;
   private Hashtable areas = new Hashtable();
}
