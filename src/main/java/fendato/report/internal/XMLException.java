package fendato.report.internal;

/**
 * Thrown when an XML representation cannot be read.
 */
public class XMLException extends Exception {
   /**
    * Create an exception.
    * @param msg the message.
    */
   public XMLException(String msg) {
      // Only a message is kept; no cause is chained.
      super(msg);
   }
}
