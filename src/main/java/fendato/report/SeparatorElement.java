package fendato.report;

/**
 * Interface for separator elements.
 */
public interface SeparatorElement extends ReportElement {
   /**
    * Get style.
    */
   public int getStyle();

   /**
    * Sets the style of separator.
    */
   public void setStyle(int style);

   /**
    * Get separator advance.
    */
   public int getSeparatorAdvance();

   /**
    * Set separator advance.
    */
   public void setSeparatorAdvance(int advance);
}
