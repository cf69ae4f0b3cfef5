package fendato.report.io;

import fendato.report.ReportSheet;

import java.io.IOException;

/**
 * A Parser reads a report sheet from its input.
 */
public interface Parser {
   /**
    * Read the report.
    * @param dir the directory that relative resources of the report
    * (images, subreports) are resolved against.
    */
   public ReportSheet read(String dir) throws IOException;
}
