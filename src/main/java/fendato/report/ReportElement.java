package fendato.report;

import java.awt.Color;
import java.awt.Font;

/**
 * A report element: a piece of the report, such as a text, a table or a
 * section, with its ID, attributes, properties and script.
 */
public interface ReportElement {
   /**
    * Get the element ID, unique in its report.
    */
   public String getID();

   /**
    * Set the element ID.
    */
   public void setID(String id);

   /**
    * Get the full name of the element (the ID with its container's names).
    */
   public String getFullName();

   /**
    * Set the full name of the element.
    */
   public void setFullName(String name);

   /**
    * Get the element type name, such as "Text" or "Table".
    */
   public String getType();

   /**
    * Get the alignment flags: 1 left, 2 center, 4 right (0x80 decimal
    * point) across; 8 top, 0x10 middle, 0x20 bottom down.
    */
   public int getAlignment();

   /**
    * Get the indent in inches.
    */
   public int getIndent();

   /**
    * Get the space between lines in points.
    */
   public int getSpacing();

   /**
    * Get the font.
    */
   public Font getFont();

   /**
    * Get the foreground color.
    */
   public Color getForeground();

   /**
    * Get the background color, null for none.
    */
   public Color getBackground();

   /**
    * Get the target name the element can be linked to, such as from a table
    * of contents.
    */
   public String getTarget();

   /**
    * Get a property value.
    */
   public String getProperty(String name);

   /**
    * Set a property value.
    */
   public void setProperty(String name, String value);

   /**
    * Get the element script.
    */
   public String getScript();

   /**
    * Set the element script.
    */
   public void setScript(String script);

   /**
    * Get the script run when the element is clicked.
    */
   public String getOnClick();

   /**
    * Set the script run when the element is clicked.
    */
   public void setOnClick(String script);

   /**
    * Get the object the engine attached to the element, such as its binding.
    */
   public Object getUserObject();

   /**
    * Make a copy of the element.
    */
   public Object clone();
}
