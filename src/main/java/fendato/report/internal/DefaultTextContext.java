package fendato.report.internal;

/**
 * The attributes of a text element without the element, kept by a text
 * paintable written to a stream.
 */
public class DefaultTextContext extends DefaultContext implements TextContext {
   /**
    * Create a context with the default attributes.
    */
   public DefaultTextContext() {
   }
}
