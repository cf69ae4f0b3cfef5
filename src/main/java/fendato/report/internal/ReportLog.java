package fendato.report.internal;

/**
 * Utility class to delegate printing of log messages.
 */
public class ReportLog {
   /**
    * Set the delegate for printing log messages.
    */
   public static void setDelegate(Delegate del) {
      delegate = del;
   }

   /**
    * Print message to the log.
    * @param msg message to print.
    */
   public static void print(String msg) {
      // With no delegate, messages go to standard error.
      if(delegate != null) {
         delegate.print(msg);
      }
      else {
         System.err.println(msg);
      }
   }

   /**
    * Print exception message to the log.
    * @param ex exception to print.
    */
   public static void print(Throwable ex) {
      // A null exception is ignored, whether or not a delegate is set.
      if(delegate != null && ex != null) {
         delegate.print(ex);
      }
      else if(ex != null) {
         ex.printStackTrace();
      }
   }

   /**
    * One delegate is shared by every caller; setting null restores the standard error output.
    */
   static Delegate delegate = null;

   /**
    * Delegate interface.
    */
   public static interface Delegate {
      /**
       * Print message.
       * @param msg message to print.
       */
      public void print(String msg);

      /**
       * Print exception message.
       * @param ex exception to print.
       */
      public void print(Throwable ex);
   }
}
