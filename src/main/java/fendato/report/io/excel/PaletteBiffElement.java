package fendato.report.io.excel;

import java.awt.Color;
import java.io.IOException;
import java.util.Vector;

/**
 * The PALETTE record: the 56 colours of the workbook, at colour indices 8
 * to 63. One palette exists at a time.
 */
public class PaletteBiffElement extends BaseBiffElement {
   private PaletteBiffElement(Vector colors) {
      // A 2-byte count plus 56 colours of 4 bytes each: 2 + 224 = 226.
      super(0x92, 2 + 56 * 4);

      // Only the element references are copied; later changes to the caller's vector do not reach
      // the palette, and colours past the 56th are dropped.
      for(int i = 0; i < colors.size() && i < 56; i++) {
         this.colors.addElement(colors.elementAt(i));
      }

      // the palette always holds 56 colours
      while(this.colors.size() < 56) {
         this.colors.addElement(new ColorElem(0, 0));
      }
   }

   /**
    * Create the palette from ColorElems; the first 56 are kept.
    */
   public static PaletteBiffElement createPaletteBiffElement(Vector colors) {
      // A second create before destroy() throws, so each export must destroy the last one first.
      if(palette != null) {
         throw new ExcelSingletonException("Palette biff element already exists.");
      }

      palette = new PaletteBiffElement(colors);
      return palette;
   }

   /**
    * Get the palette; it must have been created.
    */
   public static PaletteBiffElement getPaletteBiffElement() {
      if(palette == null) {
         // XFElem colour setters call this, so the palette must be created before any XF gets a
         // colour.
         throw new NullPointerException("Palette Biff is NULL");
      }

      return palette;
   }

   /**
    * Drop the palette, and the pictures of the drawing group it writes, so
    * the next export can create its own.
    */
   public static void destroy() {
      palette = null;
      // Clearing the pictures here too means one destroy() call resets both for the next export.
      ImdataBiffElement.destroy();
   }

   /**
    * Get the colour index of the palette colour nearest to c, or the
    * automatic colour (0x7FFF) for a null colour.
    */
   public int getColorIndex(Color c) {
      if(c == null) {
         return FontBiffElement.DEFAULT_COLORIDX;
      }

      int best = 0;
      int bestd = Integer.MAX_VALUE;

      for(int i = 0; i < colors.size(); i++) {
         // The packed value holds red in the low byte, green in the next and blue in the third.
         int v = ((ColorElem) colors.elementAt(i)).getColorValue();
         int dr = (v & 0xFF) - c.getRed();
         int dg = ((v >> 8) & 0xFF) - c.getGreen();
         int db = ((v >> 16) & 0xFF) - c.getBlue();
         // Squared RGB distance; at most 3 * 255 * 255 = 195075, so it cannot overflow, and on a
         // tie the lower entry is kept.
         int d = dr * dr + dg * dg + db * db;

         if(d < bestd) {
            best = i;
            bestd = d;
         }
      }

      // Palette entry i is colour index i + 8: entry 0 is 8, entry 55 is 63.
      return best + 8;
   }

   /**
    * Write the colour count and the colours. In BIFF8 the workbook's drawing
    * group (its pictures) follows the record, since the workbook head holds
    * no record of its own for it.
    */
   protected void writeContent(DataOutputStreamLfirst out) throws IOException {
      out.writeShort(colors.size());

      for(int i = 0; i < colors.size(); i++) {
         out.write(((ColorElem) colors.elementAt(i)).toBinary());
      }

      // Only BIFF8 appends the drawing group here; BIFF5 writes the colours alone.
      if(BiffConstants.getVersion() == 8) {
         out.write(ImdataBiffElement.getDrawingGroup());
      }
   }

   private Vector colors = new Vector();
   private static PaletteBiffElement palette;
}
