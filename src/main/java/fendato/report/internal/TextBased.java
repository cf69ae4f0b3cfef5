package fendato.report.internal;

import fendato.report.ReportElement;

/**
 * An element that holds a plain text, such as a text field or a text area.
 */
public interface TextBased extends ReportElement {
   /**
    * Get the text.
    */
   public String getText();

   /**
    * Set the text.
    */
   public void setText(String text);

   /**
    * Get the text ID the text is localised with.
    */
   public String getTextID();
}
