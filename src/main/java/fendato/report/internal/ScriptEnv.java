package fendato.report.internal;

import fendato.report.ReportElement;
import fendato.report.ReportSheet;

/**
 * A script environment runs the scripts of a report: element scripts and
 * the report's onInit and onLoad scripts. JavaScriptEnv is the JavaScript
 * environment.
 */
public abstract class ScriptEnv {
   /**
    * Set the report whose elements the scripts can reach.
    */
   public abstract void setReport(ReportSheet report);

   /**
    * Reset the environment so that it sees the report as it is now.
    */
   public abstract void reset();

   /**
    * Compile a script and return the compiled script.
    */
   public abstract Object compile(String script) throws Exception;

   /**
    * Execute a compiled script in the scope of an element, or in the scope
    * of the report if the element is null.
    */
   public abstract Object exec(ReportElement elem, Object script,
                               Object scope) throws Exception;

   /**
    * Set a variable in the environment.
    */
   public abstract void put(String name, Object val);
}
