/*
 * Paints an image button from a resource path. It loads the image lazily and caches it until the
 * path changes. When no path is set, it draws a grey raised box in its place. Custom serialization
 * writes the image pixels and size after the default fields, because the cached image is
 * transient.
 */
package fendato.report.internal;

import fendato.report.Common;
import fendato.report.ReportElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ImageButtonPainter extends FieldPainter {
   public ImageButtonPainter(ReportElement elem) {
      super(elem);
   }

   public Object getValue() {
      return getResource();
   }

   public String getResource() {
      return resource;
   }

   public void setResource(String path) {
      resource = path;
      // Dropping the cached image makes the next getIcon load the new path.
      icon = null;
   }

   public void paint(Graphics g, int x, int y, int w, int h) {
      Image icon = getIcon();

      if(icon != null) {
         // The image is centred, e.g. w=100 with a 40-pixel-wide image gives dx = x + 30.
         int dx = x + (w - icon.getWidth(null)) / 2;
         int dy = y + (h - icon.getHeight(null)) / 2;
         g.drawImage(icon, dx, dy, null);
      }
      else {
         g.drawString("Submit", x, (int) (y + h * 0.7));
      }
   }

   public Dimension getPreferredSize() {
      Image icon = getIcon();

      // Without an image, the default size is 40 by 20.
      return (icon == null) ? new Dimension(40, 20) :
         new Dimension(icon.getWidth(null), icon.getHeight(null));
   }

   public Image getIcon() {
      if(icon == null) {
         if(resource != null && resource.length() > 0) {
            InputStream input =
               MetaImage.getImageLoader().getResourceAsStream(resource);

            // A leading slash is stripped for a second try, since the loader may not accept
            // absolute names.
            if(input == null && resource.startsWith("/")) {
               input = MetaImage.getImageLoader().getResourceAsStream(
                  resource.substring(1));
            }

            if(input != null) {
               icon = Common.getImage(input);
            }
            else {
               icon = Common.getImage(this, resource);
            }

            waitImage(icon);
         }
         else {
            icon = Common.createImage(40, 18);
            Graphics g = icon.getGraphics();
            g.setColor(Color.lightGray);
            g.fillRect(0, 0, 40, 18);
            g.draw3DRect(0, 0, 39, 17, true);
         }
      }

      return icon;
   }

   public void setIcon(Image icon) {
      this.icon = icon;
   }

   private void readObject(ObjectInputStream stream)
      throws ClassNotFoundException, IOException
   {
      stream.defaultReadObject();

      // The order must match writeObject: bytes, width, height. Java evaluates the two readInt
      // arguments left to right, so width comes first.
      byte[] bytes = (byte[]) stream.readObject();

      if(bytes != null) {
         icon = Encoder.decodeImage(stream.readInt(), stream.readInt(), bytes);
      }
   }

   private void writeObject(ObjectOutputStream stream) throws IOException {
      stream.defaultWriteObject();

      if(resource != null) {
         // This loads the image, so it can be encoded even if it was never painted.
         getIcon();
      }

      byte[] bytes = icon != null ? Encoder.encodeImage(icon) : null;
      stream.writeObject(bytes);

      if(bytes != null) {
         stream.writeInt(icon.getWidth(null));
         stream.writeInt(icon.getHeight(null));
      }
   }

   private transient Image icon = null;
   private String resource;
}
