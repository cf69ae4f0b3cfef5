package fendato.report.io;

import fendato.report.Common;
import fendato.report.ReportSheet;
import fendato.report.StylePage;
import fendato.report.internal.HTMLWriter;
import fendato.report.internal.MetaImage;
import fendato.report.internal.ReportGenerator;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

/**
 * HTMLGenerator writes a report as an HTML document, one table a page,
 * with the page styles in CSS. The images of the pages are written as PNG
 * files into a data folder, or as entries of a zip stream when the data
 * output is a ZipOutputStream (the HTML bundle).
 */
public class HTMLGenerator {
   /**
    * Create a generator writing the HTML to the output stream.
    */
   public HTMLGenerator(OutputStream output) {
      setOutput(output);
   }

   /**
    * Set the stream the HTML is written to.
    */
   public void setOutput(OutputStream output) {
      this.output = output;
   }

   /**
    * Get the stream the HTML is written to.
    */
   public Object getOutput() {
      return output;
   }

   /**
    * Set where the images go: a folder (File or path String), or a
    * ZipOutputStream that receives them as entries.
    */
   public void setDataOutput(Object data) {
      // A path string becomes a File. Any data output that is neither a zip stream nor a File
      // makes save write to the current folder.
      this.data = (data instanceof String) ? new File((String) data) : data;
   }

   /**
    * Generate the report as HTML.
    * @param report the report to generate.
    */
   public void generate(ReportSheet report) throws IOException {
      // The writer is flushed but not closed, so the caller's stream stays open.
      PrintWriter writer = new PrintWriter(new OutputStreamWriter(output,
                                                                  "UTF-8"));
      writer.println("<HTML><HEAD>");
      writer.println("<META http-equiv=\"Content-Type\" " +
                     "content=\"text/html; charset=UTF-8\">");
      writer.println("</HEAD><BODY>");

      int pn = 0;

      // all pages are laid out before any is written, so that {N} is filled in
      for(Enumeration pages = Collections.enumeration(
             Collections.list(ReportGenerator.generate(report)));
          pages.hasMoreElements(); pn++)
      {
         PageWriter page =
            new PageWriter((StylePage) pages.nextElement(), pn);

         // The break goes between pages, never before the first.
         if(pn > 0) {
            writer.println("<DIV style=\"page-break-before: always\"></DIV>");
         }

         page.layoutPage();
         // Each page gets its own STYLE block, written right before it.
         writer.println("<STYLE type=\"text/css\">");
         page.writeStyles(writer);
         writer.println("</STYLE>");
         page.writePage(writer);
      }

      writer.println("</BODY></HTML>");
      writer.flush();

      // PrintWriter hides write errors; checkError is where they show.
      if(writer.checkError()) {
         throw new IOException("HTML output failed");
      }
   }

   /**
    * Save data under the name in the data folder or the zip stream.
    * @return the URI of the data relative to the HTML.
    */
   private String save(String name, byte[] buf) throws IOException {
      if(data instanceof ZipOutputStream) {
         ZipOutputStream zip = (ZipOutputStream) data;
         // The entry name is also the returned URI, relative to the zip root. A second entry with
         // the same name makes putNextEntry throw a ZipException.
         zip.putNextEntry(new ZipEntry(name));
         zip.write(buf);
         zip.closeEntry();
         return name;
      }

      // mkdirs is not checked. A file of the same name in the folder is overwritten.
      File dir = (data instanceof File) ? (File) data : new File(".");
      dir.mkdirs();
      FileOutputStream out = new FileOutputStream(new File(dir, name));
      out.write(buf);
      out.close();
      // Only the name is returned; getURI adds the folder.
      return name;
   }

   /**
    * Get the URI of a saved data entry.
    */
   private String getURI(String name) {
      if(data instanceof File) {
         // Separators become '/' so that the path works as a URI on any platform.
         return new File((File) data, name).getPath().replace(
            File.separatorChar, '/');
      }

      return name;
   }

   /**
    * Writes one page through the HTML writer, saving its images with the
    * generator.
    */
   class PageWriter extends HTMLWriter {
      PageWriter(StylePage page, int pn) {
         super(page, pn);
      }

      // layoutPage and writeStyles are overridden only so the generator,
      // in another package, can call them
      protected void layoutPage() {
         super.layoutPage();
      }

      protected void writeStyles(PrintWriter writer) {
         super.writeStyles(writer);
      }

      /**
       * Save the image as a PNG and return its name.
       */
      protected String writeImage(Image image) {
         // The image is loaded first so that getWidth and getHeight are known, not -1.
         // TYPE_INT_RGB has no alpha, and the new image starts black, so transparent areas come
         // out black.
         Common.waitForImage(image);
         BufferedImage img = new BufferedImage(image.getWidth(null),
            image.getHeight(null), BufferedImage.TYPE_INT_RGB);
         img.getGraphics().drawImage(image, 0, 0, null);

         try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            ImageIO.write(img, "png", buf);
            // imgcnt belongs to the generator, so image names stay unique across pages:
            // image1.png, image2.png and so on.
            return save("image" + (++imgcnt) + ".png", buf.toByteArray());
         }
         catch(IOException ex) {
            throw new RuntimeException(ex);
         }
      }

      /**
       * Copy a classpath resource to the data output and return its URI.
       * A resource not on the classpath is taken as a URI; no resource gives
       * an empty URI.
       */
      protected String getResourceURI(String resource) {
         if(resource == null) {
            return "";
         }

         InputStream input =
            MetaImage.getImageLoader().getResourceAsStream(resource);

         if(input == null) {
            // A resource that is not on the classpath is passed through unchanged as a URI.
            return resource;
         }

         try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            input.transferTo(buf);
            input.close();
            // Only the last part of the path names the copy. Two resources with the same file name
            // in different folders therefore share one name in the data output.
            String name = resource.substring(resource.lastIndexOf('/') + 1);
            return getURI(save(name, buf.toByteArray()));
         }
         catch(IOException ex) {
            throw new RuntimeException(ex);
         }
      }

      protected String getImageURI(String imgname) {
         return getURI(imgname);
      }
   }

   private OutputStream output;
   private Object data;
   private int imgcnt = 0;
}
