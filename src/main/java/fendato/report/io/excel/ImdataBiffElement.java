package fendato.report.io.excel;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Vector;
import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * A picture. In BIFF5 its OBJ record is followed by the IMDATA record holding
 * the image as a 24-bit bitmap, split into CONTINUE records where it passes
 * the record size limit. In BIFF8 the picture is a drawing shape: an
 * MSODRAWING record holding the shape (the first one written also opens the
 * sheet's drawing), then its OBJ record; the image itself goes as PNG into
 * the workbook's MSODRAWINGGROUP record, which the palette writes after it.
 */
public class ImdataBiffElement extends OBJBiffElement {
   private ImdataBiffElement(byte[] bitmap) {
      this.bitmap = bitmap;
   }

   /**
    * Create the picture of an image; in BIFF8 it is added to the pictures of
    * the workbook's drawing group.
    */
   public static ImdataBiffElement createImdataBiffElement(Image img) {
      // ImageIcon loads the image fully, so its width and height are known below.
      img = new ImageIcon(img).getImage();
      // An unknown size (-1) or 0 is raised to 1 so that the buffer can be created.
      int w = Math.max(1, img.getWidth(null));
      int h = Math.max(1, img.getHeight(null));
      // TYPE_INT_RGB has no alpha, so transparent pixels come out over the buffer's initial black.
      BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      bi.getGraphics().drawImage(img, 0, 0, null);
      // Bitmap rows are padded to a multiple of 4 bytes: width 5 gives 15 bytes and pad 1.
      int pad = (4 - (w * 3) % 4) % 4;
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStreamLfirst out = new DataOutputStreamLfirst(bos);

      try {
         if(BiffConstants.getVersion() == 8) {
            // The PNG goes straight to bos; out and the bitmap header are used only for BIFF5.
            ImageIO.write(bi, "png", bos);
            ImdataBiffElement pic = new ImdataBiffElement(bos.toByteArray());
            // Added at creation, so the picture's position k in this list fixes its shape id and
            // picture index.
            pictures.addElement(pic);
            return pic;
         }

         // BITMAPCOREHEADER, then the rows bottom up in blue, green, red
         out.writeInt(12);
         out.writeShort(w);
         out.writeShort(h);
         out.writeShort(1);
         out.writeShort(24);

         for(int y = h - 1; y >= 0; y--) {
            for(int x = 0; x < w; x++) {
               int rgb = bi.getRGB(x, y);
               // getRGB returns 0xAARRGGBB, so the low byte is blue, then green, then red.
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
    * An image object stays a picture whatever type is asked for; a chart's
    * picture is written after the other pictures.
    */
   public void setObjectType(int type) {
      // The requested type is kept only to order charts after the pictures.
      chart = type == CHART;
      super.setObjectType(PICTURE);
   }

   /**
    * Write the OBJ record, then IMDATA: format 9 (bitmap), environment 1
    * (Windows), the data length and the bitmap. In BIFF8 write the MSODRAWING
    * and OBJ records.
    */
   public byte[] toBinary() throws IOException {
      if(BiffConstants.getVersion() == 8) {
         return toBinary8();
      }

      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStreamLfirst out = new DataOutputStreamLfirst(bos);
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      DataOutputStreamLfirst dout = new DataOutputStreamLfirst(data);
      // The IMDATA header: format, environment, then the data length.
      dout.writeShort(9);
      dout.writeShort(1);
      dout.writeInt(bitmap.length);
      dout.write(bitmap);
      out.write(super.toBinary());
      // IMDATA content is split every 2080 bytes: 5000 bytes give 2080, 2080 and 840.
      writeContinued(out, 0x7F, data.toByteArray(), 2080);
      out.close();
      return bos.toByteArray();
   }

   /**
    * The MSODRAWING record of the shape, then the OBJ record: common data
    * (picture, id, locked and printed), clipboard format (unspecified),
    * picture flags, end. The first shape written (the first picture, or the
    * first chart if there is no picture) opens the drawing, the group that
    * holds the sheet's shapes. Shape k of the workbook's pictures has the id
    * 1025 + k and shows the picture k + 1 of the drawing group.
    */
   private byte[] toBinary8() throws IOException {
      int n = pictures.size();
      int k = pictures.indexOf(this);
      // A chart opens the drawing only when there is no picture, since charts are written after
      // the pictures and a picture opens it.
      boolean first = getIndex() == 0 && (!chart || !hasPicture());
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStreamLfirst out = new DataOutputStreamLfirst(bos);

      if(first) {
         // drawing 1 holding the shapes, and the group shape 1024
         header(out, 0xF, 0xF002, 72 + 72 * n);
         header(out, 0x10, 0xF008, 8);
         // The shape count (pictures plus the group), then the last shape id used.
         out.writeInt(n + 1);
         out.writeInt(1024 + n);
         header(out, 0xF, 0xF003, 48 + 72 * n);
         header(out, 0xF, 0xF004, 40);
         header(out, 1, 0xF009, 16);
         out.write(new byte[16]);
         header(out, 2, 0xF00A, 8);
         out.writeInt(1024);
         out.writeInt(5);
      }

      // a picture frame shape with an anchor, showing picture k + 1
      header(out, 0xF, 0xF004, 64);
      header(out, 0x4B2, 0xF00A, 8);
      out.writeInt(1025 + k);
      out.writeInt(0xA00);
      header(out, 0x13, 0xF00B, 6);
      // The picture property, holding a one-based index into the drawing group's entries.
      out.writeShort(0x4104);
      out.writeInt(k + 1);
      header(out, 0, 0xF010, 18);
      int[] v = getAnchor();
      // 18 is 2 flag bytes plus 16, so the anchor must hold 8 values.
      out.writeShort(0);

      for(int i = 0; i < v.length; i++) {
         out.writeShort(v[i]);
      }

      header(out, 0, 0xF011, 0);
      byte[] shape = bos.toByteArray();
      bos.reset();
      out.writeShort(0xEC);
      // The MSODRAWING length is 16 bits, so the shape data must stay below 65536 bytes.
      out.writeShort(shape.length);
      out.write(shape);
      // 38 = common data 22, clipboard format 6, picture flags 6 and end 4.
      out.writeShort(0x5D);
      out.writeShort(38);
      out.write(new byte[] {0x15, 0, 0x12, 0, PICTURE, 0});
      out.writeShort(k + 1);
      out.writeShort(0x6011);
      out.write(new byte[12]);
      out.write(new byte[] {7, 0, 2, 0, -1, -1, 8, 0, 2, 0, 0, 0, 0, 0, 0, 0});
      out.close();
      return bos.toByteArray();
   }

   /**
    * Get the workbook's MSODRAWINGGROUP record, continued by CONTINUE records
    * past 8224 bytes, holding every picture as PNG; empty if there is none.
    */
   static byte[] getDrawingGroup() throws IOException {
      int n = pictures.size();

      if(n == 0) {
         return new byte[0];
      }

      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStreamLfirst out = new DataOutputStreamLfirst(bos);
      int store = 0;

      for(int i = 0; i < n; i++) {
         // Each picture takes an entry header (8), entry fields (36), a blip header (8), the uid
         // and tag (17) and the PNG.
         store += 69 + ((ImdataBiffElement) pictures.elementAt(i)).bitmap.length;
      }

      // 40 = the id cluster record (32) plus the store container header (8).
      header(out, 0xF, 0xF000, 40 + store);
      // the id cluster of drawing 1: its shapes 1024 to 1024 + n
      header(out, 0, 0xF006, 24);
      // The next shape id, the cluster count plus one, shapes saved and drawings saved, then
      // drawing 1 with n + 2 ids used.
      out.writeInt(1025 + n);
      out.writeInt(2);
      out.writeInt(n + 1);
      out.writeInt(1);
      out.writeInt(1);
      out.writeInt(n + 2);
      // The instance holds the number of entries.
      header(out, 0xF | (n << 4), 0xF001, store);

      for(int i = 0; i < n; i++) {
         byte[] png = ((ImdataBiffElement) pictures.elementAt(i)).bitmap;
         byte[] uid;

         try {
            // The MD5 digest is the 16-byte id that ties an entry to its blip.
            uid = MessageDigest.getInstance("MD5").digest(png);
         }
         catch(Exception ex) {
            throw new IOException(ex);
         }

         // the picture's entry (PNG, used once), then the PNG blip
         header(out, 0x62, 0xF007, 61 + png.length);
         out.write(new byte[] {6, 6});
         out.write(uid);
         out.writeShort(0xFF);
         // The blip size, its 8-byte header included; the next field is the reference count 1.
         out.writeInt(25 + png.length);
         out.writeInt(1);
         out.write(new byte[8]);
         header(out, 0x6E00, 0xF01E, 17 + png.length);
         out.write(uid);
         out.writeByte(0xFF);
         out.write(png);
      }

      byte[] bytes = bos.toByteArray();
      bos.reset();
      // The 8224-byte limit: 20000 bytes give 8224, 8224 and 3552.
      writeContinued(out, 0xEB, bytes, 8224);
      out.close();
      return bos.toByteArray();
   }

   /**
    * Drop the pictures so the next export starts with none.
    */
   static void destroy() {
      // The list is static, so it keeps an export's pictures until this runs.
      pictures.removeAllElements();
   }

   private static boolean hasPicture() {
      for(int i = 0; i < pictures.size(); i++) {
         if(!((ImdataBiffElement) pictures.elementAt(i)).chart) {
            return true;
         }
      }

      return false;
   }

   /**
    * Write bytes as a record of a type, split into CONTINUE records where
    * they pass max bytes.
    */
   private static void writeContinued(DataOutputStreamLfirst out, int type,
                                      byte[] bytes, int max) throws IOException {
      // Empty bytes write no record; getDrawingGroup returns before calling this when there are no
      // pictures.
      for(int off = 0; off < bytes.length; off += max) {
         int len = Math.min(max, bytes.length - off);
         out.writeShort(off == 0 ? type : 0x3C);
         out.writeShort(len);
         out.write(bytes, off, len);
      }
   }

   /**
    * Write a drawing record's header: version and instance, type, length.
    */
   private static void header(DataOutputStreamLfirst out, int verInst, int type,
                              int len) throws IOException {
      // 0xF in the low four bits marks a container; the instance sits in the high twelve bits.
      out.writeShort(verInst);
      out.writeShort(type);
      out.writeInt(len);
   }

   private byte[] bitmap; // BIFF5 bitmap, or BIFF8 PNG
   private boolean chart;
   private static Vector pictures = new Vector();
}
