package fendato.report.design;

import fendato.report.ReportEnv;

/**
 * The settings of the designer. The designer reads the report
 * environment's properties, so a licence key set there is seen here.
 */
public class DesignEnv {
   /**
    * Get a designer property.
    * @param name the property name.
    * @param def the value if the property is not set.
    * @return the property value.
    */
   public static String getProperty(String name, String def) {
      // There is no separate store, so a key set through ReportEnv.setProperty is returned here at
      // once.
      return ReportEnv.getProperty(name, def);
   }
}
