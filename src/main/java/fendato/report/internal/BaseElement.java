package fendato.report.internal;

import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.StylePage;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * BaseElement holds the attributes shared by all report elements: ID,
 * font, colors, alignment, indent, spacing, flags and properties.
 */
public class BaseElement implements ReportElement, Cloneable {
   /**
    * Create an element that belongs to no report.
    */
   public BaseElement() {
   }

   /**
    * Create an element of a report.
    * @param report the report the element belongs to.
    * @param block true if the element takes whole lines of its own.
    */
   public BaseElement(ReportSheet report, boolean block) {
      this.report = report;
      this.block = block;
      // getType is called before subclass fields are set, so overrides must return a constant.
      // report must not be null here.
      id = report.getNextID(getType());
   }

   /**
    * Print the element at the print head; the base element only records
    * its origin.
    * @return true if the element continues on the next page.
    */
   public boolean print(StylePage page, ReportSheet report) {
      // The origin is the print box offset plus the print head, with the fractions dropped and a
      // size of 0.
      frame = new Rectangle((int) (report.printBox.x + report.printHead.x),
                            (int) (report.printBox.y + report.printHead.y),
                            0, 0);
      // The base element never continues onto another page.
      return false;
   }

   /**
    * Reset the element so that it prints from its start.
    */
   public void resetPrint() {
   }

   /**
    * Run the element's script, if any, in the element's scope of the
    * report's script environment, before the element is printed.
    */
   public void evaluate() throws Exception {
      // With no script or no report, nothing is run.
      if(script != null && report != null) {
         ScriptEnv env = report.getScriptEnv();
         // The script is compiled again on every call.
         env.exec(this, env.compile(script), null);
      }
   }

   /**
    * Check if the element is to be printed.
    */
   public boolean checkVisible() {
      return visible;
   }

   /**
    * Check the visible flag.
    */
   public boolean isVisible() {
      return visible;
   }

   /**
    * Set the visible flag.
    */
   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   /**
    * Get the report this element belongs to.
    */
   public ReportSheet getReport() {
      return report;
   }

   /**
    * Set the report this element belongs to.
    */
   public void setReport(ReportSheet report) {
      this.report = report;
   }

   /**
    * Get the container (such as a section band) holding this element.
    */
   public Object getParent() {
      return parent;
   }

   /**
    * Set the container holding this element.
    */
   public void setParent(Object parent) {
      this.parent = parent;
   }

   /**
    * Get the frame the element was printed at.
    */
   public Rectangle getFrame() {
      return frame;
   }

   /**
    * Get the ID.
    */
   public String getID() {
      return id;
   }

   /**
    * Set the ID.
    */
   public void setID(String id) {
      this.id = id;
   }

   /**
    * Get the full name; it is the ID unless set.
    */
   public String getFullName() {
      // Falls back to the ID until a full name is set.
      return (fullname == null) ? id : fullname;
   }

   /**
    * Set the full name.
    */
   public void setFullName(String name) {
      fullname = name;
   }

   /**
    * Get the type name of the element.
    */
   public String getType() {
      return "Element";
   }

   /**
    * Get the alignment.
    */
   public int getAlignment() {
      return align;
   }

   /**
    * Set the alignment.
    */
   public void setAlignment(int align) {
      this.align = align;
   }

   /**
    * Get the indent in whole inches.
    */
   public int getIndent() {
      // Drops the fraction: after setIndent(1.75) this returns 1, while layout reads the full 1.75
      // from the field.
      return (int) indent;
   }

   /**
    * Set the indent in inches.
    */
   public void setIndent(double indent) {
      this.indent = indent;
   }

   /**
    * Get the hanging indent of lines after the first, in points.
    */
   public int getHindent() {
      return hindent;
   }

   /**
    * Set the hindent.
    */
   public void setHindent(int hindent) {
      this.hindent = hindent;
   }

   /**
    * Get the extra space between lines, in points.
    */
   public int getSpacing() {
      return spacing;
   }

   /**
    * Set the spacing.
    */
   public void setSpacing(int spacing) {
      this.spacing = spacing;
   }

   /**
    * Get the font.
    */
   public Font getFont() {
      return font;
   }

   /**
    * Set the font.
    */
   public void setFont(Font font) {
      this.font = font;
   }

   /**
    * Get the foreground.
    */
   public Color getForeground() {
      return fg;
   }

   /**
    * Set the foreground.
    */
   public void setForeground(Color fg) {
      this.fg = fg;
   }

   /**
    * Get the background.
    */
   public Color getBackground() {
      return bg;
   }

   /**
    * Set the background.
    */
   public void setBackground(Color bg) {
      this.bg = bg;
   }

   /**
    * Check if the element takes whole lines of its own.
    */
   public boolean isBlock() {
      return block;
   }

   /**
    * Set the block flag.
    */
   public void setBlock(boolean block) {
      this.block = block;
   }

   /**
    * Check if the element continues the previous one.
    */
   public boolean isContinuation() {
      return continuation;
   }

   /**
    * Set the continuation flag.
    */
   public void setContinuation(boolean continuation) {
      this.continuation = continuation;
   }

   /**
    * Check if the element is kept on the page of the next element.
    */
   public boolean isKeepWithNext() {
      return keep;
   }

   /**
    * Set the keep with next flag.
    */
   public void setKeepWithNext(boolean keep) {
      this.keep = keep;
   }

   /**
    * Get the target name that links can point to.
    */
   public String getTarget() {
      return target;
   }

   /**
    * Set the target.
    */
   public void setTarget(String target) {
      this.target = target;
   }

   /**
    * Get the property.
    */
   public String getProperty(String name) {
      // The cast holds because setProperty stores only strings.
      return (String) props.get(name);
   }

   /**
    * Set a property; a null value removes it.
    */
   public void setProperty(String name, String value) {
      // A null value removes the property because Hashtable cannot hold null; a null name throws
      // NullPointerException.
      if(value == null) {
         props.remove(name);
      }
      else {
         props.put(name, value);
      }
   }

   /**
    * Get the names of the properties set.
    */
   public Enumeration getPropertyNames() {
      // The keys come from the live table, so the enumeration must not be used while properties
      // change.
      return props.keys();
   }

   /**
    * Get the script.
    */
   public String getScript() {
      return script;
   }

   /**
    * Set the script.
    */
   public void setScript(String script) {
      this.script = script;
   }

   /**
    * Get the on click.
    */
   public String getOnClick() {
      return onClick;
   }

   /**
    * Set the on click.
    */
   public void setOnClick(String script) {
      onClick = script;
   }

   /**
    * Get the user object.
    */
   public Object getUserObject() {
      return userObj;
   }

   /**
    * Set the user object.
    */
   public void setUserObject(Object obj) {
      userObj = obj;
   }

   /**
    * Copy the element; the copy has its own properties.
    */
   public Object clone() {
      try {
         BaseElement elem = (BaseElement) super.clone();
         // The copy gets its own properties. The report, parent, font, colors and user object are
         // shared. The frame is shared only until the copy prints, which gives it a new Rectangle.
         elem.props = (Hashtable) props.clone();
         return elem;
      }
      catch(CloneNotSupportedException ex) {
         // BaseElement implements Cloneable, so this is not reached; it is rethrown unchecked so
         // clone declares no checked exception.
         throw new RuntimeException(ex);
      }
   }

   private ReportSheet report;
   private Object parent;
   private Rectangle frame;
   private String id;
   private String fullname;
   private int align = 1;
   /**
    * Left as a double so layout keeps fractions that getIndent drops.
    */
   double indent = 0; // in inches, read by text layout
   private int hindent = 0;
   private int spacing = 0;
   /**
    * Every new element starts with this font and black text until a setter changes it.
    */
   private Font font = new Font("Serif", Font.PLAIN, 10);
   private Color fg = Color.black;
   private Color bg = null;
   private boolean block = false;
   private boolean continuation = false;
   private boolean keep = false;
   private boolean visible = true;
   private String target;
   private String script;
   private String onClick;
   private Object userObj;
   private Hashtable props = new Hashtable();
}
