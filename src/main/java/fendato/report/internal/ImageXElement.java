package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.painter.ImagePainter;

import java.awt.Image;

/**
 * An image element. The image is read from its path, a file (relative to
 * the report's directory), a URL or a class path resource, when it is first
 * printed; an embedded image is kept in the report instead.
 */
public class ImageXElement extends PainterElementDef {
   /**
    * Create an image element that belongs to no report.
    */
   public ImageXElement() {
      // With no directory, relative file paths are taken from the working directory.
      loc = new ImageLocation(null);
   }

   /**
    * Create an image element of a report.
    */
   public ImageXElement(ReportSheet report) {
      super(report, null);
      // The report's directory is read only once, here.
      loc = new ImageLocation(report.getDirectory());
   }

   /**
    * Set the path of the image; the image is read from it when printed.
    */
   public void setPath(String path) {
      loc.setPath(path);
      // A new path gets a new MetaImage, so no image read from the old path is reused. Reading
      // waits until the image is measured or drawn.
      setPainter(new ImagePainter(new MetaImage(loc)));
   }

   /**
    * Set how the path is read: 0 a file path, 1 a URL, 2 a class path
    * resource.
    */
   public void setPathType(int type) {
      // The painter is not replaced here. The existing MetaImage shares this location, so the type
      // only counts if it is set before the image is first read.
      loc.setPathType(type);
   }

   /**
    * Get the path of the image, null if it came from none.
    */
   public String getPath() {
      return loc.getPath();
   }

   /**
    * Get how the path is read (see setPathType).
    */
   public int getPathType() {
      return loc.getPathType();
   }

   /**
    * Check if the image is kept in the report.
    */
   public boolean isEmbedded() {
      return loc.isEmbedded();
   }

   /**
    * Set if the image is kept in the report instead of read from its path.
    */
   public void setEmbedded(boolean embedded) {
      loc.setEmbedded(embedded);
   }

   /**
    * Set the image to show, such as the embedded one.
    */
   public void setImage(Image image) {
      // This replaces the painter set by setPath, but the path stays in the location.
      setPainter(new ImagePainter(image));
   }

   public String getType() {
      return "Image";
   }

   private ImageLocation loc;
}
