package fendato.report;

import java.awt.Font;

/**
 * The style of a table of contents: for each heading level the font,
 * alignment, indent, tab leader and the separator line under the entry.
 * A style is changed by subclassing and overriding these methods.
 */
public class TOC {
   /**
    * The default style: level 1 bold, each deeper level indented a quarter
    * inch more, page numbers on the right after a dotted leader, no
    * separator lines.
    */
   public static final TOC DEFAULT = new TOC();

   /**
    * Get the font the entries are based on; it is shared by all styles.
    */
   public static Font getBaseFont() {
      return baseFont;
   }

   /**
    * Set the font the entries are based on.
    */
   public static void setBaseFont(Font font) {
      // The font is static, so a change reaches every style, DEFAULT too. A null font makes
      // getFont throw a NullPointerException.
      baseFont = font;
   }

   /**
    * Get the font of the entries of a heading level.
    */
   public Font getFont(int level) {
      // Levels below 1 are bold as well, and each call derives a new font.
      return level <= 1 ? baseFont.deriveFont(Font.BOLD) : baseFont;
   }

   /**
    * Get the alignment of the entries of a heading level (1 is left).
    */
   public int getAlignment(int level) {
      return 1;
   }

   /**
    * Get the indent in inches of the entries of a heading level.
    */
   public double getIndent(int level) {
      // Example: level 1 gives 0, level 3 gives 0.5 inch, and level 0 gives -0.25.
      return (level - 1) * 0.25;
   }

   /**
    * Get the line style of the leader filling the tab before the page
    * number (0x11 is a thin dotted line).
    */
   public int getLeader(int level) {
      return 0x11;
   }

   /**
    * Get the line style of the separator under an entry; 0 for none.
    */
   public int getSeparator(int level) {
      return 0;
   }

   /**
    * Check if the page numbers are aligned at the right margin.
    */
   public boolean isPageNumberRight() {
      return true;
   }

   private static Font baseFont = new Font("Serif", Font.PLAIN, 10);
}
