package fendato.report.io.excel;

import fendato.report.StyleFont;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The BIFF8 FONT record, whose name is a UTF-16 string.
 */
public class FontBiffElement8 extends FontBiffElement {
   /**
    * Create the font record.
    * @param f the font.
    * @param index the colour index.
    * @param idx the font's index in the font series.
    */
   public FontBiffElement8(StyleFont f, int index, int idx) {
      super(f, index, idx);
   }

   /**
    * Set the name and the length: 16 bytes of fields and two bytes a
    * character.
    */
   protected void checkFontName() {
      super.checkFontName();
      setCch(getRgch().length());
      // The 16 bytes are five 2-byte fields, four 1-byte fields, the count and the flag; "Arial"
      // gives 16 + 10 = 26.
      setLength(16 + getCch() * 2);
   }

   /**
    * Write the record as FontBiffElement does, with a string flag byte (1,
    * UTF-16) before the name.
    */
   public byte[] toBinary() throws IOException {
      analyze();
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      DataOutputStreamLfirst o = new DataOutputStreamLfirst(bo);
      o.writeShort(getType());
      o.writeShort(getLength());
      o.writeShort(getDyHeight());
      o.writeShort(getGrbit());
      o.writeShort(getIcv());
      o.writeShort(getBls());
      o.writeShort(getSss());
      o.writeByte(getUls());
      o.writeByte(getBFamily());
      o.writeByte(getBCharSet());
      o.writeByte(getReserve());
      // The count is one byte, so the name must be at most 255 characters.
      o.writeByte(getCch());
      o.writeByte(1);
      // The name goes out as UTF-16, low byte first, with no terminator.
      o.writeChars(getRgch());
      o.close();
      return bo.toByteArray();
   }
}
