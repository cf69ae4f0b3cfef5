package fendato.report;

/**
 * Interface for space elements.
 */
public interface SpaceElement extends ReportElement {
   /**
    * Get the space.
    */
   public int getSpace();
   
   /**
    * Sets the new space.
    */
   public void setSpace(int space);
}
