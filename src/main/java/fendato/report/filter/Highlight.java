package fendato.report.filter;

import fendato.report.StyleFont;
import fendato.report.internal.GroupUtil;
import fendato.uql.Condition;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Font;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * A highlight: the font and colors given to a value that meets its
 * conditions. Each condition has a relation: 1 starts a new run (OR),
 * any other value joins the condition to the run before it (AND); see
 * HighlightGroup.findGroup. A font or color left null keeps the value's
 * own.
 */
public abstract class Highlight implements Cloneable {
   /**
    * Create a highlight.
    * @param type the type written to XML: "table" for cells of a table,
    * "text" for text.
    */
   protected Highlight(String type) {
      this.type = type;
   }

   /**
    * Get the name of the highlight.
    */
   public String getName() {
      return name;
   }

   /**
    * Set the name of the highlight.
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * Get the font, null to keep the value's own.
    */
   public Font getFont() {
      return font;
   }

   /**
    * Set the font, null to keep the value's own.
    */
   public void setFont(Font font) {
      this.font = font;
   }

   /**
    * Get the text color, null to keep the value's own.
    */
   public Color getForeground() {
      return fg;
   }

   /**
    * Set the text color, null to keep the value's own.
    */
   public void setForeground(Color fg) {
      this.fg = fg;
   }

   /**
    * Get the background color, null to keep the value's own.
    */
   public Color getBackground() {
      return bg;
   }

   /**
    * Set the background color, null to keep the value's own.
    */
   public void setBackground(Color bg) {
      this.bg = bg;
   }

   /**
    * Add a condition.
    */
   public void addCondition(Condition cond) {
      conds.addElement(cond);
   }

   /**
    * Get the number of conditions.
    */
   public int getConditionCount() {
      return conds.size();
   }

   /**
    * Get a condition.
    */
   public Condition getCondition(int idx) {
      return (Condition) conds.elementAt(idx);
   }

   /**
    * Add the relation of the next condition: 1 starts a new run (OR), any
    * other value joins it to the run before (AND).
    */
   public void addRelation(int relation) {
      relations.addElement(Integer.valueOf(relation));
   }

   /**
    * Get the relation of a condition.
    */
   public int getRelation(int idx) {
      return ((Integer) relations.elementAt(idx)).intValue();
   }

   /**
    * Write the highlight in the form HighlightHelper reads.
    */
   public void writeXML(PrintWriter out) {
      // Only the name is escaped; the type is written as given, and the font and color attributes
      // are left out when null so a reader keeps the value's own.
      out.println("<HighlightAttr name=\"" + Tool.escape(name) + "\" type=\"" +
         type + "\"" + (font == null ? "" : " font=\"" + StyleFont.toString(font) + "\"") +
         color("foreground", fg) + color("background", bg) + ">");

      // Writes one element per relation and pairs it with the condition at the same index. A
      // relation with no condition gives an empty highlightCond, and a condition with no relation
      // is not written.
      for(int i = 0; i < relations.size(); i++) {
         out.println("<highlightCond relation=\"" + getRelation(i) + "\">");

         if(i < conds.size()) {
            GroupUtil.writeXML(out, getCondition(i));
         }

         out.println("</highlightCond>");
      }

      out.println("</HighlightAttr>");
   }

   private static String color(String attr, Color color) {
      // The mask drops the alpha byte and writes the RGB as a decimal number; Color.red, whose
      // getRGB is 0xFFFF0000, is written as 16711680.
      return color == null ? "" : " " + attr + "=\"" + (color.getRGB() & 0xFFFFFF) + "\"";
   }

   /**
    * Copy the highlight; the conditions are copied too.
    */
   public Object clone() {
      try {
         // The copy shares the font and colors, which AWT never changes in place. Each condition
         // is cloned so editing the copy leaves this highlight's conditions alone.
         Highlight hl = (Highlight) super.clone();
         hl.conds = new Vector();

         for(int i = 0; i < conds.size(); i++) {
            hl.conds.addElement(getCondition(i).clone());
         }

         // A shallow copy is enough because the Integer relations cannot change.
         hl.relations = (Vector) relations.clone();
         return hl;
      }
      catch(CloneNotSupportedException ex) {
         // Highlight implements Cloneable, so super.clone does not throw here; the exception is
         // wrapped so clone declares no checked exception.
         throw new RuntimeException(ex);
      }
   }

   private String type;
   private String name;
   private Font font;
   private Color fg;
   private Color bg;
   private Vector conds = new Vector(); // Condition
   private Vector relations = new Vector(); // Integer
}
