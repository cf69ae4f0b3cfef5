package fendato.report.filter;

import java.awt.Color;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The border lines of a crosstab, each a line style and a color, keyed by
 * the border type the crosstab's template gives.
 */
public class CrosstabGrid implements Serializable {
   /**
    * Create a grid with no borders set.
    */
   public CrosstabGrid() {
   }

   /**
    * Set the line style of a border type.
    */
   public void setBorder(int type, int style) {
      // Setting a type again replaces its style.
      styles.put(Integer.valueOf(type), Integer.valueOf(style));
   }

   /**
    * Set the color of a border type.
    */
   public void setBorderColor(int type, Color color) {
      // A Hashtable takes no null values, so the color must not be null.
      colors.put(Integer.valueOf(type), color);
   }

   /**
    * Get the border types set, as Integers.
    */
   public Enumeration getBorderTypes() {
      // Only types that have a line style are listed; a type with only a color set is not.
      return styles.keys();
   }

   /**
    * Get the line style of a border type.
    */
   public int getBorder(int type) {
      // Call this only for a type that has a style set. Otherwise the lookup gives null and
      // unboxing it throws.
      return ((Integer) styles.get(Integer.valueOf(type))).intValue();
   }

   /**
    * Get the color of a border type, or null if none is set.
    */
   public Color getBorderColor(int type) {
      return (Color) colors.get(Integer.valueOf(type));
   }

   private Hashtable styles = new Hashtable();
   private Hashtable colors = new Hashtable();
}
