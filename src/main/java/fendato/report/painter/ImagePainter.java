package fendato.report.painter;

import fendato.report.Common;
import fendato.report.Painter;
import fendato.report.internal.ImageWrapper;
import fendato.report.internal.MetaImage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.Serializable;

/**
 * Paints an image scaled to the painted area.
 */
public class ImagePainter implements Painter, Serializable {
   /**
    * Create a painter of an image.
    */
   public ImagePainter(Image img) {
      this.img = new ImageWrapper(img);
   }

   /**
    * Get the image.
    */
   public Image getImage() {
      return (Image) img.unwrap();
   }

   /**
    * Set the color shown under the transparent pixels of the image, null
    * for none.
    */
   public void setBackground(Color bg) {
      this.bg = bg;
   }

   /**
    * Get the size of the image.
    */
   public Dimension getPreferredSize() {
      Image image = getImage();
      // The size is read only after the image loads; before that getWidth and getHeight return -1.
      Common.waitForImage(image);
      return new Dimension(image.getWidth(null), image.getHeight(null));
   }

   /**
    * The image is drawn at the size it is given.
    */
   public boolean isScalable() {
      return true;
   }

   /**
    * Draw the image scaled to the area.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
      Image image = getImage();
      // Graphics draw only the images they know: draw the image a location gave
      image = (image instanceof MetaImage) ? ((MetaImage) image).getImage() : image;
      // bg fills the transparent pixels; with a null observer nothing is notified as the image
      // loads further, so the image must be loaded by now.
      g.drawImage(image, x, y, w, h, bg, null);
   }

   private ImageWrapper img;
   private Color bg;
}
