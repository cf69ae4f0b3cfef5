package fendato.report;

import fendato.report.internal.BaseElement;
import fendato.report.internal.TextBoxElementDef;
import fendato.report.internal.TextElementDef;
import fendato.report.lens.DefaultTextLens;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A band of a section: elements placed at fixed bounds (in points, from the
 * band's top left), some bound to table columns, printed once per use of
 * the band. The height is in inches.
 */
public class SectionBand implements Cloneable, java.io.Serializable {
   /**
    * A vertical line drawn down the band.
    */
   public static class Separator implements java.io.Serializable {
      /**
       * @param pos the x position in points.
       * @param border the line style.
       * @param color the line color.
       */
      public Separator(int pos, int border, Color color) {
         // The position is fixed once the separator is made; only the style and color can change.
         this.pos = pos;
         this.border = border;
         this.color = color;
      }

      /**
       * Get the x position of the line in points.
       */
      public int getPosition() {
         return pos;
      }

      /**
       * Get the line style.
       */
      public int getBorder() {
         return border;
      }

      /**
       * Set the line style.
       */
      public void setBorder(int border) {
         this.border = border;
      }

      /**
       * Get the line color.
       */
      public Color getColor() {
         return color;
      }

      /**
       * Set the line color.
       */
      public void setColor(Color color) {
         this.color = color;
      }

      private int pos, border;
      private Color color;
   }

   /**
    * Create an empty band of the report.
    */
   public SectionBand(ReportSheet report) {
      this.report = report;
   }

   /**
    * Get the report the band belongs to.
    */
   public ReportSheet getReport() {
      return report;
   }

   /**
    * Add an element at the bounds.
    */
   public void addElement(ReportElement elem, Rectangle bounds) {
      addElement(elem, bounds, null);
   }

   /**
    * Add an element at the bounds, with a vertical line at its right.
    */
   public void addElement(ReportElement elem, Rectangle bounds, Separator sep) {
      ((BaseElement) elem).setParent(this);
      // elems, boundsv and seps are parallel, with one entry per element at the same index. Every
      // add and remove must touch all three.
      elems.addElement(elem);
      boundsv.addElement(bounds);
      // "" holds the element's place when it has no separator; getSeparator maps it back to null.
      seps.addElement(sep == null ? (Object) "" : sep);
   }

   /**
    * Add a text element.
    * @param name the column the text is bound to, or null.
    * @return the ID of the element.
    */
   public String addText(String name, String text, Rectangle bounds) {
      return add(new TextElementDef(report, text), name, bounds);
   }

   /**
    * Add a text box showing the text; it is bound to no column.
    * @return the ID of the element.
    */
   public String addTextBox(String text, int border, int align, Rectangle bounds) {
      // A null name leaves the text box unbound.
      return addTextBox(null, text, border, align, bounds);
   }

   /**
    * Add a text box.
    * @param name the column the text box is bound to, or null.
    * @return the ID of the element.
    */
   public String addTextBox(String name, String text, int border, int align,
                            Rectangle bounds)
   {
      TextBoxElementDef box = new TextBoxElementDef(report, new DefaultTextLens(text));
      box.setBorder(border);
      box.setTextAlignment(align);
      return add(box, name, bounds);
   }

   private String add(ReportElement elem, String name, Rectangle bounds) {
      addElement(elem, bounds);

      if(name != null) {
         // The binding is keyed by the ID the element has now; changing the ID later leaves the
         // binding under the old one.
         setBinding(elem.getID(), name);
      }

      return elem.getID();
   }

   /**
    * Remove the element at the index, with its binding.
    */
   public void removeElement(int idx) {
      // The binding goes by ID before the element is removed, so an element sharing that ID loses
      // its binding too.
      bindings.remove(getElement(idx).getID());
      elems.removeElementAt(idx);
      boundsv.removeElementAt(idx);
      seps.removeElementAt(idx);
   }

   /**
    * Get the number of elements in the band.
    */
   public int getElementCount() {
      return elems.size();
   }

   /**
    * Get the element at the index.
    */
   public ReportElement getElement(int idx) {
      return (ReportElement) elems.elementAt(idx);
   }

   /**
    * Get an element by its ID, null if none.
    */
   public ReportElement getElement(String id) {
      for(int i = 0; i < elems.size(); i++) {
         // id must not be null, or a NullPointerException is thrown.
         if(id.equals(getElement(i).getID())) {
            return getElement(i);
         }
      }

      return null;
   }

   /**
    * Get the bounds of the element at the index, in points.
    */
   public Rectangle getBounds(int idx) {
      return (Rectangle) boundsv.elementAt(idx);
   }

   /**
    * Get the vertical line at the right of an element, null if it has none.
    */
   public Separator getSeparator(int idx) {
      Object sep = seps.elementAt(idx);
      return sep instanceof Separator ? (Separator) sep : null;
   }

   /**
    * Set the bounds of the element at the index, in points.
    */
   public void setBounds(int idx, Rectangle bounds) {
      // The Rectangle is stored as given, not copied, so later changes to it move the element.
      boundsv.setElementAt(bounds, idx);
   }

   /**
    * Get the vertical lines at the right of the elements that have one.
    */
   public Separator[] getVSeparators() {
      // Only elements with a line are included, so array positions do not match element indices.
      Vector v = new Vector();

      for(int i = 0; i < seps.size(); i++) {
         if(seps.elementAt(i) instanceof Separator) {
            v.addElement(seps.elementAt(i));
         }
      }

      Separator[] arr = new Separator[v.size()];
      v.copyInto(arr);
      return arr;
   }

   /**
    * Add a shape drawn in the band.
    */
   public void addShape(PageLayout.Shape shape) {
      shapes.addElement(shape);
   }

   /**
    * Get the number of shapes drawn in the band.
    */
   public int getShapeCount() {
      return shapes.size();
   }

   /**
    * Get a shape drawn in the band.
    */
   public PageLayout.Shape getShape(int idx) {
      return (PageLayout.Shape) shapes.elementAt(idx);
   }

   /**
    * Get the column an element is bound to, null if none.
    */
   public String getBinding(String id) {
      return (String) bindings.get(id);
   }

   /**
    * Bind an element to a column, or unbind it with a null column.
    */
   public void setBinding(String id, String col) {
      if(col == null) {
         bindings.remove(id);
      }
      else {
         bindings.put(id, col);
      }
   }

   /**
    * Get the names of the fields (bound columns) that have values.
    */
   public Enumeration getFields() {
      return values.keys();
   }

   /**
    * Get the value of a field in the row the band shows.
    */
   public Object getValue(String name) {
      return values.get(name);
   }

   /**
    * Set the value of a field, null to clear it.
    */
   public void setValue(String name, Object val) {
      // A null value is turned into a removal, since a Hashtable takes no null values.
      if(val == null) {
         values.remove(name);
      }
      else {
         values.put(name, val);
      }
   }

   /**
    * Set the presenter used to show a field.
    */
   public void setPresenter(String name, Presenter p) {
      // A Hashtable takes no nulls, so a null name or presenter throws NullPointerException.
      presenters.put(name, p);
   }

   /**
    * Get the height of the band in inches.
    */
   public float getHeight() {
      return height;
   }

   /**
    * Set the height of the band in inches.
    */
   public void setHeight(float inch) {
      this.height = inch;
   }

   /**
    * Check if the band is shown.
    */
   public boolean isVisible() {
      return visible;
   }

   /**
    * Set whether the band is shown.
    */
   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   /**
    * Check if the band repeats at the top of each page.
    */
   public boolean isRepeatHeader() {
      return repeat;
   }

   /**
    * Set whether the band repeats at the top of each page.
    */
   public void setRepeatHeader(boolean repeat) {
      this.repeat = repeat;
   }

   /**
    * Set whether the band is left out when its fields are all blank.
    */
   public void setSuppressBlank(boolean suppress) {
      this.suppressBlank = suppress;
   }

   /**
    * Check if the band is left out when its fields are all blank.
    */
   public boolean isSuppressBlank() {
      return suppressBlank;
   }

   /**
    * Set whether the band shrinks to the height of its contents.
    */
   public void setShrinkToFit(boolean shrink) {
      this.shrink = shrink;
   }

   /**
    * Check if the band shrinks to the height of its contents.
    */
   public boolean isShrinkToFit() {
      return shrink;
   }

   /**
    * Set whether the band may be split across pages.
    */
   public void setBreakable(boolean breakable) {
      this.breakable = breakable;
   }

   /**
    * Check if the band may be split across pages.
    */
   public boolean isBreakable() {
      return breakable;
   }

   /**
    * Set whether a page break comes before the band.
    */
   public void setPageBefore(boolean before) {
      this.pageBefore = before;
   }

   /**
    * Check if a page break comes before the band.
    */
   public boolean isPageBefore() {
      return pageBefore;
   }

   /**
    * Set whether a page break comes after the band.
    */
   public void setPageAfter(boolean after) {
      this.pageAfter = after;
   }

   /**
    * Check if a page break comes after the band.
    */
   public boolean isPageAfter() {
      return pageAfter;
   }

   /**
    * Set whether the band is printed at the bottom of the page.
    */
   public void setAtBottom(boolean bottom) {
      this.atBottom = bottom;
   }

   /**
    * Check if the band is printed at the bottom of the page.
    */
   public boolean isAtBottom() {
      return atBottom;
   }

   /**
    * Check if the band is drawn under the bands that follow it.
    */
   public boolean isUnderlay() {
      return underlay;
   }

   /**
    * Set whether the band is drawn under the bands that follow it.
    */
   public void setUnderlay(boolean underlay) {
      this.underlay = underlay;
   }

   /**
    * Get the background color of the band, null if none.
    */
   public Color getBackground() {
      return bg;
   }

   /**
    * Set the background color of the band.
    */
   public void setBackground(Color bg) {
      this.bg = bg;
   }

   /**
    * Get the top border style.
    */
   public int getTopBorder() {
      return borders[0];
   }

   /**
    * Set the top border style.
    */
   public void setTopBorder(int style) {
      borders[0] = style;
   }

   /**
    * Get the left border style.
    */
   public int getLeftBorder() {
      return borders[1];
   }

   /**
    * Set the left border style.
    */
   public void setLeftBorder(int style) {
      borders[1] = style;
   }

   /**
    * Get the bottom border style.
    */
   public int getBottomBorder() {
      return borders[2];
   }

   /**
    * Set the bottom border style.
    */
   public void setBottomBorder(int style) {
      borders[2] = style;
   }

   /**
    * Get the right border style.
    */
   public int getRightBorder() {
      return borders[3];
   }

   /**
    * Set the right border style.
    */
   public void setRightBorder(int style) {
      borders[3] = style;
   }

   /**
    * Get the top border color.
    */
   public Color getTopBorderColor() {
      return colors[0];
   }

   /**
    * Set the top border color.
    */
   public void setTopBorderColor(Color color) {
      colors[0] = color;
   }

   /**
    * Get the left border color.
    */
   public Color getLeftBorderColor() {
      return colors[1];
   }

   /**
    * Set the left border color.
    */
   public void setLeftBorderColor(Color color) {
      colors[1] = color;
   }

   /**
    * Get the bottom border color.
    */
   public Color getBottomBorderColor() {
      return colors[2];
   }

   /**
    * Set the bottom border color.
    */
   public void setBottomBorderColor(Color color) {
      colors[2] = color;
   }

   /**
    * Get the right border color.
    */
   public Color getRightBorderColor() {
      return colors[3];
   }

   /**
    * Set the right border color.
    */
   public void setRightBorderColor(Color color) {
      colors[3] = color;
   }

   /**
    * Clone the band; the elements are cloned and keep their bounds and
    * bindings.
    */
   public Object clone() {
      try {
         // super.clone shares the report and copies the flags and height. The separators and
         // shapes are shared objects, so a setBorder or setColor on one band shows in the other.
         SectionBand band = (SectionBand) super.clone();
         band.elems = new Vector();
         band.boundsv = new Vector();
         band.seps = (Vector) seps.clone();
         band.shapes = (Vector) shapes.clone();
         band.bindings = (Hashtable) bindings.clone();
         // Field values are not carried over; the clone starts with no row.
         band.values = new Hashtable();
         band.presenters = (Hashtable) presenters.clone();
         // The border arrays are copied, so border edits on the clone leave the original alone.
         band.borders = borders.clone();
         band.colors = colors.clone();

         for(int i = 0; i < elems.size(); i++) {
            ReportElement elem = (ReportElement) getElement(i).clone();
            ((BaseElement) elem).setParent(band);
            band.elems.addElement(elem);
            // Bounds are copied, so moving an element in the clone does not move it in the
            // original.
            band.boundsv.addElement(new Rectangle(getBounds(i)));
         }

         return band;
      }
      catch(CloneNotSupportedException ex) {
         // SectionBand implements Cloneable, so super.clone does not throw here.
         throw new RuntimeException(ex);
      }
   }

   private ReportSheet report;
   private Vector elems = new Vector();
   private Vector boundsv = new Vector();
   private Vector seps = new Vector(); // a Separator, or "" for none
   private Vector shapes = new Vector();
   private Hashtable bindings = new Hashtable();
   private Hashtable values = new Hashtable();
   private Hashtable presenters = new Hashtable();
   /**
    * 0.25 inch is 18 points.
    */
   private float height = 0.25f;
   private boolean visible = true;
   private boolean repeat = false;
   private boolean suppressBlank = false;
   private boolean shrink = false;
   private boolean breakable = false;
   private boolean pageBefore = false;
   private boolean pageAfter = false;
   private boolean atBottom = false;
   private boolean underlay = false;
   private Color bg;
   // top, left, bottom, right
   private int[] borders = new int[4];
   /**
    * The colors use the same side order as borders.
    */
   private Color[] colors = new Color[4];
}
