package fendato.report.internal;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Holds an image so that it can be serialized: the image is written as its
 * size and its compressed pixels.
 */
public class ImageWrapper implements Serializable {
   /**
    * Wrap an image.
    */
   public ImageWrapper(Image img) {
      this.img = img;
   }

   /**
    * Get the wrapped image.
    */
   public Object unwrap() {
      return img;
   }

   /**
    * The width and height are written before the pixel data, and readObject reads them back in the
    * same order.
    */
   private void writeObject(ObjectOutputStream out) throws IOException {
      byte[] data = Encoder.deflate(Encoder.encodeImage(img));
      out.writeInt(img.getWidth(null));
      out.writeInt(img.getHeight(null));
      out.writeObject(data);
   }

   private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException
   {
      int w = in.readInt();
      int h = in.readInt();
      img = Encoder.decodeImage(w, h, Encoder.inflate((byte[]) in.readObject()));
   }

   /**
    * This is transient because the custom writeObject and readObject carry the image.
    */
   private transient Image img;
}
