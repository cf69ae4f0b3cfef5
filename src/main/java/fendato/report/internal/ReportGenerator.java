package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.Size;
import fendato.report.StyleConstants;
import fendato.report.StylePage;

import java.awt.Dimension;
import java.util.Enumeration;

/**
 * Report generation utility class.
 */
public class ReportGenerator {
   /**
    * Generate a report.
    *
    * @param report the specified report sheet.
    * @return the enumeration of pages.
    */
   public static Enumeration generate(ReportSheet report) {
	  int pgorient = PaperSize.getOrientation(
         report.getProperty("Orientation"));
      Size pgsize = PaperSize.getSize(report.getProperty("PageSize"));
      // The Letter default is used when the PageSize property gives no known size.
      pgsize = pgsize == null ? StyleConstants.PAPER_LETTER : pgsize;

	  // orientation 0 is landscape
	  if(pgorient == 0) {
		 // rotate a copy: the size may be the shared Letter constant
		 pgsize = new Size(pgsize.height, pgsize.width);
	  }

      // Inches become points at 72 per inch; for example, 8.5 x 11 gives 612 x 792.
      Dimension pg = new Dimension(
	     (int) (pgsize.width * 72), (int) (pgsize.height * 72));
      return new Pages(report, pg);
   }

   /**
    * Generate a report.
    *
    * @param report the specified report sheet.
    * @param pgsize the size in points.
    * @return the enumeration of pages.
    */
   public static Enumeration generate(ReportSheet report, Dimension pgsize) {
      return new Pages(report, pgsize);
   }

   /**
    * Enumeration of the generated pages.
    */
   static class Pages implements Enumeration {
	  public Pages(ReportSheet report, Dimension pgsize) {
		 this.report = report;
		 this.pgsize = pgsize;
		 // 0 is landscape, 1 is portrait
		 this.pgorient = (pgsize.width > pgsize.height) ? 0 : 1;
         // The sheet is reset so that printing always starts from the first page.
         report.reset();
	  }

      public boolean hasMoreElements() {
		 return more;
      }

      public Object nextElement() {
         if(!more) {
            return null;
         }

         Integer orient = report.getNextOrientation();

		 // When the next page asks for another orientation, width and height are swapped for that
		 // page and every later one.
		 if(orient != null && orient.intValue() != pgorient) {
			pgsize = new Dimension(pgsize.height, pgsize.width);
			pgorient = orient.intValue();
		 }

		 StylePage page = new StylePage(pgsize);
         // printNext fills the page and reports whether pages remain; after false, nextElement
         // returns null.
         more = report.printNext(page);
		 return page;
      }

	  ReportSheet report;
	  Dimension pgsize;
      int pgorient = 1;
      boolean more = true;
   }
}
