package fendato.report.internal;

import fendato.report.Common;
import fendato.report.HeadingLens;
import fendato.report.Hyperlink;
import fendato.report.ReportSheet;
import fendato.report.StylePage;
import fendato.report.TextElement;
import fendato.report.TextLens;
import fendato.report.filter.Highlight;
import fendato.report.filter.HighlightGroup;
import fendato.report.lens.DefaultTextLens;

import java.awt.Font;

/**
 * A text element prints its text at the print head, wrapping it at the
 * right edge of the print box and at '\n', and flows the rest onto the
 * next page when the print box is full. Text runs on the line of the
 * elements before it; a heading takes a line of its own.
 */
public class TextElementDef extends TabSupport implements TextElement, TextBased {
   /**
    * Create a text element.
    * @param report the report the element belongs to.
    * @param text a String or a TextLens.
    */
   public TextElementDef(ReportSheet report, Object text) {
      super(report, 0);
      // a heading takes a line of its own
      setBlock(text instanceof HeadingLens);

      if(text instanceof TextLens) {
         lens = (TextLens) text;
      }
      else {
         // Anything that is not a TextLens must be a String or null, or this cast throws; null
         // gives a lens whose text reads as "".
         setText((String) text);
      }
   }

   /**
    * Get the text, or "" if there is none.
    */
   public String getText() {
      String text = (lens == null) ? null : lens.getText();
      return (text == null) ? "" : text;
   }

   /**
    * Set the text.
    */
   public void setText(String text) {
      lens = new DefaultTextLens(text);
   }

   /**
    * Get the text as printed.
    */
   public String getDisplayText() {
      return getText();
   }

   /**
    * Get the text lens.
    */
   public TextLens getTextLens() {
      return lens;
   }

   /**
    * Set the text lens.
    */
   public void setTextLens(TextLens lens) {
      this.lens = lens;
   }

   /**
    * Print the text from where the last page stopped, in the font and
    * colors of the first highlight the text meets.
    * @return true if the rest of the text continues on the next page.
    */
   public boolean print(StylePage page, ReportSheet sheet) {
      super.print(page, sheet);

      if(!checkVisible()) {
         return false;
      }

      // The highlight is found once for the whole text, and its font also sets the line height
      // used for every line.
      Highlight hl = (highlights == null) ? null : highlights.findGroup(getText());
      Font font = (hl != null && hl.getFont() != null) ? hl.getFont() : getFont();
      int h = (int) Common.getHeight(font, null) + getSpacing();
      // remaining is the text a previous page could not hold; null means printing starts at the
      // beginning.
      String rest = (remaining == null) ? getDisplayText() : remaining;

      while(true) {
         // a line that does not fit below others goes to the next page
         if(sheet.printHead.y > 0 &&
            sheet.printHead.y + h > sheet.printBox.height)
         {
            remaining = rest;
            return true;
         }

         // the indent, in inches, is the left margin of each line
         float ind = (float) (indent * 72);
         // A head at or left of the indent starts a line, where fit may break inside a word.
         boolean linestart = sheet.printHead.x <= ind;
         sheet.printHead.x = Math.max(sheet.printHead.x, ind);
         // Each pass fits only up to the next '\n', so a paragraph never runs into the next one.
         int nl = rest.indexOf('\n');
         String para = (nl < 0) ? rest : rest.substring(0, nl);
         int end = fit(para, sheet.printBox.width - sheet.printHead.x,
                       font, linestart);

         // not even a word fits after the elements before it on this line
         if(end == 0 && para.length() > 0) {
            sheet.newline();
            continue;
         }

         String line = para.substring(0, end);
         float x = sheet.printBox.x + sheet.printHead.x;
         float y = sheet.printBox.y + sheet.printHead.y;
         // a page number is read when painted, once its heading's page is known
         TextPaintable pt = lens instanceof PageNumLens ?
            new TextPaintable(lens, x, y, this) : new TextPaintable(line, x, y, this);
         float w = Common.stringWidth(line, font);

         // the first highlight the text meets sets its look for this print only
         if(hl != null) {
            // Cloned before the change so the attr the paintable was made with is left as it was.
            pt.attr = (TextPaintable.Attr) pt.attr.clone();
            pt.attr.font = font;
            pt.attr.fg = (hl.getForeground() != null) ? hl.getForeground() : pt.attr.fg;
            pt.attr.bg = (hl.getBackground() != null) ? hl.getBackground() : pt.attr.bg;
         }

         // centred or right aligned text is painted so in the rest of the line
         if((getAlignment() & 6) != 0) {
            // The width becomes the rest of the line, so the head also advances to the right edge.
            w = sheet.printBox.width - sheet.printHead.x;
            pt.setWidth((int) w);
         }

         page.addPaintable(pt);
         // Rounded up so a fractional width never lets the next element overlap this text.
         sheet.advance((int) Math.ceil(w), h);
         rest = rest.substring(end);

         if(rest.length() == 0) {
            remaining = null;
            return false;
         }

         // A break at '\n' drops just that newline, so "a\n\nb" prints an empty middle line. A
         // break at spaces drops all of them, so the next line starts with a word.
         rest = (rest.charAt(0) == '\n') ? rest.substring(1) :
            rest.replaceFirst("^ +", "");
         sheet.newline();
      }
   }

   /**
    * Get how many characters of the text fit in the width, breaking after
    * the last space that fits. A word longer than a whole line is broken
    * where it reaches the edge.
    * @param linestart true if the text starts a line.
    */
   private static int fit(String text, float width, Font font,
                          boolean linestart)
   {
      // When the whole text fits, no break is looked for.
      if(Common.stringWidth(text, font) <= width) {
         return text.length();
      }

      int n = 0;

      // The loop stops because the whole text does not fit; n is the count of leading characters
      // that do.
      while(Common.stringWidth(text.substring(0, n + 1), font) <= width) {
         n++;
      }

      // Searching from n allows a break at the first character that does not fit. For example, if
      // "ab" fits but "ab " does not, n is 2, the space is at 2, and "ab" is returned.
      int space = text.lastIndexOf(' ', n);

      // A space at 0 is not taken, since an empty line at a line start would make no progress.
      if(space > 0) {
         return space;
      }

      // At least one character at a line start keeps the caller moving; 0 elsewhere makes it start
      // a new line.
      return linestart ? Math.max(n, 1) : 0;
   }

   /**
    * Reset the element so that it prints its text from the start.
    */
   public void resetPrint() {
      super.resetPrint();
      // The next print starts from the whole text and not from where the last page stopped.
      remaining = null;
   }

   /**
    * Check the justify flag.
    */
   public boolean isJustify() {
      return justify;
   }

   /**
    * Set the justify flag.
    */
   public void setJustify(boolean justify) {
      this.justify = justify;
   }

   /**
    * Get the advance after the text, in points.
    */
   public int getTextAdvance() {
      return advance;
   }

   /**
    * Set the text advance.
    */
   public void setTextAdvance(int advance) {
      this.advance = advance;
   }

   /**
    * Check if a single last line of a paragraph is kept off a new page.
    */
   public boolean isOrphanControl() {
      return orphan;
   }

   /**
    * Set the orphan control flag.
    */
   public void setOrphanControl(boolean orphan) {
      this.orphan = orphan;
   }

   /**
    * Get the data the text was made from.
    */
   public Object getData() {
      return data;
   }

   /**
    * Set the data.
    */
   public void setData(Object data) {
      this.data = data;
   }

   /**
    * Get the ID the text is localized by.
    */
   public String getTextID() {
      return textID;
   }

   /**
    * Set the text i d.
    */
   public void setTextID(String id) {
      textID = id;
   }

   /**
    * Get the hyperlink.
    */
   public Hyperlink getHyperlink() {
      return link;
   }

   /**
    * Set the hyperlink.
    */
   public void setHyperlink(Hyperlink link) {
      this.link = link;
   }

   /**
    * Set the highlights applied to the text.
    */
   public void setHighlightGroup(HighlightGroup group) {
      highlights = group;
   }

   /**
    * Get the highlights applied to the text.
    */
   public HighlightGroup getHighlightGroup() {
      return highlights;
   }

   /**
    * Get the type name of the element.
    */
   public String getType() {
      return "Text";
   }

   /**
    * Get the short description of this element.
    */
   public String toString() {
      return getID() + " [" + getText() + "]";
   }

   private TextLens lens;
   private String remaining;
   private boolean justify = false;
   private int advance = 0;
   private boolean orphan = false;
   private Object data;
   private String textID;
   private Hyperlink link;
   private HighlightGroup highlights;
}
