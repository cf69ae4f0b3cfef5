package fendato.report;

import java.awt.Font;

/**
 * An element that moves the print head to the next tab stop; text
 * elements are tab elements too.
 */
public interface TabElement extends ReportElement {
   /**
    * Set the font.
    */
   public void setFont(Font font);
}
