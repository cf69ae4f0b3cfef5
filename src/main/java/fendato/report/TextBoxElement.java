package fendato.report;

import java.awt.Font;
import java.awt.Insets;

/**
 * A text in a box.
 */
public interface TextBoxElement extends ReportElement {
   /**
    * Get the text.
    */
   public String getText();

   /**
    * Check if the lines are justified.
    */
   public boolean isJustify();

   /**
    * Set the font.
    */
   public void setFont(Font font);

   /**
    * Set the space around the box.
    */
   public void setMargin(Insets margin);

   /**
    * Set the space between the box border and the text.
    */
   public void setPadding(Insets padding);
}
