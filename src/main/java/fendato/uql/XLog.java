/*
 * Writes log messages and stack traces, configured lazily on the first one-argument print from
 * ReportEnv properties. Output can go to stderr, and also to a delegate if one is set, or else to
 * a file opened in append mode.
 */
package fendato.uql;

import fendato.report.ReportEnv;

import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * XLog implements application log.
 */
public class XLog {
   /**
    * Write string.
    */
   public static void print(String msg) {
      init();

      if(stderr) {
         System.err.println(msg);
      }

      // The delegate takes precedence over the file writer, while stderr output is independent of
      // both.
      if(delegate != null) {
         delegate.print(msg);
      }
      else if(writer != null) {
         writer.println(msg);
         writer.flush();
      }
   }

   /**
    * Write throwable.
    */
   public static void print(Throwable exc) {
      init();

      if(stderr) {
         exc.printStackTrace();
      }

      if(delegate != null) {
         delegate.print(exc);
      }
      else if(writer != null) {
         exc.printStackTrace(writer);
         writer.flush();
      }
   }

   /**
    * Write string and a long value; only passed to the delegate.
    */
   public static void print(String msg, long elapsed) {
      // Does not call init, so a delegate named by a property is not loaded until a one-argument
      // print has run.
      if(delegate != null) {
         delegate.print(msg, elapsed);
      }
   }

   /**
    * Set delegate.
    */
   public static void setDelegate(Delegate delegate) {
      XLog.delegate = delegate;
   }

   /**
    * Initialize if first use.
    */
   private static void init() {
      if(inited) {
         return;
      }

      // Set before the try block, so a failed setup is never retried, and fields after the failing
      // step keep their defaults.
      inited = true;

      try {
         String file = ReportEnv.getProperty("log.output.file", "uql.log");
         // Appends to the file, which defaults to uql.log in the working directory.
         writer = new PrintWriter(new FileOutputStream(file, true));
         stderr = ReportEnv.getProperty("log.output.stderr", "false")
            .equalsIgnoreCase("true");
         String cls = ReportEnv.getProperty("log.delegate.class");

         if(cls != null) {
            // Replaces any delegate passed earlier to setDelegate.
            delegate = (Delegate) Class.forName(cls).newInstance();
         }
      }
      catch(Exception ex) {
         ex.printStackTrace();
      }
   }

   static Delegate delegate = null;
   static boolean inited = false;
   static boolean stderr = false;
   static PrintWriter writer = null;

   public interface Delegate {
      /**
       * Write string.
       */
      void print(String msg);

      /**
       * Write throwable.
       */
      void print(Throwable exc);

      /**
       * Write string and a long value.
       */
      void print(String msg, long elapsed);
   }
}
