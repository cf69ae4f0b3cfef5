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
    * Set the heading level.
    */
   public void setLevel(int level);

   /**
    * Check if the heading number is shown before the text.
    */
   public boolean isShowNumber();

   /**
    * Set whether the heading number is shown before the text.
    */
   public void setShowNumber(boolean numbering);

   /**
    * Check if the element is shown.
    */
   public boolean isVisible();
}
