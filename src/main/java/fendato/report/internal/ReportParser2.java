package fendato.report.internal;

import java.io.BufferedInputStream;

/**
 * ReportParser2 reads a report (a template holding its data) of the older
 * format, which Builder tries when a file is not well-formed XML.
 */
public class ReportParser2 extends TemplateParser2 {
   /**
    * Create a parser of a stream. The stream is read by read().
    */
   public ReportParser2(BufferedInputStream input) {
      super(input);
   }

   /**
    * Get the kind of helpers the file is read with: 2 for a report.
    */
   protected int getHelperType() {
      // The only change from TemplateParser2: the kind of helpers the file is read with.
      return 2;
   }
}
