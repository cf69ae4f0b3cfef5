/*
 * Holds one laid-out report element that is drawn by a Painter: where it sits, the area it
 * occupies, the painter's preferred size, a scroll offset into the painter's output, a rotation
 * and its colours. paint() clips to that area and draws the painter, scaling it through
 * Common.paint when the painter cannot scale itself. Hyperlinks live in the single field link_map,
 * which is null, one Hyperlink.Ref for the whole area, or a Hashtable from Shape to Ref; every
 * link getter, setter and writer tests which form is present. Because link_map is transient,
 * writeObject and readObject store it by hand and must keep the same order. writeXML and parseXML
 * turn the paintable into one XML tag per element kind and back; parseXML first builds the element
 * and painter and then calls parseAttributes, which hands that painter to the element.
 */
package fendato.report.internal;

import fendato.report.ChartDescriptor;
import fendato.report.ChartElement;
import fendato.report.ChartLens;
import fendato.report.ChartPainter;
import fendato.report.Common;
import fendato.report.Hyperlink;
import fendato.report.Painter;
import fendato.report.PainterElement;
import fendato.report.Position;
import fendato.report.ReportElement;
import fendato.report.Size;
import fendato.report.StyleFont;
import fendato.report.TextBoxElement;
import fendato.report.lens.AttributeChartLens;
import fendato.report.lens.DefaultChartLens;
import fendato.report.lens.TableChartLens;
import fendato.report.painter.BulletPainter;
import fendato.report.painter.ImagePainter;
import fendato.report.painter.RotatedPainter;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.text.Format;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Paintable wrapped a report element with a painter.
 */
public class PainterPaintable extends BasePaintable {
   /**
    * Paintable constructor.
    */
   public PainterPaintable() {
      // Used before parseXML fills the fields in. elem starts as an empty PainterElementDef, the
      // colours start as black on no background, and rotation and target keep their field initial
      // values of 0 and -1.
      super();

      this.elem = new PainterElementDef();
      this.x = 0;
      this.y = 0;
      this.painterW = 0;
      this.painterH = 0;
      this.pd = new Dimension(0, 0);
      this.prefH = 0;
      this.prefW = 0;
      this.painter = null;
      this.offsetY = 0;
      this.offsetX = 0;
      this.fg = Color.black;
      this.bg = null;
   }

   /**
    * Create a PainterPaintable.
    * @param x the x position.
    * @param y the y position.
    * @param painterW the width of the element.
    * @param painterH the height of the element.
    * @param pd the preferred dimension of the painter.
    * @param prefW the preferred width of the painter.
    * @param prefH the preferred height of the painter.
    * @param rep the design-time element.
    * @param painter the painter used to paint the element.
    * @param xoff the translated x offset.
    * @param yoff the translated y offset.
    * @param rotation the rotation value to be used when painting,
    * which is in the increment of 90 degree.
    */
   public PainterPaintable(float x, float y, int painterW, int painterH,
      Dimension pd, int prefW, int prefH, ReportElement rep,
      Painter painter, int xoff, int yoff, int rotation) {
      // rep must be a PainterElement, because it is cast to that type below. x and y are rounded
      // through Common.round, so fractional layout positions become whole numbers here, while
      // parseAttributes keeps fractions.
      super(rep);
      this.x = Common.round(x);
      this.y = Common.round(y);
      this.painterW = painterW;
      this.painterH = painterH;
      this.prefH = prefH;
      this.prefW = prefW;
      // pd is kept as the same Dimension object the caller passed in. Changes made to it later by
      // that caller show up in paint and in isIdentityTransform.
      this.pd = pd;
      this.painter = painter;
      this.offsetX = xoff;
      this.offsetY = yoff;
      this.rotation = rotation;
      this.fg = rep.getForeground();
      this.bg = rep.getBackground();

      // The element's single hyperlink decides which of three link set-ups below is used.
      Hyperlink hyper = ((PainterElement) rep).getHyperlink();

      // Per-point links are built only for a chart element whose hyperlink has parameters, and
      // then painter must be a ChartPainter. The painting pass into EmptyGraphics must run before
      // the loop, because getShapes below reads the shapes that this pass leaves in the painter.
      if(rep instanceof ChartElement && hyper != null &&
         hyper.getParameterCount() > 0)
      {
         // this seems weird, but it's the quickest way to set up all the
         // shapes.
         paint(new EmptyGraphics());

         // for each data point of the chart, setup appropriate hyperlink
         // and parameters
         ChartLens chart = ((ChartElement) rep).getChart();
         // lens remains null unless a TableChartLens is found in the wrapper chain below. In that
         // case parameters get the label objects of the table lens, not the chart's own labels.
         TableChartLens lens = null;
         ChartPainter cpainter = (ChartPainter) painter;
         ChartLens clens = chart;

         // Walks down the chain of AttributeChartLens wrappers and stops at the first one that is
         // also a TableChartLens. The walk also ends at the first lens that is not an
         // AttributeChartLens, and lens then stays null.
         while(clens instanceof AttributeChartLens) {
            if(clens instanceof TableChartLens) {
               lens = (TableChartLens) clens;
               break;
            }

            clens = ((AttributeChartLens) clens).getChart();
         }

         // A new Ref copy of the hyperlink is made for each dataset i and point j. For example, 2
         // datasets of 3 points give 6 separate refs, each with its own parameter values.
         for(int i = 0; i < chart.getDatasetCount(); i++) {
            for(int j = 0; j < chart.getDatasetSize(); j++) {
               Hyperlink.Ref link = new Hyperlink.Ref(hyper);

               for(Enumeration en = hyper.getParameterNames();
                  en.hasMoreElements();)
               {
                  String name = (String) en.nextElement();
                  String field = hyper.getParameterField(name);

                  // X_LABEL binds the parameter to the label of point j, and DATASET_LABEL binds
                  // it to the label of dataset i. Other field names are not set in this loop.
                  if(field.equals("X_LABEL")) {
                     if(lens != null) {
                        link.setParameter(name, lens.getLabelObject(j));
                     }
                     else {
                        link.setParameter(name, chart.getLabel(j));
                     }
                  }
                  else if(field.equals("DATASET_LABEL")) {
                     if(lens != null) {
                        link.setParameter(
                                name, lens.getDatasetLabelObject(i));
                     }
                     else {
                        link.setParameter(name, chart.getDatasetLabel(i));
                     }
                  }
               }

               // Every shape the painter drew for point (i, j) is mapped to that point's link, so
               // a click on any part of a bar or slice finds the same parameters.
               Shape[] shapes = cpainter.getShapes(i, j);
               for(int k = 0; k < shapes.length; k++) {
                  setHyperlink(shapes[k], link);
               }
            }
         }
      }
      else {
         // With no element-wide link, the element's own hyperlink areas are copied one by one.
         // Each is wrapped in a new Ref, which makes link_map a Hashtable.
         if(hyper == null) {
            for(Enumeration en = ((PainterElement) rep).getHyperlinkAreas();
                en.hasMoreElements();)
            {
               Shape outline = (Shape) en.nextElement();

               setHyperlink(outline, new Hyperlink.Ref(
                  ((PainterElement) rep).getHyperlink(outline)));
            }
         }
         else {
            // A plain element-wide link, including a chart link that has no parameters, becomes
            // the single Ref that covers the whole paintable.
            setHyperlink(new Hyperlink.Ref(hyper));
         }
      }
   }

   /**
    * Get the background color.
    * @return the background color of the paintable.
    */
   public Color getBackground() {
      return bg;
   }

   /**
    * Get the foreground color.
    * @return the foreground color of the paintable.
    */
   public Color getForeground() {
      return fg;
   }

   /**
    * Set the user object.
    * @param obj the object to be associated with this object.
    */
   public void setUserObject(Object obj) {
      // target is recomputed from the new user object through getGroupLevel(Object). This value is
      // what getGroupLevel() returns and what writeAttributes writes as isTargeted.
      super.setUserObject(obj);
      target = getGroupLevel(obj);
   }

   /**
    * Get the rotation value in quarter circle.
    */
   public int getRotation() {
      return rotation;
   }

   /**
    * Get the painter that should paint the paintable. If the rotation value
    * is 90 or 270, the returned value is a wrapper that paint the wrapped
    * painter rotated by the rotation value.
    */
   public Painter preparePainter() {
      // rotation is compared in degrees. Only 90 and 270 get the RotatedPainter wrapper; 0, 180
      // and any other value return the stored painter unchanged.
      return (rotation == 90 || rotation == 270) ?
         new RotatedPainter(painter, rotation) : painter;
   }

   /**
    * Render the element contents on the Graphics object at the
    * specified location.
    * @param g target graphics object.
    */
   public void paint(Graphics g) {
      // The caller's clip is saved here and restored at the end. Intersecting it with the
      // paintable's bounds keeps the painter from drawing outside its area.
      Shape clip = g.getClip();
      g.clipRect((int)x, (int)y, painterW, painterH);
      Painter painter = preparePainter();
      int pw = painterW;
      int ph = painterH;
      int dw = pd.width;
      int dh = pd.height;
      // The painter's preferred size is scaled by the ratio of the area to prefW and prefH. For
      // example, pd.width 200, painterW 100 and prefW 200 give sdw = 200*100/200 = 100.
      // Multiplying before dividing limits integer truncation, and Math.max keeps a zero prefW or
      // prefH from dividing by zero.
      int sdw = dw * pw / Math.max(1, prefW);
      int sdh = dh * ph / Math.max(1, prefH);
      // Scaling is done here only for painters that cannot scale themselves, and only when the
      // scaled size differs from the area. With sdw 100 = pw 100 and sdh = ph, the painter is
      // drawn directly.
      boolean resize = !painter.isScalable() && !(sdw == pw && sdh == ph);

      // paint with scaling
      if(resize) {
         // Common.paint gets the area, the painter's natural size dw×dh, the scaled size sdw×sdh,
         // and negated offsets, so that the same window into the output is shown after scaling.
         Common.paint(g, x, y, pw, ph, painter, -offsetX, -offsetY,
            dw, dh, sdw, sdh, fg, bg);
      }
      // paint without scaling
      else {
         // The background is filled only when bg is set. The type tests use this.painter, because
         // the local painter may be a RotatedPainter wrapper that is not a TextPainter.
         if(bg != null) {
            // paint a rounded rect for round rect text painters, adjusting
            // the rect edge by the text painter's shadow width
            g.setColor(bg);
            if(this.painter instanceof TextPainter &&
               ((TextPainter) this.painter).getShape() == 2)
            {
               Dimension corner = ((TextPainter) this.painter).getCornerSize();
               int shadowW = ((TextPainter) this.painter).getShadowWidth();
               // A text painter with no corner size gets 5×5 corners. The rounded fill is
               // shortened by the shadow width plus one pixel on each axis, so it does not cover
               // the shadow.
               corner = corner != null ?  corner : new Dimension(5, 5);
               g.fillRoundRect((int)x, (int)y, sdw - shadowW - 1,
                              sdh - shadowW - 1, corner.width, corner.height);
            }
            else {
               // The fill covers the scaled size sdw×sdh, which can differ from the clip area when
               // a scalable painter's preferred size does not match it.
               g.fillRect((int)x, (int)y, sdw, sdh);
            }
         }
         // The foreground is set after the background fill, so the painter draws in fg. An image
         // painter is also given bg so its transparent parts match the fill.
         g.setColor(fg);

         // set background color before painting image
         if(this.painter instanceof ImagePainter) {
            ((ImagePainter) this.painter).setBackground(bg);
         }

         // add -offset in order to calculate the real x,y location.
         painter.paint(g, (int)(x - offsetX), (int)(y - offsetY), dw, dh);
      }

      // Restoring the saved clip keeps later drawing on the same Graphics from being limited to
      // this paintable's area.
      g.setClip(clip);
   }

   /**
    * Get the grouping level this paintable is operating on.
    */
   public short getGroupLevel() {
      // -1 is the field's initial value and is kept until setUserObject or an isTargeted attribute
      // sets it.
      return target;
   }

   /**
    * Get the bounds of the paintable.
    */
   public Rectangle getBounds() {
      // The bounds are the painter area, not the scaled size, and the float position is truncated
      // toward zero.
      return new Rectangle((int)x, (int)y, painterW, painterH);
   }

   /**
    * Get the dimension of the painter.
    */
   public Dimension getDimension() {
      return pd;
   }

   /**
    * Gets the vertical offset of the painter.
    * @return the vertical offset represented in point.
    */
   public int getYOffset() {
      return offsetY;
   }

   /**
    * Gets the horizontal offset of the painter.
    * @return the horizontal offset represented in point.
    */
   public int getXOffset() {
      return offsetX;
   }

   /**
    * Determine if the paintable has an identity transform.
    * The identity transform means the paintable's effective dimension
    * (the size of the canvas after painter is applied) is the same as
    * the paintable bounds.
    * @return true if identity transform, false otherwise.
    */
   public boolean isIdentityTransform() {
      // True only when the area, the preferred size and pd all agree and there is no offset. For
      // example, pd 100×50, painterW 100, prefW 100, painterH 50, prefH 50 and zero offsets give
      // true; an offsetY of 10 alone makes it false.
      return painterW == prefW && pd.width == painterW &&
         painterH == prefH && pd.height == painterH &&
         offsetX == 0 && offsetY == 0;
   }

   /**
    * Set the paintable location.
    */
   public void setLocation(Point p) {
      // Only the position moves. Hyperlink shapes already stored in link_map keep their
      // coordinates.
      x = p.x;
      y = p.y;
   }

   /**
    * Get the painter that handles this paintable.
    */
   public Painter getPainter() {
      // Returns the stored painter, never the rotation wrapper that preparePainter may build.
      return painter;
   }

   /**
    * Get the hyperlink for this paintable.
    */
   public Hyperlink.Ref getHyperlink() {
      // Returns a value only in single-link mode. When link_map is an area table, this returns
      // null even though links exist.
      return link_map instanceof Hyperlink.Ref ? (Hyperlink.Ref) link_map : null;
   }

   /**
    * Set the hyperlink for this paintable.
    */
   public void setHyperlink(Hyperlink.Ref link) {
      // Replaces whatever link_map held, so any per-area links are dropped.
      link_map = link;
   }

   /**
    * Get the hyperlink of an area.
    */
   public Hyperlink.Ref getHyperlink(Shape outline) {
      // Looks the Ref up by the shape's equals and hashCode. It returns null in single-link mode
      // or when no link is set.
      return link_map instanceof Hashtable ?
         (Hyperlink.Ref) ((Hashtable) link_map).get(outline) : null;
   }

   /**
    * Set the hyperlink of an area. A null link removes the area.
    */
   public void setHyperlink(Shape outline, Hyperlink.Ref link) {
      // A null link only removes an area from an existing table. In single-link mode it does
      // nothing, and a table left empty is released so link_map returns to null.
      if(link == null) {
         if(link_map instanceof Hashtable) {
            ((Hashtable) link_map).remove(outline);

            // save memory
            if(((Hashtable) link_map).size() == 0) {
               link_map = null;
            }
         }
      }
      else {
         // Adding an area while link_map holds a single Ref swaps in a new table, so that
         // element-wide link is lost. A shape that is already present has its link replaced.
         if(!(link_map instanceof Hashtable)) {
            link_map = new Hashtable();
         }

         ((Hashtable) link_map).put(outline, link);
      }
   }

   /**
    * Get the hyperlink at the specified position.
    */
   public Hyperlink.Ref getHyperlink(Point p) {
      // Returns the link of the first area that contains the point. Hashtable key order is
      // unspecified, so which of several overlapping areas wins is not fixed.
      for(Enumeration en = getHyperlinkAreas(); en.hasMoreElements();) {
         Shape outline = (Shape) en.nextElement();

         if(outline.contains(p.x, p.y)) {
            return getHyperlink(outline);
         }
      }

      // Also reached in single-link mode, because the area enumeration is empty then.
      return null;
   }

   /**
    * Get all areas that contains hyperlinks. If none exists, an empty
    * enumeration is returned.
    */
   public Enumeration getHyperlinkAreas() {
      // Any form of link_map other than a Hashtable yields the empty enumeration, so callers can
      // loop without checking the mode first.
      return !(link_map instanceof Hashtable) ? Tool.emptyEnumeration() :
         ((Hashtable) link_map).keys();
   }

   /**
    * Check if this paintable shows header text and needs to wait
    * for the report.
    */
   public boolean isWaitForReport() {
      // True only when the stored painter is a TextPainter whose text lens is a HeaderTextLens.
      if(painter instanceof TextPainter) {
         TextPainter textPainter = (TextPainter) painter;

         if(textPainter.getTextLens() instanceof HeaderTextLens) {
            return true;
         }
      }

      return false;
   }

   /**
    * De-serialize the paintable.
    */
   private void readObject(ObjectInputStream oi)
      throws ClassNotFoundException, IOException
   {
      // Reads back in exactly the order writeObject wrote: the default fields, then elem, then one
      // object that says how link_map was stored.
      oi.defaultReadObject();

      // elem is read as an object right after the default fields, in the place where writeObject
      // wrote it.
      elem = (ReportElement) oi.readObject();
      Object lm = oi.readObject();
      
      // An Integer marks an area table and gives the number of area and link pairs that follow.
      // For example, 2 means two rounds of an area followed by its Ref.
      if(lm instanceof Integer) {
         link_map = new Hashtable();

         int count = ((Integer) lm).intValue();

         for(int i = 0; i < count; i++) {
            Object area = oi.readObject();

            // A String in the area position is the marker for an ellipse; only its type is
            // checked, not its text. The four doubles after it are x, y, width and height, rebuilt
            // as an Ellipse2D.Double.
            if(area instanceof String) {
               double x = oi.readDouble();
               double y = oi.readDouble();
               double w = oi.readDouble();
               double h = oi.readDouble();

               area = new Ellipse2D.Double(x, y, w, h);
            }

            ((Hashtable) link_map).put(area, oi.readObject());
         }
      }
      else if(lm instanceof String && lm.equals("null")) {
         // link_map was null when written, see writeObject
      }
      else {
         // Any other object, such as a single Ref, becomes link_map as it is. The "null" marker
         // leaves the field at null.
         link_map = lm;
      }
   }

   /**
    * Serialize the paintable.
    */
   private void writeObject(ObjectOutputStream oo)
      throws IOException
   {
      // The default fields go first, then elem, then the link_map record, which must match the
      // reading order in readObject.
      oo.defaultWriteObject();

      oo.writeObject(elem);

      if(link_map != null && link_map instanceof Hashtable) {
         // The entry count goes first, so readObject knows how many area and link pairs to read.
         oo.writeObject(new Integer(((Hashtable) link_map).size()));

         for(Enumeration en = ((Hashtable) link_map).keys();
            en.hasMoreElements();)
         {
            Object area = en.nextElement();

            // Ellipses are written as a marker string plus four doubles, not as an object. Both
            // the Double and Float forms come back as Ellipse2D.Double.
            if(area instanceof Ellipse2D) {
               double x = 0, y = 0, w = 0, h = 0;

               if(area instanceof Ellipse2D.Double) {
                  Ellipse2D.Double m = (Ellipse2D.Double) area;
                  x = m.getX();
                  y = m.getY();
                  w = m.getWidth();
                  h = m.getHeight();
               }
               else if(area instanceof Ellipse2D.Float) {
                  Ellipse2D.Float m = (Ellipse2D.Float) area;
                  x = m.getX();
                  y = m.getY();
                  w = m.getWidth();
                  h = m.getHeight();
               }

               // readObject only tests that this value is a String, so the marker text itself is
               // never compared.
               oo.writeObject("java.awt.geom.Ellipse2D");
               oo.writeDouble(x);
               oo.writeDouble(y);
               oo.writeDouble(w);
               oo.writeDouble(h);
            }
            else {
               oo.writeObject(area);
            }

            // Each area is followed by its Ref, keeping the pairs in step with the reader's loop.
            oo.writeObject(((Hashtable) link_map).get(area));
         }
      }
      else if(link_map != null) {
         // A single Ref, or any other non-table value, is written as one object.
         oo.writeObject(link_map);
      }
      else {
         // A marker string stands for null, so readObject always finds exactly one object after
         // elem.
         oo.writeObject("null");
      }
   }

   /**
    * Presentation of the paintable.
    */
   @Override
   public String toString() {
      return "x=" + x + " ;y=" + y + "\n\r" +
             "offsetY=" + offsetY + "painterW=" + painterW +
             " ;painterH=" + painterH + "\n\r" + "prefH=" + prefH + "\n\r" +
             "pd=" + pd + " ;breakable=" + breakable;
   }

   /**
    * Chooses the XML tag from elem's type, in the order shown, so the first matching branch wins.
    * The chart branch also catches any ChartPainter whose element is not a ChartXElement. Every
    * branch writes the tag name, then attributes, properties and hyperlinks, then any body, then
    * the closing tag.
    */
   public void writeXML(PrintWriter out) {
      if(elem instanceof ImageXElement) {
         out.print("<ImageElement ");
         writeAttributes(out);
         writeProperties(out);
         writeHyperlink(out);

         // An ImageXElement is expected to carry an ImagePainter; its image is written as the
         // element's body.
         ImagePainter ipainter = (ImagePainter) painter;
         Image image = ipainter.getImage();
         writeImage(out, image);

         out.println("</ImageElement>");
      }
      else if(elem instanceof ButtonElementDef) {
         out.print("<ButtonElement ");
         // The button's text comes from the element definition and is escaped, because it is
         // written inside a quoted attribute.
         out.print("Text=\"" + escape(((ButtonElementDef) elem).getText()) +
                 "\" ");
         writeFormAttributes(out);
         writeAttributes(out);
         writeProperties(out);
         writeHyperlink(out);
         out.println("</ButtonElement>");
      }
      else if(elem instanceof ImageButtonElementDef) {
         out.print("<ImageButtonElement ");
         writeFormAttributes(out);
         writeAttributes(out);
         writeProperties(out);
         writeHyperlink(out);

         String rsrc = ((ImageButtonElementDef) elem).getResource();
         Image image = ((ImageButtonPainter) painter).getIcon();

         // When the painter has no icon, the image comes from the element's resource. If there is
         // no resource, a 40×18 light grey raised box is drawn instead; draw3DRect with 39×17
         // covers pixels 0 to 39 and 0 to 17, so the outline fits inside the image.
         if(image == null) {
            if(rsrc != null && rsrc.length() > 0) {
               image = Common.getImage(this, rsrc);
            }
            else {
               image = Common.createImage(40, 18);

               Graphics g = image.getGraphics();
               g.setColor(Color.lightGray);
               g.fillRect(0, 0, 40, 18);
               g.draw3DRect(0, 0, 39, 17, true);
            }
         }

         writeImage(out, image);
         out.println("</ImageButtonElement>");
      }
      else if(elem instanceof RadioButtonElementDef) {
         out.print("<RadioButtonElement ");
         // The text and checked state are read from the painter, not the element, so the current
         // values are the ones written.
         out.print("Text=\"" +
                 escape(((RadioButtonPainter) painter).getText()) + "\" ");
         out.print("Selected=\"" +
                 ((RadioButtonPainter) painter).isSelected() + "\" ");
         writeFormAttributes(out);
         writeAttributes(out);
         writeProperties(out);
         writeHyperlink(out);
         out.println("</RadioButtonElement>");
      }
      else if(elem instanceof CheckBoxElementDef) {
         out.print("<CheckBoxElement ");
         out.print("Text=\"" + escape(((CheckBoxPainter) painter).getText()) +
                 "\" ");
         out.print("Selected=\"" +
                 ((CheckBoxPainter) painter).isSelected() + "\" ");
         writeFormAttributes(out);
         writeAttributes(out);
         writeProperties(out);
         writeHyperlink(out);
         out.println("</CheckBoxElement>");
      }
      else if(elem instanceof ChoiceElementDef) {
         out.print("<ChoiceElement ");
         // The selected value and the choices are written without escaping. The choices are joined
         // with commas, which parseXML splits on ',' to rebuild the list.
         String val = (String) ((ChoicePainter) painter).getValue();

         if(val != null) {
            out.print("Selected=\"" + val + "\" ");
         }

         out.print("Choices=\"");
         Object[] choices = ((ChoicePainter) painter).getChoices();

         for(int i = 0; i < choices.length; i++) {
            if(i > 0) {
               out.print(",");
            }

            out.print(choices[i].toString());
         }

         out.print("\" ");
         writeFormAttributes(out);
         writeAttributes(out);
         writeProperties(out);
         writeHyperlink(out);
         out.println("</ChoiceElement>");
      }
      else if(elem instanceof TextFieldElementDef) {
         out.print("<TextFieldElement ");
         // A null text becomes an empty attribute, so the Text attribute is always present.
         String text = ((TextFieldPainter) painter).getText();

         if(text == null) {
            text = "";
         }

         out.print("Text=\"" + escape(text) + "\" ");
         writeFormAttributes(out);
         writeAttributes(out);
         writeProperties(out);
         writeHyperlink(out);
         out.println("</TextFieldElement>");
      }
      else if(elem instanceof TextAreaElementDef) {
         // Cols and Rows are written before Text. parseXML reads all three by name, so their order
         // does not matter.
         TextAreaPainter tapainter = (TextAreaPainter) painter;
         String text = tapainter.getText();

         if(text == null) {
            text = "";
         }

         out.print("<TextAreaElement ");
         out.print("Cols=\"" + tapainter.getCols() + "\" ");
         out.print("Rows=\"" + tapainter.getRows() + "\" ");
         out.print("Text=\"" + escape(text) + "\" ");
         writeFormAttributes(out);
         writeAttributes(out);
         writeProperties(out);
         writeHyperlink(out);
         out.println("</TextAreaElement>");
      }
      else if((elem instanceof ChartXElement) ||
         (painter instanceof ChartPainter))
      {
         // The descriptor is optional. Each format is written as a type and pattern pair, and
         // parseXML falls back to Common.DECIMALFORMAT when the type is missing.
         ChartPainter cpainter = (ChartPainter) painter;
         out.print("<ChartElement ");
         writeAttributes(out);
         writeProperties(out);
         writeHyperlink(out);

         if(cpainter.getChartDescriptor() != null) {
            out.print("<ChartDescriptor");
            Format fmt = cpainter.getChartDescriptor().getValueFormat();

            if(fmt != null) {
               out.print(" ValueFormatType=\"" + escape(Common.getFormatType(fmt)) + "\"");
               out.print(" ValueFormat=\"" + escape(Common.getFormatPattern(fmt)) + "\"");
            }

            fmt = cpainter.getChartDescriptor().getYAxisFormat();

            if(fmt != null) {
               out.print(" YAxisFormatType=\"" +
                       escape(Common.getFormatType(fmt)) + "\"");
               out.print(" YAxisFormat=\"" + escape(Common.getFormatPattern(fmt)) + "\"");
            }

            fmt = cpainter.getChartDescriptor().getSecondaryYAxisFormat();

            if(fmt != null) {
               out.print(" SecondaryYAxisFormatType=\"" +
                  escape(Common.getFormatType(fmt)) + "\"");
               out.print(" SecondaryYAxisFormat=\"" +
                  escape(Common.getFormatPattern(fmt)) + "\"");
            }

            fmt = cpainter.getChartDescriptor().getXAxisFormat();

            if(fmt != null) {
               out.print(" XAxisFormatType=\"" +
                       escape(Common.getFormatType(fmt)) + "\"");
               out.print(" XAxisFormat=\"" + escape(Common.getFormatPattern(fmt)) + "\"");
            }

            out.print(" PointStyle=\"");

            // Exactly 8 point styles and 9 line widths are written. parseXML sets as many entries
            // as the comma list holds, from index 0.
            for(int i = 0; i < 8; i++) {
               if(i > 0) {
                  out.print(",");
               }

               out.print(cpainter.getChartDescriptor().getPointStyle(i));
            }

            out.print("\"");
            out.print(" LineWidth=\"");

            for(int i = 0; i < 9; i++) {
               if(i > 0) {
                  out.print(",");
               }

               out.print(cpainter.getChartDescriptor().getLineWidth(i));
            }

            out.print("\"");
            out.print(" FirstDatasetOfSecondaryAxis=\"" +
               cpainter.getChartDescriptor().getFirstDatasetOfSecondaryAxis() + "\"");
            out.print(" VerticalGridStyle=\"" +
               cpainter.getChartDescriptor().getVerticalGridStyle() + "\"");
            out.print(" LogarithmicYScale=\"" +
               cpainter.getChartDescriptor().isLogarithmicYScale() + "\"");
            out.print(" SecondaryLogarithmicYScale=\"" +
               cpainter.getChartDescriptor().isSecondaryLogarithmicYScale() + "\"");
            out.print(" LegendBorder=\"" +
               cpainter.getChartDescriptor().getLegendBorder() + "\"");

            // The optional axis bounds and increments are written only when set, so a missing
            // attribute on reading leaves the descriptor's default.
            if(cpainter.getChartDescriptor().getSecondaryMaximum() != null) {
               out.print(" SecondaryMaximum=\"" +
                  cpainter.getChartDescriptor().getSecondaryMaximum() + "\"");
            }

            if(cpainter.getChartDescriptor().getSecondaryMinimum() != null) {
               out.print(" SecondaryMinimum=\"" +
                  cpainter.getChartDescriptor().getSecondaryMinimum() + "\"");
            }

            if(cpainter.getChartDescriptor().getSecondaryIncrement() != null) {
               out.print(" SecondaryIncrement=\"" +
                  cpainter.getChartDescriptor().getSecondaryIncrement() + "\"");
            }

            if(cpainter.getChartDescriptor().getSecondaryMinorIncrement() != null) {
               out.print(" SecondaryMinorIncrement=\"" +
                  cpainter.getChartDescriptor().getSecondaryMinorIncrement() + "\"");
            }

            if(cpainter.getChartDescriptor().getXMaximum() != null) {
               out.print(" XMaximum=" + "\"" + cpainter.getChartDescriptor().getXMaximum() +
                  "\"");
            }

            if(cpainter.getChartDescriptor().getXMinimum() != null) {
               out.print(" XMinimum=" + "\"" + cpainter.getChartDescriptor().getXMinimum() +
                  "\"");
            }

            if(cpainter.getChartDescriptor().getXIncrement() != null) {
               out.print(" XIncrement=" + "\"" + cpainter.getChartDescriptor().getXIncrement() +
                  "\"");
            }

            if(cpainter.getChartDescriptor().getXMinorIncrement() != null) {
               out.print(" XMinorIncrement=" + "\"" + cpainter.getChartDescriptor().getXMinorIncrement() +
                  "\"");
            }

            if(cpainter.getChartDescriptor().getXAxisAt() != null) {
               out.print(" XAxisAt=" + "\"" + cpainter.getChartDescriptor().getXAxisAt() + "\"");
            }

            if(cpainter.getChartDescriptor().getXAxisLabelAt() != null) {
               out.print(" XAxisLabelAt=" + "\"" + cpainter.getChartDescriptor().getXAxisLabelAt() +
                  "\"");
            }

            if(cpainter.getChartDescriptor().getYAxisLabelAt() != null) {
               out.print(" YAxisLabelAt=" + "\"" + cpainter.getChartDescriptor().getYAxisLabelAt() +
                  "\"");
            }

            if(cpainter.getChartDescriptor().getSecondaryYTitle() != null) {
               out.print(" SecondaryYTitle=" + "\"" + escape(cpainter.getChartDescriptor().getSecondaryYTitle()) +
                  "\"");
            }

            // This attribute list ends the ChartDescriptor start tag with ">". getPieBorderColor()
            // must not be null here, because getRGB() is called on it.
            out.println(" PointSize=\"" +
                      cpainter.getChartDescriptor().getPointSize() + "\"" +
                      " LeaderLineUsed=\"" +
                      cpainter.getChartDescriptor().isLeaderLine() + "\"" +
                      " XAxisTicked=\"" +
                      cpainter.getChartDescriptor().isXAxisTick() + "\"" +
                      " YAxisTicked=\"" +
                      cpainter.getChartDescriptor().isYAxisTick() + "\"" +
                      " Y2AxisTicked=\"" +
                      cpainter.getChartDescriptor().isY2AxisTick() + "\"" +
                      " XLabelRotation=\"" +
                      cpainter.getChartDescriptor().getXLabelRotation() +
                      "\"" + " YLabelRotation=\"" +
                      cpainter.getChartDescriptor().getYLabelRotation() +
                      "\"" + " YTitleRotation=\"" +
                      cpainter.getChartDescriptor().getYTitleRotation() +
                      "\"" + " GroupBarGap=\"" +
                      cpainter.getChartDescriptor().getGroupBarGap() +
                      "\"" + " XAxisLeftGap=\"" +
                      cpainter.getChartDescriptor().getXAxisLeftGap() +
                      "\"" + " XAxisRightGap=\"" +
                      cpainter.getChartDescriptor().getXAxisRightGap() +
                      "\"" + " PieBorderLineStyle=\"" +
                      cpainter.getChartDescriptor().getPieBorderLineStyle() +
                      "\"" + " PieBorderColor=\"" +
                      cpainter.getChartDescriptor().getPieBorderColor().getRGB() +
                      "\"" + " ValueLabelOffset=\"" +
                      cpainter.getChartDescriptor().getValueLabelOffset() +
                      "\"" + " BarBorder=\"" +
                      cpainter.getChartDescriptor().isBarBorder() +
                      "\"" + " ShowPercentage=\"" +
                      cpainter.getChartDescriptor().isShowPercentage() + "\"" + ">");

            // The background image is nested inside ChartDescriptor, where parseXML looks for an
            // Image child of that tag.
            if(cpainter.getChartDescriptor().getBackgroundImage() != null) {
               writeImage(out, cpainter.getChartDescriptor().getBackgroundImage());
            }

            out.println("</ChartDescriptor>");
         }

         // The filter is written only for a ChartXElement. A plain ChartPainter element reaching
         // this branch has none.
         if(elem instanceof ChartXElement) {
            FilterAttr filter = ((ChartXElement) elem).getFilter();

            if(filter != null) {
               filter.writeXML(out);
            }
         }

         // The data comes from the painter's lens, not from the element, so it is the data that
         // was actually drawn.
         ChartLens chart = ((ChartPainter) painter).getChart();
         out.print("<Chart Datasets=\"" + chart.getDatasetCount() +
            "\" Size=\"" + chart.getDatasetSize() + "\"");
         out.print(" Style=\"" + chart.getStyle() + "\"");

         if(chart.getMaximum() != null) {
            out.print(" Maximum=\"" + chart.getMaximum() + "\"");
         }

         if(chart.getMinimum() != null) {
            out.print(" Minimum=\"" + chart.getMinimum() + "\"");
         }

         if(chart.getIncrement() != null) {
            out.print(" Increment=\"" + chart.getIncrement() + "\"");
         }

         if(chart.getMinorIncrement() != null) {
            out.print(" MinorIncrement=\"" + chart.getMinorIncrement() + "\"");
         }

         out.print(" Gap=\"" + chart.getGap() + "\"");

         if(chart.getXTitle() != null) {
            out.print(" XTitle=\"" + escape(chart.getXTitle()) + '"');
         }

         if(chart.getYTitle() != null) {
            out.print(" YTitle=\"" + escape(chart.getYTitle()) + '"');
         }

         if(chart.getTitleFont() != null) {
            out.print(" TitleFont=\"" + StyleFont.toString(chart.getTitleFont()) + "\"");
         }

         if(chart instanceof AttributeChartLens) {
            out.print(" BlackWhite=\"" + ((AttributeChartLens) chart).isBlackWhite() + "\"");
         }

         out.print(" Styles=\"");

         // 8 style slots and 12 colour slots are written. A colour entry that is not a Color
         // object is written as a fixed fallback value.
         for(int i = 0; i < 8; i++) {
            if(i > 0) {
               out.print(",");
            }

            out.print(chart.getStyle(i));
         }

         out.print("\"");
         out.print(" Colors=\"");

         for(int i = 0; i < 12; i++) {
            if(i > 0) {
               out.print(",");
            }

            Object obj = chart.getColor(i);
            out.print(obj instanceof Color ? ((Color) obj).getRGB() : 0x101010);
         }

         out.print("\"");
         out.print(" GridStyle=\"" + chart.getGridStyle() + "\"");
         out.print(" BorderStyle=\"" + chart.getBorderStyle() + "\"");
         out.print(" ShowValue=\"" + chart.isShowValue() + "\"");
         out.print(" Precision=\"" + chart.getPrecision() + "\"");
         out.print(" LegendPosition=\"" + chart.getLegendPosition() + "\"");
         out.println(">");

         // One LegendLabel is written per point index, counted by dataset size. Without a
         // descriptor it holds a single space, and parseXML stores it only if the body is not
         // null.
         for(int i = 0; i < chart.getDatasetSize(); i++) {
            out.print("<LegendLabel Index=\"" + i + "\">");
            out.print("<![CDATA[");

            if(cpainter.getChartDescriptor() != null) {
               out.print(cpainter.getChartDescriptor().getLegendLabel(i));
            }
            else {
               out.print(" ");
            }

            out.println("]]></LegendLabel>");
         }

         // The CDATA body has one line of dataset labels, one line of point labels, then one line
         // of values per dataset, all separated by "|". For 2 datasets A and B with 3 points x, y
         // and z, the lines are "A|B|", "x|y|z|", then "1|2|3" and "4|5|6".
         out.print("<![CDATA[");

         for(int i = 0; i < chart.getDatasetCount(); i++) {
            if(i > 0) {
               out.print("|");
            }

            if(chart.getDatasetLabel(i) == null) {
               out.print("");
            }
            else {
               out.print(chart.getDatasetLabel(i).toString());
            }
         }

         // The label lines end with a trailing "|" before the line break. Null labels and values
         // are written as empty cells.
         out.println("|");

         for(int i = 0; i < chart.getDatasetSize(); i++) {
            if(i > 0) {
               out.print("|");
            }

            if(chart.getLabel(i) == null) {
               out.print("");
            }
            else {
               out.print(chart.getLabel(i).toString());
            }
         }

         out.println("|");

         for(int i = 0; i < chart.getDatasetCount(); i++) {
            for(int j = 0; j < chart.getDatasetSize(); j++) {
               if(j > 0) {
                  out.print("|");
               }

               if(chart.getData(i, j) == null) {
                  out.print("");
               }
               else {
                  out.print(chart.getData(i, j).toString());
               }
            }

            out.println("");
         }

         out.println("]]></Chart>");
         out.println("</ChartElement>");
      }
      else if(elem instanceof TextBoxElement) {
         // Any failure while writing the text box is logged through ReportLog and not thrown. Text
         // already printed stays in the writer.
         try {
            TextPainter tpainter = (TextPainter) painter;
            TextBoxElement telem = (TextBoxElement) elem;
            out.print("<TextBoxElement ");
            out.print(
               "Border=\"" + tpainter.getBorder() + "\" " +
               "Shape=\"" + tpainter.getShape() + "\" " +
               "Justify=\"" + tpainter.isJustify() + "\" " +
               "TextAlignment=\"" + tpainter.getTextAlignment() + "\" " +
               "TextSpacing=\"" + tpainter.getSpacing() + "\" " +
               "Shadow=\"" + tpainter.isShadow() + "\" "
            );
            Insets padding = tpainter.getPadding();

            if(padding != null) {
               // The insets are written as top, left, bottom, right, the same order in which
               // parseXML passes them to the Insets constructor.
               out.print("Padding=\"" + padding.top + "," + padding.left + ","
                  + padding.bottom + "," + padding.right + "\" ");
            }

            if(tpainter.getBorderColor() != null) {
               out.print("BorderColor=\"" + tpainter.getBorderColor().getRGB() + "\" ");
            }

            Insets borders = tpainter.getBorders();

            if(borders != null) {
               out.print("Borders=\"" + borders.top + "," + borders.left + ","
                  + borders.bottom + "," + borders.right + "\" ");
            }

            Dimension corner = tpainter.getCornerSize();

            // A missing corner size is written as 0×0, and parseXML turns that back into a 0×0
            // Dimension.
            if(corner != null) {
               out.print("CornerWidth=\"" + corner.width + "\" CornerHeight=\"" + corner.height + "\" ");
            }
            else {
               out.print("CornerWidth=\"0\" CornerHeight=\"0\" ");
            }

            Font font = tpainter.getFont();

            if(font != null) {
               out.print("TextFont=\"" + StyleFont.toString(font) + "\" ");
            }

            Color tc = tpainter.getForeground();

            if(tc != null) {
               out.print("TextForeground=\"" + tc.getRGB() + "\" ");
            }

            writeAttributes(out);
            writeProperties(out);
            writeHyperlink(out);
            // The painter's text takes priority; the element's text is used only when the painter
            // has none.
            out.println("<![CDATA[" + ((tpainter.getText() == null) ? telem.getText() : tpainter.getText()) + "]]>");
            out.println("</TextBoxElement>");
         }
         catch(Exception e) {
            ReportLog.print(e);
         }
      }
      else {
         // Bullet and empty painters are written by name. Any other painter is rasterised into an
         // image of the painter area.
         out.print("<PainterElement ");

         if(painter instanceof BulletPainter) {
            out.print(" Painter=\"bullet\" ");
            writeAttributes(out);
            writeProperties(out);
            writeHyperlink(out);
         }
         else if(painter instanceof EmptyPainter) {
            EmptyPainter ep = (EmptyPainter) painter;
            out.print(" Painter=\"empty\" title=\"" + ep.title + "\" dw=\"" +
               ep.psize.width + "\" dh =\"" + ep.psize.height + "\" ");
            writeAttributes(out);
            writeProperties(out);
            writeHyperlink(out);
         }
         else {
            writeAttributes(out);
            writeProperties(out);
            writeHyperlink(out);

            // include only the needed pixels for scalable painter
            byte[] data = new byte[painterW * painterH * 3];

            // fill with white
            for(int i = 0; i < data.length; i++) {
               // Three bytes per pixel, all set to 0xff for white. For example, a 100×50 area
               // needs 15000 bytes.
               data[i] = (byte) 0xff;
            }

            // The stored painter is drawn at the origin over the full area. Offsets and rotation
            // are not applied to this snapshot.
            Image img = Common.createImage(data, painterW, painterH);
            Graphics g = img.getGraphics();
            painter.paint(g, 0, 0, painterW, painterH);

            writeImage(out, img);
         }

         out.println("</PainterElement>");
      }
   }

   private void writeHyperlink(PrintWriter out) {
      // A single Ref writes its own XML. Each table entry is wrapped in HyperlinkArea with the
      // shape first and then the Ref, the layout that parseHyperlink reads back.
      if(link_map instanceof Hyperlink.Ref) {
         ((Hyperlink.Ref) link_map).writeXML(out);
      }
      else if(link_map instanceof Hashtable) {
         for(Enumeration en = getHyperlinkAreas(); en.hasMoreElements();) {
            Shape shape = (Shape) en.nextElement();
            Hyperlink.Ref ref = getHyperlink(shape);
            out.println("<HyperlinkArea>");
            Util.writeShape(out, shape);
            ref.writeXML(out);
            out.println("</HyperlinkArea>");
         }
      }
   }

   private void writeFormAttributes(PrintWriter out) {
      // painter must be a FieldPainter. The form and field names are written without escaping.
      out.print("Form=\"" + ((FieldPainter) painter).getForm() + "\" ");
      out.print("FieldName=\"" + ((FieldPainter) painter).getName() +
                "\" ");
   }

   /**
    * Write the attributes of the paintable.
    */
   public void writeAttributes(PrintWriter out) {
      // elem must be a PainterElement. The attribute names here are the same ones parseAttributes
      // reads back.
      PainterElement elemDef = (PainterElement) elem;
      out.print("X=\"" + x + "\" Y=\"" + y + "\" ");
      out.print("XOffset=\"" + offsetX + "\" YOffset=\"" +
                offsetY +
                "\" PainterWidth=\"" + painterW +
                "\" PainterHeight=\"" + painterH +
                "\" PrefWidth=\"" + prefW + "\" PrefHeight=\"" + prefH +
                "\" ");
      // The preferred size is written as width "x" height, for example "200x100"; parseAttributes
      // splits it on 'x'.
      out.print("PreferredSize=\"" + pd.width + "x" + pd.height + "\" ");
      out.print("Rotation=\"" + rotation + "\" ");
      out.print("Breakable=\"" + breakable + "\" ");
      // Writes the grouping level held in target, which is -1 until one is set.
      out.print("isTargeted=\"" + target + "\" ");

      // write the element level properties
      out.print("Layout=\"" + elemDef.getLayout() + "\" Wrapping=\"" +
                elemDef.getWrapping() + "\" ");

      Position anchor = elemDef.getAnchor();

      if(anchor != null) {
         out.print("Anchor=\"" + anchor.x + "," + anchor.y + "\" ");
      }
      else {
         // A missing anchor is written as the origin, so the Anchor attribute is always present.
         out.print("Anchor=\"0.0,0.0\" ");
      }

      Size size = elemDef.getSize();

      if(size != null) {
         out.print("Size=\"" + size.width + "x" + size.height + "\" ");
      }

      Insets margin = elemDef.getMargin();

      if(margin != null) {
         out.print("Margin=\"" +
                   margin.top + "," + margin.left + "," +
                   margin.bottom + "," + margin.right +
                   "\" ");
      }

      // The base class attributes come last, after this class's own fields.
      super.writeAttributes(out);
   }

   /**
    * Parse the node for the attributes.
    * @param tag DOM element tag.
    * @exception IOException if the paintable object cannot be created.
    * @exception XMLException if the tag is malformed.
    */
   public void parseXML(Element tag) throws IOException, XMLException {
      // Each branch creates a new element definition and painter for its tag name and reads the
      // tag's extra attributes and hyperlinks. The shared geometry is read by the parseAttributes
      // call at the end, which must come after the painter exists because it hands that painter to
      // the element.
      if(tag.getTagName().equals("ImageElement")) {
         elem = new ImageXElement();
         Element ielem = (Element) Tool.getChildNodesByTagName(tag, "Image")
                                      .item(0);
         painter = new ImagePainter(parseImage(ielem));
         parseHyperlink(tag);
      }
      else if(tag.getTagName().equals("ButtonElement")) {
         elem = new ButtonElementDef();
         // The painter is built around the new element, so its text can be set on the painter
         // right away.
         painter = new ButtonPainter(elem);
         String text = Tool.getAttribute(tag, "Text");

         if(text != null) {
            ((ButtonPainter) painter).setText(text);
         }

         parseFormAttributes(tag);
         parseHyperlink(tag);
      }
      else if(tag.getTagName().equals("ImageButtonElement")) {
         elem = new ImageButtonElementDef();

         Element ielem = (Element) Tool.getChildNodesByTagName(tag, "Image")
            .item(0);
         Image image = parseImage(ielem);
         painter = new ImageButtonPainter(elem);
         ((ImageButtonPainter) painter).setIcon(image);

         parseFormAttributes(tag);
         parseHyperlink(tag);
      }
      else if(tag.getTagName().equals("RadioButtonElement")) {
         elem = new RadioButtonElementDef();
         painter = new RadioButtonPainter(elem);

         String text = Tool.getAttribute(tag, "Text");

         if(text != null) {
            ((RadioButtonPainter) painter).setText(text);
         }

         String sel = Tool.getAttribute(tag, "Selected");

         // Boolean.valueOf is true only for "true" in any letter case; any other value clears the
         // selection.
         if(sel != null) {
            ((RadioButtonPainter) painter).setSelected(Boolean.valueOf(sel).booleanValue());
         }

         parseFormAttributes(tag);
         parseHyperlink(tag);
      }
      else if(tag.getTagName().equals("CheckBoxElement")) {
         elem = new CheckBoxElementDef();
         painter = new CheckBoxPainter(elem);

         String text = Tool.getAttribute(tag, "Text");

         if(text != null) {
            ((CheckBoxPainter) painter).setText(text);
         }

         String sel = Tool.getAttribute(tag, "Selected");

         if(sel != null) {
            ((CheckBoxPainter) painter).setSelected(Boolean.valueOf(sel).booleanValue());
         }

         parseFormAttributes(tag);
         parseHyperlink(tag);
      }
      else if(tag.getTagName().equals("ChoiceElement")) {
         elem = new ChoiceElementDef();
         painter = new ChoicePainter(elem);

         String choices = Tool.getAttribute(tag, "Choices");

         // The comma-separated list written by writeXML is split back into separate choices.
         if(choices != null) {
            ((ChoicePainter) painter).setChoices(
                    Tool.split(choices, ','));
         }

         String sel = Tool.getAttribute(tag, "Selected");

         if(sel != null) {
            ((ChoicePainter) painter).setSelectedItem(sel);
         }

         parseFormAttributes(tag);
         parseHyperlink(tag);
      }
      else if(tag.getTagName().equals("TextFieldElement")) {
         elem = new TextFieldElementDef();
         painter = new TextFieldPainter(elem);

         String text = Tool.getAttribute(tag, "Text");

         if(text != null) {
            ((TextFieldPainter) painter).setText(text);
         }

         parseFormAttributes(tag);
         parseHyperlink(tag);
      }
      else if(tag.getTagName().equals("TextAreaElement")) {
         elem = new TextAreaElementDef();
         painter = new TextAreaPainter(elem);

         String rows = Tool.getAttribute(tag, "Rows");

         // A Rows or Cols value that is not a number throws NumberFormatException out of parseXML.
         if(rows != null) {
            ((TextAreaPainter) painter).setRows(Integer.parseInt(rows));
         }

         String cols = Tool.getAttribute(tag, "Cols");

         if(cols != null) {
            ((TextAreaPainter) painter).setCols(Integer.parseInt(cols));
         }

         String text = Tool.getAttribute(tag, "Text");

         if(text != null) {
            ((TextAreaPainter) painter).setText(text);
         }

         parseFormAttributes(tag);
         parseHyperlink(tag);
      }
      else if(tag.getTagName().equals("ChartElement")) {
         elem = new ChartElementDef();
         DefaultChartLens chart = new DefaultChartLens();
         ChartDescriptor cd = new ChartDescriptor();
         String xa;
         // This early call reads the geometry before the chart painter exists. The call after the
         // branches reads it again and hands the element the ChartPainter.
         parseAttributes(tag);

         NodeList dlist = Tool.getChildNodesByTagName(tag,
            "ChartDescriptor");

         Element delem = null;

         if(dlist.getLength() > 0) {
            delem = (Element) dlist.item(0);
         }

         if(delem != null) {
            // Each format is read only when its pattern is present. A missing type defaults to
            // Common.DECIMALFORMAT.
            if((xa = Tool.getAttribute(delem, "ValueFormat")) != null) {
               String atype = Tool.getAttribute(delem, "ValueFormatType");
               atype = (atype == null) ? Common.DECIMALFORMAT : atype;
               cd.setValueFormat(Common.getFormat(atype, xa));
            }

            if((xa = Tool.getAttribute(delem, "YAxisFormat")) != null) {
               String atype = Tool.getAttribute(delem, "YAxisFormatType");
               atype = (atype == null) ? Common.DECIMALFORMAT : atype;
               cd.setYAxisFormat(Common.getFormat(atype, xa));
            }

            if((xa = Tool.getAttribute(delem, "SecondaryYAxisFormat")) != null) {
               String atype = Tool.getAttribute(delem,
                  "SecondaryYAxisFormatType");
               atype = (atype == null) ? Common.DECIMALFORMAT : atype;
               cd.setSecondaryYAxisFormat(Common.getFormat(atype, xa));
            }

            if((xa = Tool.getAttribute(delem, "XAxisFormat")) != null) {
               String atype = Tool.getAttribute(delem, "XAxisFormatType");
               atype = (atype == null) ? Common.DECIMALFORMAT : atype;
               cd.setXAxisFormat(Common.getFormat(atype, xa));
            }

            if((xa = Tool.getAttribute(delem, "PointSize")) != null) {
               cd.setPointSize(Float.valueOf(xa).floatValue());
            }

            if((xa = Tool.getAttribute(delem, "XLabelRotation")) != null) {
               cd.setXLabelRotation(Double.valueOf(xa).doubleValue());
            }

            if((xa = Tool.getAttribute(delem, "YLabelRotation")) != null) {
               cd.setYLabelRotation(Double.valueOf(xa).doubleValue());
            }

            if((xa = Tool.getAttribute(delem, "XAxisLeftGap")) != null) {
               cd.setXAxisLeftGap(Float.valueOf(xa).floatValue());
            }

            if((xa = Tool.getAttribute(delem, "GroupBarGap")) != null) {
               cd.setGroupBarGap(Integer.parseInt(xa));
            }

            if((xa = Tool.getAttribute(delem, "XAxisRightGap")) != null) {
               cd.setXAxisRightGap(Float.valueOf(xa).floatValue());
            }

            if((xa = Tool.getAttribute(delem, "BarBorder")) != null) {
               cd.setBarBorder(Boolean.valueOf(xa).booleanValue());
            }

            if((xa = Tool.getAttribute(delem, "ShowPercentage")) != null) {
               cd.setShowPercentage(Boolean.valueOf(xa).booleanValue());
            }

            if((xa = Tool.getAttribute(delem, "PieBorderLineStyle")) != null) {
               cd.setPieBorderLineStyle(Integer.parseInt(xa));
            }

            if((xa = Tool.getAttribute(delem, "PieBorderColor")) != null) {
               cd.setPieBorderColor(new Color(Integer.parseInt(xa)));
            }

            if((xa = Tool.getAttribute(delem, "PointStyle")) != null) {
               String[] ss = Tool.split(xa, ',');

               // Styles are set by position, so a list shorter than 8 leaves the remaining slots
               // unchanged.
               for(int i = 0; i < ss.length; i++) {
                  cd.setPointStyle(i, Integer.parseInt(ss[i]));
               }
            }

            if((xa = Tool.getAttribute(delem, "LineWidth")) != null) {
               String[] ss = Tool.split(xa, ',');

               for(int i = 0; i < ss.length; i++) {
                  cd.setLineWidth(i, Float.valueOf(ss[i]).floatValue());
               }
            }

            if((xa = Tool.getAttribute(delem, "FirstDatasetOfSecondaryAxis")) != null) {
               cd.setFirstDatasetOfSecondaryAxis(Integer.parseInt(xa));
            }

            if((xa = Tool.getAttribute(delem, "VerticalGridStyle")) != null) {
               cd.setVerticalGridStyle(Integer.parseInt(xa));
            }

            if((xa = Tool.getAttribute(delem, "LogarithmicYScale")) != null) {
               cd.setLogarithmicYScale(Boolean.valueOf(xa).booleanValue());
            }

            if((xa = Tool.getAttribute(delem, "SecondaryLogarithmicYScale")) != null) {
               cd.setSecondaryLogarithmicYScale(Boolean.valueOf(xa).booleanValue());
            }

            if((xa = Tool.getAttribute(delem, "SecondaryMaximum")) != null) {
               cd.setSecondaryMaximum(Double.valueOf(xa));
            }

            if((xa = Tool.getAttribute(delem, "SecondaryMinimum")) != null) {
               cd.setSecondaryMinimum(Double.valueOf(xa));
            }

            if((xa = Tool.getAttribute(delem, "SecondaryIncrement")) != null) {
               cd.setSecondaryIncrement(Double.valueOf(xa));
            }

            if((xa = Tool.getAttribute(delem, "SecondaryMinorIncrement")) != null) {
               cd.setSecondaryMinorIncrement(Double.valueOf(xa));
            }

            if((xa = Tool.getAttribute(delem, "XMaximum")) != null) {
               cd.setXMaximum(Double.valueOf(xa));
            }

            if((xa = Tool.getAttribute(delem, "XMinimum")) != null) {
               cd.setXMinimum(Double.valueOf(xa));
            }

            if((xa = Tool.getAttribute(delem, "XIncrement")) != null) {
               cd.setXIncrement(Double.valueOf(xa));
            }

            if((xa = Tool.getAttribute(delem, "XMinorIncrement")) != null) {
               cd.setXMinorIncrement(Double.valueOf(xa));
            }

            if((xa = Tool.getAttribute(delem, "XAxisTicked")) != null) {
               cd.setXAxisTick(new Boolean(xa));
            }

            if((xa = Tool.getAttribute(delem, "YAxisTicked")) != null) {
               cd.setYAxisTick(new Boolean(xa));
            }

            if((xa = Tool.getAttribute(delem, "Y2AxisTicked")) != null) {
               cd.setY2AxisTick(new Boolean(xa));
            }

            if((xa = Tool.getAttribute(delem, "LeaderLineUsed")) != null) {
               cd.setLeaderLine(new Boolean(xa));
            }

            if((xa = Tool.getAttribute(delem, "SecondaryYTitle")) != null) {
               cd.setSecondaryYTitle(xa);
            }

            if((xa = Tool.getAttribute(delem, "LegendBorder")) != null) {
               cd.setLegendBorder(Integer.parseInt(xa));
            }

            if((xa = Tool.getAttribute(delem, "ValueLabelOffset")) != null) {
               cd.setValueLabelOffset(Integer.parseInt(xa));
            }

            if((xa = Tool.getAttribute(delem, "YTitleRotation")) != null) {
               cd.setYTitleRotation(Double.valueOf(xa));
            }

            if((xa = Tool.getAttribute(delem, "XAxisAt")) != null) {
               cd.setXAxisAt(Double.valueOf(xa));
            }

            if((xa = Tool.getAttribute(delem, "XAxisLabelAt")) != null) {
               cd.setXAxisLabelAt(Double.valueOf(xa));
            }

            if((xa = Tool.getAttribute(delem, "YAxisLabelAt")) != null) {
               cd.setYAxisLabelAt(Double.valueOf(xa));
            }

            NodeList ilist = Tool.getChildNodesByTagName(delem, "Image");

            if(ilist.getLength() > 0) {
               cd.setBackgroundImage(parseImage((Element) ilist.item(0)));
            }
         }

         NodeList clist = Tool.getChildNodesByTagName(tag, "Chart");

         Element celem = null;

         if(clist.getLength() > 0) {
            celem = (Element) clist.item(0);
         }

         if(celem != null) {
            // Datasets and Size are required. A missing attribute gives an empty or null string,
            // which Integer.parseInt rejects with NumberFormatException.
            chart.setDatasetCount(Integer.parseInt(
               celem.getAttribute("Datasets")));
            chart.setDatasetSize(Integer.parseInt(
               Tool.getAttribute(celem, "Size")));

            if((xa = Tool.getAttribute(celem, "Style")) != null) {
               chart.setStyle(Integer.parseInt(xa));
            }

            if((xa = Tool.getAttribute(celem, "Styles")) != null) {
               String[] ss = Tool.split(xa, ',');

               for(int i = 0; i < ss.length; i++) {
                  chart.setStyle(i, Integer.parseInt(ss[i]));
               }
            }

            if((xa = Tool.getAttribute(celem, "Colors")) != null) {
               String[] ss = Tool.split(xa, ',');

               for(int i = 0; i < ss.length; i++) {
                  chart.setColor(i, new Color(Integer.parseInt(ss[i])));
               }
            }

            if((xa = Tool.getAttribute(celem, "Maximum")) != null) {
               chart.setMaximum(Double.valueOf(xa));
            }

            if((xa = Tool.getAttribute(celem, "Minimum")) != null) {
               chart.setMinimum(Double.valueOf(xa));
            }

            if((xa = Tool.getAttribute(celem, "Increment")) != null) {
               chart.setIncrement(Double.valueOf(xa));
            }

            if((xa = Tool.getAttribute(celem, "MinorIncrement")) != null) {
               chart.setMinorIncrement(Double.valueOf(xa));
            }

            if((xa = Tool.getAttribute(celem, "Gap")) != null) {
               chart.setGap(Integer.parseInt(xa));
            }

            if((xa = Tool.getAttribute(celem, "XTitle")) != null) {
               chart.setXTitle(xa);
            }

            if((xa = Tool.getAttribute(celem, "YTitle")) != null) {
               chart.setYTitle(xa);
            }

            if((xa = Tool.getAttribute(celem, "TitleFont")) != null) {
               chart.setTitleFont(StyleFont.decode(xa));
            }

            if((xa = Tool.getAttribute(celem, "GridStyle")) != null) {
               chart.setGridStyle(Integer.parseInt(xa));
            }

            if((xa = Tool.getAttribute(celem, "BorderStyle")) != null) {
               chart.setBorderStyle(Integer.parseInt(xa));
            }

            if((xa = Tool.getAttribute(celem, "ShowValue")) != null) {
               chart.setShowValue(Boolean.valueOf(xa).booleanValue());
            }

            if((xa = Tool.getAttribute(celem, "Precision")) != null) {
               chart.setPrecision(Integer.parseInt(xa));
            }

            if((xa = Tool.getAttribute(celem, "LegendPosition")) != null) {
               chart.setLegendPosition(Integer.parseInt(xa));
            }

            if((xa = Tool.getAttribute(celem, "BlackWhite")) != null) {
               chart.setBlackWhite(Boolean.valueOf(xa));
            }

            if(Tool.getValue(celem) != null) {
               // Row 0 holds the dataset labels and row 1 the point labels; labels beyond the
               // chart's counts are ignored. The remaining rows fill datasets 0, 1 and so on.
               String[] ss = Tool.split(Tool.getValue(celem), "\n\r");
               int index = 0;

               String[] labels = Tool.split(ss[index++], '|');

               for(int i = 0; i < labels.length && i < chart.getDatasetCount(); i++) {
                  chart.setDatasetLabel(i, labels[i]);
               }

               labels = Tool.split(ss[index++], '|');

               for(int i = 0; i < labels.length && i < chart.getDatasetSize(); i++) {
                  chart.setLabel(i, labels[i]);
               }

               // Within a row, cell k is point k. A cell that is not a number is skipped, so
               // "1|x|3" sets points 0 and 2 only.
               for(int i = 0, j = index; j < ss.length; i++, j++) {
                  String[] vals = Tool.split(ss[j], '|');

                  for(int k = 0; k < vals.length; k++) {
                     try {
                        chart.setData(i, k, Double.valueOf(vals[k]));
                     }
                     catch(Exception ex) {
                        // ignore invalid format
                     }
                  }
               }
            }

            NodeList llist = Tool.getChildNodesByTagName(celem, "LegendLabel");

            Element legendLabel = null;

            // Legend labels are placed by their Index attribute, not by their order in the
            // document.
            for(int i = 0; i < llist.getLength(); i++) {
               legendLabel = (Element) llist.item(i);

               if(legendLabel == null) {
                  continue;
               }

               int index = Integer.parseInt(legendLabel.getAttribute("Index"));
               String val = Tool.getValue(legendLabel);

               if(val != null) {
                  cd.setLegendLabel(index, val);
               }
            }
         }

         NodeList gaplist = Tool.getChildNodesByTagName(tag, "BarGap");

         Element gapelem = null;

         if(gaplist.getLength() > 0) {
            gapelem = (Element) gaplist.item(0);
         }

         if(gapelem != null) {
            int index = Integer.parseInt(gapelem.getAttribute("Index"));
            String val = Tool.getValue(gapelem);
         }

         // The painter is built only after the lens and descriptor are filled in, so it starts
         // with the parsed data.
         painter = new ChartPainter(chart, elem, cd);
         parseHyperlink(tag);
      }
      else if(tag.getTagName().equals("TextBoxElement")) {
         // The text box attributes are all optional and are set on the painter, not the element.
         elem = new TextBoxElementDef();
         TextPainter tpainter = new TextPainter(elem);
         String text = Tool.getAttribute(tag, "Border");

         if(text != null) {
            tpainter.setBorder(Integer.parseInt(text));
         }

         text = Tool.getAttribute(tag, "Shape");

         if(text != null) {
            tpainter.setShape(Integer.parseInt(text));
         }

         text = Tool.getAttribute(tag, "Justify");

         if(text != null) {
            tpainter.setJustify(Boolean.valueOf(text).booleanValue());
         }

         text = Tool.getAttribute(tag, "TextAlignment");

         if(text != null) {
            tpainter.setTextAlignment(Integer.parseInt(text));
         }

         text = Tool.getAttribute(tag, "Shadow");

         if(text != null) {
            tpainter.setShadow(Boolean.valueOf(text).booleanValue());
         }

         text = Tool.getAttribute(tag, "Padding");

         if(text != null) {
            // Four comma-separated integers in the order top, left, bottom, right, as writeXML
            // wrote them.
            String[] vals = Tool.split(text, ',');
            tpainter.setPadding(new Insets(
               Integer.parseInt(vals[0]),
               Integer.parseInt(vals[1]),
               Integer.parseInt(vals[2]),
               Integer.parseInt(vals[3])
            ));
         }

         text = Tool.getAttribute(tag, "BorderColor");

         if(text != null) {
            tpainter.setBorderColor(new Color(Integer.parseInt(text)));
         }

         text = Tool.getAttribute(tag, "Borders");

         if(text != null) {
            String[] vals = Tool.split(text, ',');
            tpainter.setBorders(new Insets(
               Integer.parseInt(vals[0]),
               Integer.parseInt(vals[1]),
               Integer.parseInt(vals[2]),
               Integer.parseInt(vals[3])
            ));
         }

         // The corner size starts at 0×0 and is always set on the painter below, even when neither
         // attribute is present.
         int width = 0;
         int height = 0;
         text = Tool.getAttribute(tag, "CornerWidth");

         if(text != null) {
            width = Integer.parseInt(text);
         }

         text = Tool.getAttribute(tag, "CornerHeight");

         if(text != null) {
            height = Integer.parseInt(text);
         }

         text = Tool.getAttribute(tag, "TextFont");

         if(text != null) {
            tpainter.setFont(StyleFont.decode(text));
         }

         text = Tool.getAttribute(tag, "TextForeground");

         if(text != null) {
            tpainter.setForeground(new Color(Integer.parseInt(text)));
         }

         text = Tool.getAttribute(tag, "TextSpacing");

         if(text != null) {
            tpainter.setSpacing(Integer.parseInt(text));
         }

         tpainter.setCornerSize(new Dimension(width, height));
         // The text comes from the tag's body, the CDATA block that writeXML writes.
         tpainter.setText(Tool.getValue(tag));

         painter = tpainter;
         parseHyperlink(tag);
      }
      else if(tag.getTagName().equals("PainterElement")) {
         // With a Painter attribute, "bullet" and "empty" build their painters, and any other name
         // leaves painter as it was. Without the attribute, an Image child is required, or an
         // XMLException is thrown.
         String type = Tool.getAttribute(tag, "Painter");

         if(type != null) {
            if(type.equals("bullet")) {
               painter = new BulletPainter();
            }
            else if(type.equals("empty")) {
               EmptyPainter ep = new EmptyPainter();
               String title = Tool.getAttribute(tag, "title");

               if(title != null) {
                  ep.title = title;
               }

               // The preferred size starts at 0×0, and each of dw and dh replaces its side only
               // when present.
               Dimension ph = new Dimension();
               String dw = Tool.getAttribute(tag, "dw");

               if(dw != null) {
                  ph.width = Integer.parseInt(dw);
               }

               String dh = Tool.getAttribute(tag, "dh");

               if(dh != null) {
                  ph.height = Integer.parseInt(dh);
               }

               ep.psize = ph;
               painter = ep;
            }
         }
         else {
            NodeList rlist = Tool.getChildNodesByTagName(tag, "Image");

            if(rlist.getLength() > 0) {
               Image image = parseImage((Element) rlist.item(0));
               painter = new ImagePainter(image);
            }
            else {
               throw new XMLException("Unsupported painter element");
            }
         }

         parseHyperlink(tag);
      }
      else {
         throw new XMLException("Unsupported painter element");
      }

      // Runs after the branch built the painter, so parseAttributes hands the new painter to the
      // element.
      parseAttributes(tag);
   }

   private void parseHyperlink(Element tag) throws IOException, XMLException {
      // When any HyperlinkArea children exist, a top-level HyperlinkDef is ignored. An area is
      // skipped if its shape does not parse or it has no HyperlinkDef child.
      NodeList hlist = Tool.getChildNodesByTagName(tag, "HyperlinkArea");

      if(hlist.getLength() > 0) {
         for(int i = 0; i < hlist.getLength(); i++) {
            Element el = (Element) hlist.item(i);
            Shape shape = Util.parseShape(el);
            NodeList list = Tool.getChildNodesByTagName(el, "HyperlinkDef");

            if(list.getLength() > 0 && shape != null) {
               Hyperlink.Ref link = new Hyperlink.Ref();
               link.parseXML((Element) list.item(0));
               setHyperlink(shape, link);
            }
         }
      }
      else {
         NodeList list = Tool.getChildNodesByTagName(tag, "HyperlinkDef");

         if(list.getLength() > 0) {
            Hyperlink.Ref link = new Hyperlink.Ref();
            link.parseXML((Element) list.item(0));
            setHyperlink(link);
         }
      }
   }

   private void parseFormAttributes(Element tag)
      throws IOException, XMLException
   {
      // painter must already be a FieldPainter. Each attribute is applied only when present.
      String attr = Tool.getAttribute(tag, "Form");

      if(attr != null) {
         ((FieldPainter) painter).setForm(attr);
      }

      attr = Tool.getAttribute(tag, "FieldName");

      if(attr != null) {
         ((FieldPainter) painter).setName(attr);
      }
   }

   /**
    * Parse the node for the attributes.
    * @param tag DOM element tag.
    * @exception IOException if the paintable object cannot be created.
    * @exception XMLException if the tag is malformed.
    */
   public void parseAttributes(Element tag) throws IOException, XMLException {
      // Every attribute is optional; a missing one leaves the current value. X and Y are parsed as
      // double and narrowed to float, so fractions survive.
      String attr = Tool.getAttribute(tag, "X");

      if(attr != null) {
         x = Double.valueOf(attr).floatValue();
      }

      attr = Tool.getAttribute(tag, "Y");

      if(attr != null) {
         y = Double.valueOf(attr).floatValue();
      }

      attr = Tool.getAttribute(tag, "YOffset");

      if(attr != null) {
         offsetY = Integer.parseInt(attr);
      }

      attr = Tool.getAttribute(tag, "XOffset");

      if(attr != null) {
         offsetX = Integer.parseInt(attr);
      }

      attr = Tool.getAttribute(tag, "PainterWidth");

      if(attr != null) {
         painterW = Integer.parseInt(attr);
      }

      attr = Tool.getAttribute(tag, "PainterHeight");

      if(attr != null) {
         painterH = Integer.parseInt(attr);
      }

      attr = Tool.getAttribute(tag, "PrefHeight");

      if(attr != null) {
         prefH = Integer.parseInt(attr);
      }

      attr = Tool.getAttribute(tag, "PrefWidth");

      if(attr != null) {
         prefW = Integer.parseInt(attr);
      }

      attr = Tool.getAttribute(tag, "PreferredSize");

      if(attr != null) {
         String[] pnums = Tool.split(attr, 'x');
         pd = new Dimension(Integer.parseInt(pnums[0]),
                            Integer.parseInt(pnums[1]));
      }

      attr = Tool.getAttribute(tag, "Breakable");

      if(attr != null) {
         breakable = Boolean.valueOf(attr).booleanValue();
      }

      attr = Tool.getAttribute(tag, "isTargeted");

      if(attr != null) {
         // The value is cast to short, so numbers outside the short range wrap around. For
         // example, 40000 becomes -25536.
         target = (short) Integer.parseInt(attr);
      }

      attr = Tool.getAttribute(tag, "Rotation");

      if(attr != null) {
         rotation = Integer.parseInt(attr);
      }

      attr = Tool.getAttribute(tag, "Foreground");

      if(attr != null) {
         // Colours are stored as the int from getRGB. Color(int) keeps the low 24 bits and is
         // always opaque, so -16777216 reads back as black.
         fg = new Color(Integer.parseInt(attr));
      }

      attr = Tool.getAttribute(tag, "Background");

      if(attr != null) {
         bg = new Color(Integer.parseInt(attr));
      }

      // read the element level properties
      PainterElement elemDef = (PainterElement) elem;
      // The layout, wrapping, anchor, size and margin belong to the element definition, which must
      // be a PainterElement.
      attr = Tool.getAttribute(tag, "Layout");

      if(attr != null) {
         elemDef.setLayout(Integer.parseInt(attr));
      }

      attr = Tool.getAttribute(tag, "Wrapping");

      if(attr != null) {
         elemDef.setWrapping(Integer.parseInt(attr));
      }

      attr = Tool.getAttribute(tag, "Anchor");

      if(attr != null) {
         String[] pnums = Tool.split(attr, ',');
         elemDef.setAnchor(new Position(
            Double.parseDouble(pnums[0]),
            Double.parseDouble(pnums[1])));
      }

      attr = Tool.getAttribute(tag, "Size");

      if(attr != null) {
         String[] pnums = Tool.split(attr, 'x');
         elemDef.setSize(new Size(Double.valueOf(pnums[0]).floatValue(),
            Double.valueOf(pnums[1]).floatValue()));
      }

      attr = Tool.getAttribute(tag, "Margin");

      if(attr != null) {
         String[] vals = Tool.split(attr, ',');
         elemDef.setMargin(new Insets(Integer.parseInt(vals[0]),
            Integer.parseInt(vals[1]), Integer.parseInt(vals[2]),
            Integer.parseInt(vals[3])));
      }

      // Links the element definition to the painter that this parse built.
      elemDef.setPainter(painter);

      // The base class reads its own attributes last, matching writeAttributes, which writes them
      // last.
      super.parseAttributes(tag);
   }

   /**
    * Location of the paintable.
    */
   float x;
   /**
    * The position is a float. The full constructor rounds it, while parseAttributes and
    * setLocation keep the value as given.
    */
   float y;

   /**
    * Offset of the painter.
    */
   int offsetX;
   /**
    * Subtracted from the position when painting, so the painter's output shifts up and left. With
    * offsetY 30, the part of the output starting 30 points down appears inside the clip.
    */
   int offsetY;

   /**
    * Size of the paintable.
    */
   int painterW;
   /**
    * The clip area and the bounds. paint scales the preferred size by this size divided by prefW
    * and prefH.
    */
   int painterH;

   /**
    * Preferred size of the painter.
    */
   int prefH;
   /**
    * The divisors in paint's scaling; Math.max there turns zero into 1.
    */
   int prefW;

   /**
    * Rotation value, 0 for no rotation.
    */
   int rotation = 0;

   /**
    * Preferred dimension of the painter.
    */
   Dimension pd;

   /**
    * Painter handling the element.
    */
   Painter painter;

   /**
    * Break this element if necessary.
    */
   boolean breakable;

   /**
    * Foreground color.
    */
   Color fg;

   /**
    * Background color.
    */
   Color bg;

   /**
    * Grouping level that this paintable is targeted toward.
    */
   short target = -1;

   /**
    * Hyperlink, or shape to hyperlink mapping.
    */
   transient Object link_map = null;
}
