package fendato.report.internal;

import fendato.report.Common;
import fendato.report.SectionLens;

/**
 * Helpers of the report engine for line styles, sections and scripts.
 */
public class Util {
   /**
    * Get the name of a line style, such as "Thin Line" or "Double Dash
    * Medium Line" (see Common for the style bits).
    */
   public static String getLineStyleName(int style) {
      int w = style & 0xF;

      if(style == 0) {
         return "None";
      }
      else if(w == 0) {
         return "Hair Line";
      }

      String[] widths = {"Thin", "Medium", "Thick"};
      int dash = style & 0xF0;

      return ((style & 0x2000) != 0 ? "Double " : "") +
         (dash == 0x10 ? "Dot " : (dash != 0 ? "Dash " : "")) +
         widths[Math.min(w, 3) - 1] + " Line";
   }

   /**
    * Merge two line styles where two borders meet: the wider one wins.
    */
   public static int mergeLineStyle(int style1, int style2) {
      return (Common.getLineWidth(style2) > Common.getLineWidth(style1)) ?
         style2 : style1;
   }

   /**
    * Get the section of a group level: level 1 is the section itself, and
    * each further level is the section nested in the content of the one
    * above. The deepest section is returned for a level deeper than it.
    */
   public static SectionLens getSection(SectionLens section, int level) {
      for(int i = 1; i < level &&
             section.getSectionContent() instanceof SectionLens; i++)
      {
         section = (SectionLens) section.getSectionContent();
      }

      return section;
   }

   /**
    * Number the lines of a text, such as a script in an error message:
    * "1: first line" and so on.
    */
   public static String numbering(String text) {
      if(text == null) {
         return "";
      }

      String[] lines = text.split("\n", -1);
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < lines.length; i++) {
         buf.append(i + 1).append(": ").append(lines[i]).append("\n");
      }

      return buf.toString();
   }
}
