package fendato.report.internal;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.io.IOException;

/**
 * An image that keeps its location. The image is read from the location
 * when it is first drawn or measured, so writers can refer to the image by
 * its location instead of copying it.
 */
public class MetaImage extends Image {
   /**
    * Create an image read from a location.
    */
   public MetaImage(ImageLocation loc) {
      this.loc = loc;
   }

   /**
    * Get the location the image is read from.
    */
   public ImageLocation getImageLocation() {
      return loc;
   }

   /**
    * Get the class whose loader reads image resources.
    */
   public static Class getImageLoader() {
      // Image resources are looked up through this class, relative to its package.
      return MetaImage.class;
   }

   /**
    * Get the width of the image.
    */
   public int getWidth(ImageObserver observer) {
      // Measuring the image reads it from its location if it has not been read yet.
      return getImage().getWidth(observer);
   }

   /**
    * Get the height of the image.
    */
   public int getHeight(ImageObserver observer) {
      return getImage().getHeight(observer);
   }

   /**
    * Get the pixel source of the image.
    */
   public ImageProducer getSource() {
      return getImage().getSource();
   }

   /**
    * Images read from a location cannot be drawn on.
    */
   public Graphics getGraphics() {
      // The image comes from a file, URL or resource, so it has nothing to draw on.
      throw new UnsupportedOperationException("MetaImage is read only");
   }

   /**
    * Get a property of the image.
    */
   public Object getProperty(String name, ImageObserver observer) {
      return getImage().getProperty(name, observer);
   }

   /**
    * Get the image read from the location, reading it on first use; an
    * image that cannot be read is a 1x1 blank image.
    */
   public Image getImage() {
      // The image is read at most once. Changes to the location after that are not seen.
      if(img == null) {
         try {
            img = loc.getImage();
         }
         catch(IOException ex) {
            // A failed read is logged rather than thrown, so the Image methods never raise
            // IOException.
            ReportLog.print(ex);
         }

         if(img == null) {
            // A missing or unreadable image becomes a 1x1 placeholder. Callers never get null, and
            // the read is not retried.
            img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
         }
      }

      return img;
   }

   private ImageLocation loc;
   private Image img;
}
