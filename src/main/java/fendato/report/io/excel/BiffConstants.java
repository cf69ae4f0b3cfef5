package fendato.report.io.excel;

import fendato.report.ReportEnv;

/**
 * Settings of the Excel output.
 */
public class BiffConstants {
   /**
    * Get the BIFF version written: 5 (Excel 5) when the property
    * excel.version is 5, else 8 (Excel 97).
    */
   public static int getVersion() {
      // Read on every call, so a change of the property applies to later calls; an unset property
      // gives 8.
      return "5".equals(ReportEnv.getProperty("excel.version")) ? 5 : 8;
   }
}
