package fendato.report;

/**
  * This class represents a text base report element.
  */
public interface TextElement extends TabElement {
   /**
    * Get text to be rendered.
    */
   public String getText();

   /**
    * Set text to be rendered.
    */
   public void setText(String text);

   /**
    * Set a text parsing object.
    */
   public void setTextLens(TextLens lens);

   /**
    * Get a text parsing object.
    */
   public TextLens getTextLens();

   /**
    * Check if this is a justified element.
    */
   public boolean isJustify();

   /**
    * Set to be rendered in justified format.
    */
   public void setJustify(boolean justify);

   /**
    * Get how many pixels for the text to advance.
    */
   public int getTextAdvance();

   /**
    * Set how many pixels for the text to advance.
    */
   public void setTextAdvance(int textAdvance);

   /**
    * Return true if first letter should be controlled,
    * i.e. first letter of a paragraph never appear at the end of current
    * page.
    */
   public boolean isOrphanControl();

   /**
    * Set if first letter should be controlled,
    * i.e. first letter of a paragraph never appears at the end of current
    * page.
    * @param b true if controlled.
    */
   public void setOrphanControl(boolean b);

   /**
    * Get the arbitrary user data object.
    */
   public Object getData();

   /**
    * Set the user data data.
    */
   public void setData(Object data);

   /**
    * Get text ID.
    */
   public String getTextID();

   /**
    * Set text ID.
    */
   public void setTextID(String id);

   /**
    * Get hyperlinks associated with the element.
    */
   public Hyperlink getHyperlink();

   /**
    * Associate the hyperlinks with the element.
    */
   public void setHyperlink(fendato.report.Hyperlink link);
}
