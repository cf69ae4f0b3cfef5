package fendato.report.internal;

import fendato.report.Common;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;

/**
 * Where an image of a report is found: a file path (relative paths are
 * taken from the report's directory), a URL, or a resource on the class
 * path.
 */
public class ImageLocation implements Serializable {
   /**
    * Create a location.
    * @param dir the directory of the report, used for relative file paths.
    */
   public ImageLocation(String dir) {
      // A null directory leaves relative file paths to resolve against the working directory.
      this.dir = dir;
   }

   /**
    * Set the path of the image.
    */
   public void setPath(String path) {
      this.path = path;
   }

   /**
    * Get the path of the image, null if it has none.
    */
   public String getPath() {
      return path;
   }

   /**
    * Set how the path is read: 0 a file path, 1 a URL, 2 a class path
    * resource.
    */
   public void setPathType(int type) {
      this.type = type;
   }

   /**
    * Get how the path is read: 0 a file path, 1 a URL, 2 a class path
    * resource.
    */
   public int getPathType() {
      return type;
   }

   /**
    * Set whether the image is kept in the report instead of being read
    * from its location.
    */
   public void setEmbedded(boolean embedded) {
      this.embedded = embedded;
   }

   /**
    * Check whether the image is kept in the report instead of being read
    * from its location.
    */
   public boolean isEmbedded() {
      return embedded;
   }

   /**
    * Read the image.
    * @return the image, or null if there is no path or none is found.
    * @exception IOException if the image cannot be read.
    */
   public Image getImage() throws IOException {
      // No path means no image, which is not treated as an error.
      if(path == null) {
         return null;
      }

      InputStream input;

      if(type == 1) {
         input = new URL(path).openStream();
      }
      else if(type == 2) {
         // The resource name is resolved through MetaImage's class, so a name without a leading
         // slash is relative to that class's package. A missing resource gives null.
         input = MetaImage.getImageLoader().getResourceAsStream(path);
      }
      else {
         File file = new File(path);

         if(!file.isAbsolute() && dir != null) {
            file = new File(dir, path);
         }

         // A missing file gives null rather than an exception, so the caller shows a blank image.
         input = file.exists() ? new java.io.FileInputStream(file) : null;
      }

      if(input == null) {
         return null;
      }

      // The stream is closed even when decoding fails.
      try {
         return Common.getImage(input);
      }
      finally {
         input.close();
      }
   }

   private String dir;
   private String path;
   private int type;
   private boolean embedded;
}
