package fendato.report.io;

import fendato.report.ReportSheet;

import java.io.IOException;

/**
 * A Formatter writes a report sheet to its output in one format.
 */
public interface Formatter {
   /**
    * Write the report to the formatter's output.
    */
   public void write(ReportSheet report) throws IOException;
}
