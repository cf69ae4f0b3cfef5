package fendato.report.painter;

/**
 * A painter that has an HTML form of its own. HTML output writes that
 * instead of an image of the painting.
 */
public interface HTMLSource {
   /**
    * Get the HTML of the painter.
    */
   public String getHTML();
}
