/*
 * Static append-only log for migration messages. The first print call opens the log file, and
 * messages can also be echoed to stderr. Every print runs init, which does its work only once.
 */
package fendato.report.io.crystal;

import fendato.report.ReportEnv;
import fendato.report.internal.ReportLog;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;

public class MigratorLog {
   public static void print(String msg) {
      init();
      print(msg, stderr);
   }

   public static void print(String msg, boolean flag) {
      init();

      if(flag) {
         System.err.println(msg);
      }

      if(writer != null) {
         writer.println(msg);
         writer.flush();
      }
   }

   public static void print(Throwable e) {
      init();
      print(e, stderr);
   }

   public static void print(Throwable e, boolean flag) {
      init();

      if(flag) {
	 ReportLog.print(e);
      }

      if(writer != null) {
         e.printStackTrace(writer);
         writer.flush();
      }
   }

   private static void init() {
      if(!inited) {
         // This is set before the header prints below, which call init again; without it they
         // would recurse.
         inited = true;

         try {
            String file = (logFile != null && logFile.length() > 0) ?
               logFile :
               ReportEnv.getProperty("log.migrator.file", "migrator.log");

            // If opening fails, the Throwable is logged, writer stays null and the stderr setting
            // is never read, so later messages reach only stderr, and only when flag is true.
            writer = new PrintWriter(new FileOutputStream(file, true));
            // These header lines use stderr before it is computed below.
            print("");
            print("===============LogTime: " + new Date() +
                  "===============");
	    print("NOTE!!! Due to Crystal's bug, all bold information in the fonts can't be read out.");

	    if(stderrSetting != null && stderrSetting.length() > 0) {
	       // Any non-empty value other than "true", in any case, turns the echo off.
	       stderr = stderrSetting.equalsIgnoreCase("true");
	    }
	    else {
	       stderr = ReportEnv.getProperty("log.output.stderr", "false").
		  equalsIgnoreCase("true");
	    }
         }
         catch(Throwable e) {
            ReportLog.print(e);
         }
      }
   }

   /**
    * Set the log file.
    * This should be called at the beginning before any print call.
    */
   public static void setLogFile(String logFile) {
      MigratorLog.logFile = logFile;
   }

   /**
    * Set whether to print to stderr.
    * This should be called at the beginning before any print call.
    */
   public static void setStderr(String stderr) {
      MigratorLog.stderrSetting = stderr;
   }

   static String logFile = null;
   static String stderrSetting = null;
   static boolean inited = false;
   static boolean stderr = false;
   static PrintWriter writer = null;
}
