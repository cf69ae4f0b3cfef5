package fendato.report.internal;

import fendato.report.Size;

import java.awt.print.PageFormat;

/**
 * Reads the PageSize and Orientation properties of a report.
 */
public class PaperSize {
   /**
    * Get the orientation named by an Orientation property.
    * @param orient "Landscape" or "Portrait" (case ignored), or null.
    * @return PageFormat.LANDSCAPE for landscape, otherwise
    * PageFormat.PORTRAIT.
    */
   public static int getOrientation(String orient) {
      // Null or any other value gives portrait.
      return "landscape".equalsIgnoreCase(orient) ? PageFormat.LANDSCAPE :
         PageFormat.PORTRAIT;
   }

   /**
    * Get the paper size named by a PageSize property, such as
    * "Letter [8.5x11 in]", "A4 [210x297 mm]" or "8.5x11" (inches).
    * @param str the property value.
    * @return the size in inches, or null if the value gives no size.
    */
   public static Size getSize(String str) {
      if(str == null) {
         return null;
      }

      int start = str.indexOf('[');
      int end = str.indexOf(']');

      // The bracketed text is used only when both brackets are present and in order. "A4 [210x297
      // mm]" becomes "210x297 mm".
      if(start >= 0 && end > start) {
         str = str.substring(start + 1, end);
      }

      // Lower case lets "MM", "IN" and "X" match as well.
      str = str.trim().toLowerCase();
      double unit = 1;

      if(str.endsWith("mm")) {
         // Millimetres are divided by 25.4. For example, 210 mm gives about 8.27 inches.
         unit = 25.4;
         str = str.substring(0, str.length() - 2);
      }
      else if(str.endsWith("in")) {
         str = str.substring(0, str.length() - 2);
      }

      int x = str.indexOf('x');

      // A value with no 'x', such as "Letter" alone, gives no size.
      if(x < 0) {
         return null;
      }

      try {
         return new Size(Double.parseDouble(str.substring(0, x).trim()) / unit,
            Double.parseDouble(str.substring(x + 1).trim()) / unit);
      }
      catch(NumberFormatException ex) {
         return null;
      }
   }
}
