package fendato.report.internal;

import java.awt.Image;
import java.awt.image.PixelGrabber;

/**
 * The pixels of an image, grabbed as ARGB values row by row.
 */
public class PixelConsumer {
   /**
    * Grab the pixels of an image, waiting until it is loaded.
    */
   public PixelConsumer(Image image) throws InterruptedException {
      // Width and height -1 grab the whole image; true converts to the default ARGB model, so the
      // pixels are an int[].
      PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);

      grabber.grabPixels();
      width = grabber.getWidth();
      height = grabber.getHeight();
      pixels = (int[]) grabber.getPixels();
   }

   int width;
   int height;
   int[] pixels;
}
