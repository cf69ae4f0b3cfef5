package fendato.report;

import java.awt.Font;

/**
 * A font with the report's own style bits on top of Font.BOLD and
 * Font.ITALIC: UNDERLINE (0x10), STRIKETHROUGH (0x20), SUPERSCRIPT (0x40)
 * and SUBSCRIPT (0x80), and the line style the underline and the strike
 * line are drawn with.
 */
public class StyleFont extends Font {
   /**
    * Create a style font with the attributes of a font.
    */
   public StyleFont(Font font) {
      // A plain font gets the default line style 4097, while a style font keeps its own. getStyle
      // on a style font carries its report bits over too.
      this(font.getName(), font.getStyle(), font.getSize(),
         (font instanceof StyleFont) ? ((StyleFont) font).lineStyle : 4097);
   }

   /**
    * Create a style font with thin underline and strike lines.
    */
   public StyleFont(String name, int style, int size) {
      this(name, style, size, 4097);
   }

   /**
    * Create a style font.
    * @param lineStyle the line style of the underline and the strike line.
    */
   public StyleFont(String name, int style, int size, int lineStyle) {
      // Font only sees the bold and italic bits; the rest stay in fullStyle. Example: BOLD |
      // UNDERLINE (0x11) gives Font style 1, while getStyle returns 0x11.
      super(name, style & (BOLD | ITALIC), size);
      this.fullStyle = style;
      this.lineStyle = lineStyle;
   }

   /**
    * Get the style, with the report's own style bits.
    */
   public int getStyle() {
      return fullStyle;
   }

   /**
    * Get the line style of the underline.
    */
   public int getUnderlineStyle() {
      return lineStyle;
   }

   /**
    * Get the line style of the strike line.
    */
   public int getStrikelineStyle() {
      return lineStyle;
   }

   public boolean equals(Object obj) {
      // A plain font's style holds only bold and italic, so a style font with report bits never
      // equals it. Line styles are compared only between two style fonts.
      return super.equals(obj) && getStyle() == ((Font) obj).getStyle() &&
         (!(obj instanceof StyleFont) || lineStyle == ((StyleFont) obj).lineStyle);
   }

   public int hashCode() {
      // Equal fonts have equal full styles, so adding fullStyle keeps hashCode in step with
      // equals.
      return super.hashCode() + fullStyle;
   }

   /**
    * Write a font as text that decode reads: name-STYLE-size, where STYLE is
    * PLAIN, BOLD, ITALIC or BOLDITALIC, followed for a style font with its
    * own style bits by -bits-lineStyle.
    */
   public static String toString(Font font) {
      String[] names = {"PLAIN", "BOLD", "ITALIC", "BOLDITALIC"};
      // Bold is 1 and italic 2, so style & 3 picks PLAIN, BOLD, ITALIC or BOLDITALIC.
      String str = font.getName() + "-" + names[font.getStyle() & 3] + "-" +
         font.getSize();

      // Example: a bold, underlined 12 point Serif style font with line style 4097 is written as
      // Serif-BOLD-12-16-4097.
      if((font.getStyle() & ~3) != 0 && font instanceof StyleFont) {
         str += "-" + (font.getStyle() & ~3) + "-" + ((StyleFont) font).lineStyle;
      }

      return str;
   }

   /**
    * Read a font written by toString. A missing style is PLAIN and a
    * missing size is 12.
    */
   public static Font decode(String str) {
      String[] parts = str.split("-");
      int style = PLAIN;
      int size = 12;
      int lineStyle = 4097;

      if(parts.length > 1) {
         String s = parts[1].toUpperCase();
         // Any other style text reads as PLAIN.
         style = s.equals("BOLDITALIC") ? BOLD | ITALIC : s.equals("BOLD") ?
            BOLD : s.equals("ITALIC") ? ITALIC : PLAIN;
      }

      if(parts.length > 2) {
         size = Integer.parseInt(parts[2]);
      }

      // The bits and the line style are read only when both are there; a fourth part alone is
      // ignored.
      if(parts.length > 4) {
         style |= Integer.parseInt(parts[3]);
         lineStyle = Integer.parseInt(parts[4]);
      }

      return new StyleFont(parts[0], style, size, lineStyle);
   }

   private int fullStyle;
   private int lineStyle;
}
