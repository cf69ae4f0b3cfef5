package fendato.report.filter;

/**
 * A highlight of the text of a text element.
 */
public class TextHighlight extends Highlight {
   /**
    * Create a text highlight.
    */
   public TextHighlight() {
      // Highlight.writeXML writes this as type="text".
      super("text");
   }
}
