package fendato.report.io.excel;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.swing.ImageIcon;

/**
 * A picture: its OBJ record followed by the IMDATA record holding the image
 * as a 24-bit bitmap, split into CONTINUE records where it passes the
 * record size limit.
 */
public class ImdataBiffElement extends OBJBiffElement {
   private ImdataBiffElement(byte[] bitmap) {
      this.bitmap = bitmap;
   }

   /**
    * Create the picture of an image.
    */
   public static ImdataBiffElement createImdataBiffElement(Image img) {
      img = new ImageIcon(img).getImage();
      int w = Math.max(1, img.getWidth(null));
      int h = Math.max(1, img.getHeight(null));
      BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      bi.getGraphics().drawImage(img, 0, 0, null);
      int pad = (4 - (w * 3) % 4) % 4;
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStreamLfirst out = new DataOutputStreamLfirst(bos);

      try {
         // BITMAPCOREHEADER, then the rows bottom up in blue, green, red
         out.writeInt(12);
         out.writeShort(w);
         out.writeShort(h);
         out.writeShort(1);
         out.writeShort(24);

         for(int y = h - 1; y >= 0; y--) {
            for(int x = 0; x < w; x++) {
               int rgb = bi.getRGB(x, y);
               out.writeByte(rgb);
               out.writeByte(rgb >> 8);
               out.writeByte(rgb >> 16);
            }

            out.write(new byte[pad]);
         }
      }
      catch(IOException ex) {
         throw new RuntimeException(ex);
      }

      return new ImdataBiffElement(bos.toByteArray());
   }

   /**
    * An image object stays a picture whatever type is asked for.
    */
   public void setObjectType(int type) {
      super.setObjectType(PICTURE);
   }

   /**
    * Write the OBJ record, then IMDATA: format 9 (bitmap), environment 1
    * (Windows), the data length and the bitmap. BIFF8 places pictures through
    * drawing (Escher) records, which the workbook head does not hold, so
    * there the picture is left out.
    */
   public byte[] toBinary() throws IOException {
      if(BiffConstants.getVersion() == 8) {
         return new byte[0];
      }

      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStreamLfirst out = new DataOutputStreamLfirst(bos);
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      DataOutputStreamLfirst dout = new DataOutputStreamLfirst(data);
      dout.writeShort(9);
      dout.writeShort(1);
      dout.writeInt(bitmap.length);
      dout.write(bitmap);
      byte[] bytes = data.toByteArray();
      int max = 2080;
      out.write(super.toBinary());

      for(int off = 0; off < bytes.length; off += max) {
         int len = Math.min(max, bytes.length - off);
         out.writeShort(off == 0 ? 0x7F : 0x3C);
         out.writeShort(len);
         out.write(bytes, off, len);
      }

      out.close();
      return bos.toByteArray();
   }

   private byte[] bitmap;
}
