package fendato.report.io.excel;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;

/**
 * The FORMAT record: a number format string and its index.
 */
public class FormatBiffElement extends BaseBiffElement {
   private FormatBiffElement(Object format, String pattern, int index) {
      // The length is 0 for now and is set below once the pattern bytes are known.
      super(0x41E, 0);
      this.format = format;
      this.pattern = pattern;
      this.index = index;
      bytes = pattern.getBytes(Charset.forName("GBK"));
      // BIFF5 is index (2), length byte and bytes; BIFF8 is index, 2-byte count, flag and two
      // bytes a character. "0.00" gives 7 or 13.
      setLength(BiffConstants.getVersion() == 5 ? 3 + bytes.length :
                5 + pattern.length() * 2);
   }

   /**
    * Create the record for a Java format: a decimal or date format writes its
    * pattern, any other format "General".
    */
   public static FormatBiffElement createFormatBiffElement(Format format,
                                                           int index) {
      // A null format matches neither type and also gets this pattern.
      String pattern = "General";

      if(format instanceof DecimalFormat) {
         // The Java pattern is written as is, with no conversion to Excel syntax.
         pattern = ((DecimalFormat) format).toPattern();
      }
      else if(format instanceof SimpleDateFormat) {
         pattern = ((SimpleDateFormat) format).toPattern();
      }

      return new FormatBiffElement(format, pattern, index);
   }

   /**
    * Create the record for a format string.
    */
   public static FormatBiffElement createFormatBiffElement(String format,
                                                           int index) {
      return new FormatBiffElement(format, format, index);
   }

   /**
    * Get the format index.
    */
   public int getIndex() {
      return index;
   }

   /**
    * A format record equals the Format or string it was made from.
    */
   public boolean equals(Object obj) {
      // Delegates to the source's equals, so this holds in this direction only;
      // format.equals(record) decides the reverse.
      return format.equals(obj);
   }

   /**
    * Write the index and the format string (BIFF5: in the workbook's code
    * page, 936, with a 1-byte length; BIFF8: UTF-16 with a 2-byte length
    * and a flag byte).
    */
   protected void writeContent(DataOutputStreamLfirst out) throws IOException {
      out.writeShort(index);

      // This must give the same version as when the length was set, or the content and the header
      // length differ.
      if(BiffConstants.getVersion() == 5) {
         // The length is one byte, so the code page bytes must be at most 255.
         out.writeByte(bytes.length);
         out.write(bytes);
      }
      else {
         out.writeShort(pattern.length());
         out.writeByte(1);
         out.writeChars(pattern);
      }
   }

   private Object format;
   private String pattern;
   private byte[] bytes; // the pattern in code page 936
   private int index;
}
