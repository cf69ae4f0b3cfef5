/*
 * Turns the text body of an image element back into an image. The text is cleaned and decoded,
 * read as ASCII85 bytes and inflated, then passed with the declared width and height to
 * Encoder.decodeImage.
 */
package fendato.report.io.helper;

import fendato.report.internal.Encoder;
import fendato.report.internal.Util;
import fendato.util.Tool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.w3c.dom.Element;

/**
 * Image Helper class.
 */
public class ImageHelper extends ReportHelper {
   public ImageHelper() {
   }

   /**
    * Parse an xml element, produce the object and return.
    */
   public Object read(Element elem, Object obj) throws Exception {
      String content = "";
      String imgw = Tool.getAttribute(elem, "Width");

      // Width and Height are both required; if either is absent the read fails with an IOException
      // before the body is read.
      if(imgw == null) {
         throw new IOException("Width missing in image data!");
      }

      int width = Integer.parseInt(imgw);

      String imgh = Tool.getAttribute(elem, "Height");

      if(imgh == null) {
         throw new IOException("Height missing in image data!");
      }

      int height = Integer.parseInt(imgh);
      content = Tool.getValue(elem, true);
      content = Tool.replaceAll(content, "\n", "");
      content = Util.decodeImageData(content);

      ByteArrayOutputStream bytes = new ByteArrayOutputStream();

      for(int i = 0; i < content.length(); i++) {
         char ch = content.charAt(i);

         if(!Character.isWhitespace(ch)) {
            // Whitespace is dropped, and each remaining char is cast to a byte, which keeps only
            // its low eight bits.
            bytes.write((byte) ch);
         }
      }

      byte[] imgdata = Encoder.decodeAscii85(bytes.toByteArray());
      imgdata = Encoder.inflate(imgdata);

      return Encoder.decodeImage(width, height, imgdata);
   }
}
