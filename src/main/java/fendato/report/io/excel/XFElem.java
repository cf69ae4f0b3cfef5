package fendato.report.io.excel;

import fendato.report.StyleFont;

import java.awt.Color;
import java.text.Format;

/**
 * The settings of one XF (extended format) record: font, number format,
 * alignment, borders and fill. Fonts, formats and colours are registered
 * with the font series, format series and palette as they are set.
 */
public class XFElem {
   /**
    * The type word of a cell XF: locked, parent style XF 0.
    */
   public static final int CELLXF = 0x0001;

   /**
    * Create an XF.
    * @param type the type and protection word, CELLXF for a cell XF.
    */
   public XFElem(int type) {
      this.type = type;
   }

   /**
    * Set the font, with the automatic colour.
    */
   public void setFont(StyleFont font) {
      // Registers the font with the font series, which must exist by now; the index it returns is
      // what the XF stores.
      fnt = FontSeriesBiffElement.getFontSeriesBiffElement().addFont(font);
   }

   /**
    * Set the font and its colour.
    */
   public void setFont(StyleFont font, Color c) {
      // Both the font series and the palette must exist, or their getters throw.
      fnt = FontSeriesBiffElement.getFontSeriesBiffElement().addFont(font, c,
         PaletteBiffElement.getPaletteBiffElement());
   }

   /**
    * Set the number format; the XF then uses its own number format.
    */
   public void setFormat(Format format) {
      fmt = FormatSeriesBiffElement.getFormatSeriesBiffElement().addFormat(format);
      // Setting a format always sets this flag; nothing here clears it.
      atr |= 0x04;
   }

   /**
    * Set the horizontal alignment from the report's flags: 1 left, 2 center,
    * 4 right (0x80, decimal, is right); other values are general.
    */
   public void setAlign(int align) {
      // When several flags are set, left wins over center and center over right: 3 (left and
      // center) gives left, 0x80 alone gives right (3).
      this.align = (align & 1) != 0 ? 1 : (align & 2) != 0 ? 2 :
         (align & 0x84) != 0 ? 3 : 0;
   }

   /**
    * Set the vertical alignment from the report's flags: 0x10 middle, 0x20
    * bottom; 8 or no flag is top, as the report paints it.
    */
   public void setVAlign(int valign) {
      // Middle wins over bottom. Note that the field starts at 2 (bottom) and only becomes top
      // through this call.
      this.valign = (valign & 0x10) != 0 ? 1 : (valign & 0x20) != 0 ? 2 : 0;
   }

   /**
    * Set whether the text wraps.
    */
   public void setWraped(boolean wrap) {
      this.wrap = wrap;
   }

   /**
    * Set whether the cell uses its own alignment.
    */
   public void setAtrAlc(boolean used) {
      setAtr(0x10, used);
   }

   /**
    * Set whether the cell uses its own borders.
    */
   public void setAtrBdr(boolean used) {
      setAtr(0x20, used);
   }

   /**
    * Set whether the cell uses its own font.
    */
   public void setAtrFnt(boolean used) {
      setAtr(0x08, used);
   }

   /**
    * Set whether the cell uses its own fill.
    */
   public void setAtrPat(boolean used) {
      setAtr(0x40, used);
   }

   /**
    * Set the fill pattern (1 solid).
    */
   public void setFillPattern(int pattern) {
      this.pattern = pattern;
   }

   /**
    * Set the fill colour.
    */
   public void setForeColorIdx(Color c) {
      patColor = colorIndex(c);
   }

   /**
    * Set the top border from a report line style, in the automatic colour.
    */
   public void setBtop(int style) {
      setBtop(style, null);
   }

   /**
    * Set the top border from a report line style and its colour.
    */
   public void setBtop(int style, Color c) {
      borders[0] = lineStyle(style);
      bcolors[0] = colorIndex(c);
   }

   /**
    * Set the bottom border, in the automatic colour.
    */
   public void setBbottom(int style) {
      setBbottom(style, null);
   }

   /**
    * Set the bottom border and its colour.
    */
   public void setBbottom(int style, Color c) {
      borders[1] = lineStyle(style);
      bcolors[1] = colorIndex(c);
   }

   /**
    * Set the left border, in the automatic colour.
    */
   public void setBleft(int style) {
      setBleft(style, null);
   }

   /**
    * Set the left border and its colour.
    */
   public void setBleft(int style, Color c) {
      borders[2] = lineStyle(style);
      bcolors[2] = colorIndex(c);
   }

   /**
    * Set the right border, in the automatic colour.
    */
   public void setBright(int style) {
      setBright(style, null);
   }

   /**
    * Set the right border and its colour.
    */
   public void setBright(int style, Color c) {
      borders[3] = lineStyle(style);
      bcolors[3] = colorIndex(c);
   }

   /**
    * Get the content of the XF record (16 bytes in BIFF5, 20 in BIFF8).
    */
   byte[] getData() {
      int[] b = borders;
      int[] c = bcolors;
      // Horizontal alignment in bits 0-2, wrap in bit 3, vertical in bits 4-6: center, wrapped,
      // bottom is 2 | 8 | 0x20 = 0x2A.
      int alc = align | (wrap ? 8 : 0) | (valign << 4);
      // the fill's background colour is the system window colour
      int pat = patColor | (0x41 << 7);
      long[] words;

      if(BiffConstants.getVersion() == 5) {
         // Each value is followed by its byte count; BIFF5 counts add up to 2+2+2+1+1+4+4 = 16.
         // The casts to long keep fields reaching bit 31 out of the int sign.
         words = new long[] {fnt, 2, fmt, 2, type, 2, alc, 1, atr, 1,
            pat | ((long) pattern << 16) | ((long) b[1] << 22) |
            ((long) c[1] << 25), 4,
            b[0] | (b[2] << 3) | (b[3] << 6) | (c[0] << 9) |
            ((long) c[2] << 16) | ((long) c[3] << 23), 4};
      }
      else {
         // The BIFF8 counts add up to 2+2+2+1+1+1+1+4+4+2 = 20; the two extra zero bytes come
         // before the attribute flags.
         words = new long[] {fnt, 2, fmt, 2, type, 2, alc, 1, 0, 1, 0, 1,
            atr, 1,
            b[2] | (b[3] << 4) | (b[0] << 8) | (b[1] << 12) |
            ((long) c[2] << 16) | ((long) c[3] << 23), 4,
            c[0] | (c[1] << 7) | ((long) pattern << 26), 4, pat, 2};
      }

      // The size must match the sum of the byte counts above, or the loop overruns or leaves
      // trailing zeros.
      byte[] data = new byte[BiffConstants.getVersion() == 5 ? 16 : 20];

      for(int i = 0, off = 0; i < words.length; i += 2) {
         for(int k = 0; k < words[i + 1]; k++) {
            // Low byte first, matching the little-endian order of the records.
            data[off++] = (byte) (words[i] >> (8 * k));
         }
      }

      return data;
   }

   /**
    * Sets or clears one flag bit and leaves the others as they are.
    */
   private void setAtr(int flag, boolean used) {
      atr = used ? atr | flag : atr & ~flag;
   }

   /**
    * Colour index of a colour; null is the automatic colour (0x40).
    */
   private int colorIndex(Color c) {
      // The mask keeps the index within the 7-bit colour fields; palette indices 8-63 pass
      // unchanged.
      return c == null ? 0x40 :
         PaletteBiffElement.getPaletteBiffElement().getColorIndex(c) & 0x7F;
   }

   /**
    * Excel border style of a report line style: none, hair (0x40000 and
    * 0x80000), dotted (dash 0x10), dashed (longer dashes), double (0x2000),
    * thin, medium or thick by width.
    */
   private static int lineStyle(int style) {
      int w = style & 0xF;

      // Order matters: hair needs width 0, double beats any dash, dash 0x10 is dotted and other
      // dashes are dashed.
      if(style == 0) {
         return 0;
      }
      else if(w == 0 && (style & 0xC0000) != 0) {
         return 7;
      }
      else if((style & 0x2000) != 0) {
         return 6;
      }
      else if((style & 0xF0) == 0x10) {
         return 4;
      }
      else if((style & 0xF0) != 0) {
         return 3;
      }

      // Width 0 or 1 is thin (1), 2 is medium (2), 3 or more is thick (5).
      return w <= 1 ? 1 : w == 2 ? 2 : 5;
   }

   private int type;
   private int fnt = 0;
   private int fmt = 0;
   private int align = 0;
   /**
    * Bottom, until setVAlign is called.
    */
   private int valign = 2;
   private boolean wrap = false;
   private int atr = 0;
   private int pattern = 0;
   /**
    * 0x40 is the automatic colour, as colorIndex gives for null.
    */
   private int patColor = 0x40;
   private int[] borders = new int[4]; // top, bottom, left, right
   private int[] bcolors = {0x40, 0x40, 0x40, 0x40};
}
