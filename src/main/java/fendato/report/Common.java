package fendato.report;

import fendato.report.internal.Bounds;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.ImageObserver;
import java.awt.image.Raster;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * Drawing, text measuring and format helpers of the report engine.
 * Coordinates are in points.
 * <p>
 * A line style holds the line width in points in its low 4 bits, a dash
 * length in bits 0xF0 (0x10 dotted, 0x30 and more dashed), 0x1000 for a
 * single line and 0x2000 for a double line; 4097 (0x1001) is the thin line.
 * 0x40000 and 0x80000 with no width bits are hair lines.
 * <p>
 * Alignment flags: 1 left, 2 center, 4 right, 0x80 on the decimal point;
 * 8 top, 0x10 middle, 0x20 bottom.
 */
public class Common {
   /**
    * Format type of a DecimalFormat.
    */
   public static final String DECIMALFORMAT = "DecimalFormat";
   /**
    * Format type of a SimpleDateFormat.
    */
   static final String DATEFORMAT = "DateFormat";
   /**
    * Format type of a MessageFormat.
    */
   static final String MESSAGEFORMAT = "MessageFormat";

   /**
    * Create a format from its type and pattern.
    * @param type DECIMALFORMAT, "DateFormat" or "MessageFormat".
    * @param pattern the pattern.
    */
   public static Format getFormat(String type, String pattern) {
      if(DATEFORMAT.equals(type)) {
         return new SimpleDateFormat(pattern);
      }
      else if(MESSAGEFORMAT.equals(type)) {
         return new MessageFormat(pattern);
      }

      // Any other type, null included, gives a DecimalFormat.
      return new DecimalFormat(pattern);
   }

   /**
    * Get the type of a format, as getFormat takes it.
    */
   public static String getFormatType(Format fmt) {
      if(fmt instanceof SimpleDateFormat) {
         return DATEFORMAT;
      }
      else if(fmt instanceof MessageFormat) {
         return MESSAGEFORMAT;
      }

      // Any other format, null included, is reported as a decimal format.
      return DECIMALFORMAT;
   }

   /**
    * Get the pattern of a format, null for a format with no pattern.
    */
   public static String getFormatPattern(Format fmt) {
      if(fmt instanceof SimpleDateFormat) {
         return ((SimpleDateFormat) fmt).toPattern();
      }
      else if(fmt instanceof MessageFormat) {
         return ((MessageFormat) fmt).toPattern();
      }
      else if(fmt instanceof DecimalFormat) {
         return ((DecimalFormat) fmt).toPattern();
      }

      return null;
   }

   /**
    * Get the width of a line style in points, 0 for no line.
    */
   public static float getLineWidth(int style) {
      // The width bits win over the hair-line bits, so 0x1001 is 1 point wide.
      if((style & 0x0F) != 0) {
         return style & 0x0F;
      }
      else if((style & 0x40000) != 0) {
         return 0.5f;
      }
      else if((style & 0x80000) != 0) {
         return 0.25f;
      }

      return 0;
   }

   /**
    * Get the offset added to line positions on a graphics. Lines are drawn
    * at their coordinates on every device, so this is 0.
    */
   public static float getLineAdjustment(Graphics g) {
      return 0;
   }

   /**
    * Draw a horizontal line of a line style. The line is drawn from x1 to x2
    * and from y down by its width.
    * @param top the style of the line meeting the start from above.
    * @param bottom the style of the line meeting the start from below.
    * The crossing lines do not change how the line is drawn.
    */
   public static void drawHLine(Graphics g, float y, float x1, float x2,
                                int style, int top, int bottom) {
      drawLine(g, x1, y, x2, style, true);
   }

   /**
    * Draw a vertical line of a line style. The line is drawn from y1 to y2
    * and from x right by its width.
    * @param left the style of the line meeting the start from the left.
    * @param right the style of the line meeting the start from the right.
    * The crossing lines do not change how the line is drawn.
    */
   public static void drawVLine(Graphics g, float x, float y1, float y2,
                                int style, int left, int right) {
      drawLine(g, y1, x, y2, style, false);
   }

   // draw a line along (hor) or down from 'from' to 'to' at 'at'
   private static void drawLine(Graphics g, float from, float at, float to,
                                int style, boolean hor) {
      // Hair lines of 0.5 and 0.25 round up to one stroke, and each stroke is one pixel row or
      // column.
      int w = (int) Math.ceil(getLineWidth(style));
      // 0x10 gives a dash of 1 and 0x30 a dash of 3.
      int dash = (style & 0xF0) >> 4;
      int start = round(Math.min(from, to));
      int end = round(Math.max(from, to));

      for(int i = 0; i < w; i++) {
         // a double line is its two outer strokes
         if((style & 0x2000) != 0 && i > 0 && i < w - 1) {
            // At width 3 only strokes 0 and 2 are drawn. At width 1 or 2 every stroke is outer, so
            // a double line looks single.
            continue;
         }

         int pos = round(at) + i;

         // Each step covers a dash and an equal gap, so dash 3 from 0 to 10 draws 0-2 and 6-8.
         // With no dash bits the step passes the end and one solid stroke is drawn.
         for(int p = start; p <= end; p += (dash == 0) ? end - start + 1 : dash * 2) {
            int q = (dash == 0) ? end : Math.min(end, p + dash - 1);

            if(hor) {
               g.drawLine(p, pos, q, pos);
            }
            else {
               g.drawLine(pos, p, pos, q);
            }
         }
      }
   }

   /**
    * Draw a one point line.
    */
   public static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
      g.drawLine(x1, y1, x2, y2);
   }

   /**
    * Fill a rectangle.
    */
   public static void fillRect(Graphics g, float x, float y, float w, float h) {
      // Each edge is rounded on its own, so rectangles sharing an edge meet with no gap or
      // overlap. For x 0.4 and w 1.2 the width is 2, not round(1.2) = 1.
      g.fillRect(round(x), round(y), round(x + w) - round(x),
         round(y + h) - round(y));
   }

   /**
    * Intersect the clip of a graphics with a bounds.
    */
   public static void clipRect(Graphics g, Bounds b) {
      // Edges are rounded as in fillRect, so the clip matches filled areas.
      g.clipRect(round(b.x), round(b.y), round(b.x + b.width) - round(b.x),
         round(b.y + b.height) - round(b.y));
   }

   /**
    * Draw a string.
    * @param y the baseline.
    */
   public static void drawString(Graphics g, String str, float x, float y) {
      if(g instanceof Graphics2D) {
         ((Graphics2D) g).drawString(str, x, y);
      }
      else {
         g.drawString(str, round(x), round(y));
      }
   }

   /**
    * Draw a string justified over a width: the room left is shared out
    * between the spaces of the string.
    * @param y the baseline.
    */
   public static void drawString(Graphics g, String str, float x, float y,
                                 float width) {
      Font font = g.getFont();
      float extra = width - stringWidth(str, font);
      // The -1 limit keeps empty words from runs of spaces and trailing spaces, so every space
      // gets its share of the room.
      String[] words = str.split(" ", -1);

      // A text that fills or overflows the width, or has no space, is drawn plain.
      if(extra <= 0 || words.length < 2) {
         drawString(g, str, x, y);
         return;
      }

      // For width 100, a text 80 wide and three words, each space widens by 10.
      float gap = stringWidth(" ", font) + extra / (words.length - 1);

      for(int i = 0; i < words.length; i++) {
         drawString(g, words[i], x, y);
         x += stringWidth(words[i], font) + gap;
      }
   }

   /**
    * Get the font metrics of a font.
    */
   public static FontMetrics getFontMetrics(Font font) {
      // Metrics come from a 1 x 1 off-screen image, so measuring needs no screen or visible
      // component.
      return measure.getFontMetrics(font);
   }

   /**
    * Get the ascent of a font.
    */
   public static float getAscent(FontMetrics fm) {
      return fm.getAscent();
   }

   /**
    * Get the line height of a font.
    * @param fm the metrics of the font, or null to get them.
    */
   public static float getHeight(Font font, FontMetrics fm) {
      return ((fm == null) ? getFontMetrics(font) : fm).getHeight();
   }

   /**
    * Get the width of a string in a font.
    */
   public static float stringWidth(String str, Font font) {
      return stringWidth(str, font, getFontMetrics(font));
   }

   /**
    * Get the width of a string with the metrics of its font.
    */
   public static float stringWidth(String str, Font font, FontMetrics fm) {
      // Only fm is measured, so font does not change the result.
      return fm.stringWidth(str);
   }

   /**
    * Round to the nearest whole point.
    */
   public static int round(float v) {
      // Halves round up: 2.5 gives 3 and -2.5 gives -2.
      return Math.round(v);
   }

   /**
    * Get the width a decimal-point aligned text needs right of the integer
    * part: the width of its decimal point and fraction, 0 if it has none.
    */
   public static float preProcessTextAlign(String str, Font font) {
      int dot = str.lastIndexOf('.');
      return (dot < 0) ? 0 : stringWidth(str.substring(dot), font);
   }

   /**
    * Break a text into lines and place them in a cell.
    * @param str the text; lines break at newlines, and, with wrap, at
    * spaces (or anywhere in a word too long for the cell).
    * @param cbox the cell.
    * @param align the alignment flags.
    * @param wrap true to wrap lines to the cell width.
    * @param font the font.
    * @param lbox set to the bounds of the placed lines.
    * @param ranges gets a float[] {x, width} for each line.
    * @param spacing the space between lines.
    * @param fm the metrics of the font.
    * @param alignw for decimal point alignment, the widest fraction in the
    * column (see preProcessTextAlign).
    * @return the lines, each an int[] {start, end} into the text.
    */
   public static Vector processText(String str, Bounds cbox, int align,
      boolean wrap, Font font, Bounds lbox, Vector ranges, int spacing,
      FontMetrics fm, float alignw)
   {
      Vector lines = new Vector();
      int start = 0;

      // The "<=" keeps a final empty line after a trailing newline, and an empty text gives one
      // empty line, so lines always holds at least one entry.
      while(start <= str.length()) {
         int nl = str.indexOf('\n', start);
         int end = (nl < 0) ? str.length() : nl;

         if(wrap) {
            while(start < end && stringWidth(str.substring(start, end), font, fm) > cbox.width) {
               // Starting one character past start makes progress even when a single character is
               // wider than the cell.
               int brk = start + 1;

               // the most characters that fit, at least one
               while(brk < end && stringWidth(str.substring(start, brk + 1), font, fm) <= cbox.width) {
                  brk++;
               }

               // brk is the first character that does not fit, so a space there may take the
               // break. A space at start is not used, as it would leave an empty line.
               int space = str.lastIndexOf(' ', brk);
               int next = brk;

               if(space > start && space < end) {
                  brk = space;
                  next = space + 1;
               }

               lines.addElement(new int[] {start, brk});

               // Spaces at a break are dropped so the next line does not start with them.
               for(start = next; start < end && str.charAt(start) == ' '; start++) {
               }
            }
         }

         lines.addElement(new int[] {start, end});
         start = end + 1;
      }

      float lineh = getHeight(font, fm);
      // Spacing goes only between lines: 3 lines of height 12 with spacing 2 give 40.
      float height = lines.size() * lineh + (lines.size() - 1) * spacing;
      float minx = cbox.x + cbox.width;
      float maxx = cbox.x;

      for(int i = 0; i < lines.size(); i++) {
         int[] line = (int[]) lines.elementAt(i);
         String text = str.substring(line[0], line[1]);
         float w = stringWidth(text, font, fm);
         float x = cbox.x;

         // Center wins over right, and right over decimal point. With none of them the line sits
         // at the left.
         if((align & 2) != 0) {
            x += (cbox.width - w) / 2;
         }
         else if((align & 4) != 0) {
            x += cbox.width - w;
         }
         else if((align & 0x80) != 0) {
            // Every decimal point lands alignw left of the cell's right edge. For a cell at 0 of
            // width 100, alignw 20, and "12.5" 30 wide with ".5" 10 wide, x = 100 - 20 - 30 + 10 =
            // 60, so the point starts at 80. A text with no point ends at 80.
            x += cbox.width - alignw - w + preProcessTextAlign(text, font);
         }

         ranges.addElement(new float[] {x, w});
         minx = Math.min(minx, x);
         maxx = Math.max(maxx, x + w);
      }

      lbox.x = minx;
      lbox.width = Math.max(0, maxx - minx);
      lbox.height = height;
      lbox.y = cbox.y;

      // With neither flag the lines sit at the cell top.
      if((align & 0x10) != 0) {
         lbox.y += (cbox.height - height) / 2;
      }
      else if((align & 0x20) != 0) {
         lbox.y += cbox.height - height;
      }

      return lines;
   }

   /**
    * Draw the lines placed by processText in the graphics' font, from the
    * top of the line box down.
    * @param justify true to spread each line but the last over the cell
    * width.
    */
   public static void paintText(Graphics g, String str, Vector lines,
      Bounds cbox, Bounds lbox, boolean justify, Vector ranges, int spacing)
   {
      FontMetrics fm = getFontMetrics(g.getFont());
      float lineh = getHeight(g.getFont(), fm);
      // Strings are drawn at their baseline, so the first one sits an ascent below the box top.
      // The graphics' font must be the one the lines were placed with, as ranges match lines by
      // index.
      float y = lbox.y + getAscent(fm);

      for(int i = 0; i < lines.size(); i++) {
         int[] line = (int[]) lines.elementAt(i);
         String text = str.substring(line[0], line[1]);
         float x = ((float[]) ranges.elementAt(i))[0];

         if(justify && i < lines.size() - 1) {
            // A justified line ignores its placed x and fills the cell from its left edge. The
            // last line keeps its alignment.
            drawString(g, text, cbox.x, y, cbox.width);
         }
         else {
            drawString(g, text, x, y);
         }

         y += lineh + spacing;
      }
   }

   /**
    * Place an item of a size in a cell by the alignment flags. The item is
    * cut to the cell.
    * @return the bounds of the item.
    */
   public static Bounds alignCell(Bounds cbox, Size size, int align) {
      Bounds b = new Bounds(cbox.x, cbox.y, Math.min(cbox.width, (float) size.width),
         Math.min(cbox.height, (float) size.height));

      if((align & 2) != 0) {
         b.x += (cbox.width - b.width) / 2;
      }
      else if((align & 4) != 0 || (align & 0x80) != 0) {
         // An item has no decimal point, so decimal alignment places it at the right.
         b.x += cbox.width - b.width;
      }

      if((align & 0x10) != 0) {
         b.y += (cbox.height - b.height) / 2;
      }
      else if((align & 0x20) != 0) {
         b.y += cbox.height - b.height;
      }

      return b;
   }

   /**
    * Paint a painter in an area. The painter paints at size dw x dh, shown
    * at size sdw x sdh.
    * @param x the left of the area.
    * @param y the top of the area; the painting is clipped to the area.
    * @param ox the x offset of the painting from the area.
    * @param oy the y offset of the painting from the area.
    * @param fg the painting color, null to keep the current one.
    * @param bg the area background, null for none.
    */
   public static void paint(Graphics g, float x, float y, float w, float h,
      Painter painter, int ox, int oy, float dw, float dh, float sdw,
      float sdh, Color fg, Color bg)
   {
      // The clip is restored at the end, so the cut to the area ends with the call, but the color
      // set below stays on g.
      Shape clip = g.getClip();
      clipRect(g, new Bounds(x, y, w, h));

      if(bg != null) {
         g.setColor(bg);
         fillRect(g, x, y, w, h);
      }

      if(fg != null) {
         g.setColor(fg);
      }

      if(dw == sdw && dh == sdh) {
         painter.paint(g, round(x) + ox, round(y) + oy, round(dw), round(dh));
      }
      else {
         // The copy takes the translate and scale and leaves g unchanged. A painting 200 wide
         // shown at 100 is scaled by 0.5.
         Graphics2D g2 = (Graphics2D) g.create();
         g2.translate(x + ox, y + oy);
         g2.scale(sdw / dw, sdh / dh);
         painter.paint(g2, 0, 0, round(dw), round(dh));
         g2.dispose();
      }

      g.setClip(clip);
   }

   /**
    * Draw an image scaled to an area.
    * @param observer an ImageObserver, or null.
    */
   public static void drawImage(Graphics g, Image img, float x, float y,
      float w, float h, Object observer)
   {
      g.drawImage(img, round(x), round(y), round(w), round(h),
         (ImageObserver) observer);
   }

   /**
    * Create an off-screen RGB image.
    */
   public static Image createImage(int w, int h) {
      // BufferedImage rejects a zero or negative size, so an empty area still yields a 1 x 1
      // image.
      return new BufferedImage(Math.max(1, w), Math.max(1, h),
         BufferedImage.TYPE_INT_RGB);
   }

   /**
    * Create an off-screen image that draws into a buffer of 3 bytes (red,
    * green, blue) per pixel, row by row.
    */
   public static Image createImage(byte[] data, int w, int h) {
      ComponentColorModel cm = new ComponentColorModel(
         ColorSpace.getInstance(ColorSpace.CS_sRGB), false, false,
         Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
      // Rows are w * 3 bytes apart, and bytes 0, 1 and 2 of a pixel are red, green and blue. data
      // needs at least w * h * 3 bytes, and drawing on the image writes into it.
      Raster raster = Raster.createInterleavedRaster(
         new DataBufferByte(data, data.length), w, h, w * 3, 3,
         new int[] {0, 1, 2}, null);

      return new BufferedImage(cm, (java.awt.image.WritableRaster) raster,
         false, null);
   }

   /**
    * Read an image, null if it cannot be read.
    */
   public static Image getImage(InputStream input) {
      try {
         // ImageIO also returns null when no reader knows the format.
         return ImageIO.read(input);
      }
      catch(IOException ex) {
         return null;
      }
   }

   /**
    * Read an image resource found next to an object's class, null if there
    * is none.
    */
   public static Image getImage(Object obj, String resource) {
      // A name without a leading slash is looked up in the package of obj's class.
      InputStream input = obj.getClass().getResourceAsStream(resource);
      return (input == null) ? null : getImage(input);
   }

   /**
    * Wait until an image is loaded.
    */
   public static void waitForImage(Image img) {
      // MediaTracker needs a component, and a blank container serves.
      MediaTracker tracker = new MediaTracker(new Container());
      tracker.addImage(img, 0);

      try {
         tracker.waitForAll();
      }
      catch(InterruptedException ex) {
         // On interrupt the wait ends with the image perhaps not loaded. The flag is set again so
         // the caller can see it.
         Thread.currentThread().interrupt();
      }
   }

   // graphics that measures text
   private static final Graphics2D measure =
      new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
}
