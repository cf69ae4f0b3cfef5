package fendato.report;

import java.awt.Font;

/**
 * The attributes a composite lens sets for the elements it gives next:
 * the composite element applies them to the elements it builds.
 */
public interface Context {
   /**
    * Set the alignment of the next elements.
    */
   public void setAlignment(int align);

   /**
    * Set the indent of the next elements, in inches.
    */
   public void setIndent(double indent);

   /**
    * Set the font of the next elements.
    */
   public void setFont(Font font);

   /**
    * Set the tab stops of the next tabs, in inches.
    */
   public void setTabStops(double[] stops);
}
