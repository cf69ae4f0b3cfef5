package fendato.report.internal;

import fendato.report.Common;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Encodes images for storage in text: the pixels as 3 bytes (red, green,
 * blue) per pixel row by row, compressed with deflate and written as
 * ASCII85 text ending with "~>".
 */
public class Encoder {
   /**
    * Get the pixels of an image, 3 bytes (red, green, blue) per pixel, row
    * by row.
    */
   public static byte[] encodeImage(Image img) {
      Common.waitForImage(img);
      int w = img.getWidth(null);
      int h = img.getHeight(null);
      // TYPE_INT_RGB has no alpha, and a new buffer starts as all black, so transparent pixels
      // come out black.
      BufferedImage buf = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      buf.getGraphics().drawImage(img, 0, 0, null);
      // Three bytes per pixel: a 100 by 50 image gives 15000 bytes.
      byte[] data = new byte[w * h * 3];

      for(int y = 0, i = 0; y < h; y++) {
         for(int x = 0; x < w; x++) {
            int rgb = buf.getRGB(x, y);
            // The byte cast keeps the low 8 bits, so shifting by 16, 8 and 0 gives red, green and
            // blue.
            data[i++] = (byte) (rgb >> 16);
            data[i++] = (byte) (rgb >> 8);
            data[i++] = (byte) rgb;
         }
      }

      return data;
   }

   /**
    * Make an image of the pixels from encodeImage.
    */
   public static Image decodeImage(int w, int h, byte[] data) {
      return Common.createImage(data, w, h);
   }

   /**
    * Compress bytes with deflate.
    */
   public static byte[] deflate(byte[] data) {
      Deflater deflater = new Deflater();
      deflater.setInput(data);
      deflater.finish();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];

      // One pass fills at most 4096 bytes, so it repeats until the whole compressed stream is out.
      while(!deflater.finished()) {
         out.write(buf, 0, deflater.deflate(buf));
      }

      // end frees the deflater's native memory at once instead of waiting for garbage collection.
      deflater.end();
      return out.toByteArray();
   }

   /**
    * Uncompress bytes compressed by deflate.
    * @exception IOException if the data is not deflated data.
    */
   public static byte[] inflate(byte[] data) throws IOException {
      Inflater inflater = new Inflater();
      inflater.setInput(data);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];

      try {
         while(!inflater.finished()) {
            int n = inflater.inflate(buf);

            // Without this check, a cut-off stream would make inflate return 0 for ever and the
            // loop would never stop.
            if(n == 0 && inflater.needsInput()) {
               throw new IOException("Incomplete deflated data");
            }

            out.write(buf, 0, n);
         }
      }
      catch(DataFormatException ex) {
         throw new IOException(ex.getMessage());
      }
      finally {
         // Frees the native memory on every path, including a data error.
         inflater.end();
      }

      return out.toByteArray();
   }

   /**
    * Encode bytes as ASCII85 text: each 4 bytes become 5 characters from
    * '!' to 'u', 4 zero bytes become 'z', and the text ends with "~>".
    */
   public static byte[] encodeAscii85(byte[] data) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      for(int i = 0; i < data.length; i += 4) {
         int n = Math.min(4, data.length - i);
         long v = 0;

         for(int j = 0; j < 4; j++) {
            // Missing bytes of a last short group count as zero; a group of 0x41, 0x42 gives v =
            // 0x41420000.
            v = (v << 8) | (j < n ? data[i + j] & 0xff : 0);
         }

         // Only a full group of zeros becomes 'z'; a short one is written as characters so the
         // decoder can tell its length.
         if(v == 0 && n == 4) {
            out.write('z');
            continue;
         }

         byte[] chars = new byte[5];

         for(int j = 4; j >= 0; j--) {
            // Each digit is 0 to 84, giving '!' to 'u'; the most significant digit is filled in
            // first, at index 0.
            chars[j] = (byte) ('!' + v % 85);
            v /= 85;
         }

         // a last group of n bytes is written as n + 1 characters
         out.write(chars, 0, n + 1);
      }

      out.write('~');
      out.write('>');
      return out.toByteArray();
   }

   /**
    * Decode ASCII85 text written by encodeAscii85. Decoding stops at "~".
    */
   public static byte[] decodeAscii85(byte[] data) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      long v = 0;
      int n = 0;

      for(int i = 0; i < data.length && data[i] != '~'; i++) {
         // A 'z' counts only at the start of a group.
         if(data[i] == 'z' && n == 0) {
            out.write(0);
            out.write(0);
            out.write(0);
            out.write(0);
            continue;
         }

         // Five base 85 digits are under 2^33, so v never overflows a long.
         v = v * 85 + (data[i] - '!');

         if(++n == 5) {
            writeGroup(out, v, 4);
            v = 0;
            n = 0;
         }
      }

      // a last group of n characters holds n - 1 bytes; pad it with 'u'
      if(n > 0) {
         for(int j = n; j < 5; j++) {
            // Padding with the highest digit lets the kept high bytes decode exactly; 3 characters
            // give 2 bytes.
            v = v * 85 + 84;
         }

         writeGroup(out, v, n - 1);
      }

      return out.toByteArray();
   }

   // write the first n bytes of a 4 byte group
   private static void writeGroup(ByteArrayOutputStream out, long v, int n) {
      for(int j = 0; j < n; j++) {
         // Byte j is taken from bit 24 - 8j, so the high byte comes first, as the encoder wrote
         // it.
         out.write((int) (v >> (24 - 8 * j)) & 0xff);
      }
   }
}
