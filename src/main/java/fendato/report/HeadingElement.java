package fendato.report;

/**
 * A numbered heading.
 */
public interface HeadingElement extends ReportElement {
   /**
    * Get the heading level, 0 for the top level.
    */
   public int getLevel();

   /**
    * Check if the element is shown.
    */
   public boolean isVisible();
}
