package fendato.report.io.excel;

/**
 * A record that is one of a numbered series, such as a font or a colour.
 */
public abstract class SeriesBiffElement extends AbstractBiffElement {
   /**
    * Create a record of the given type and content length.
    */
   public SeriesBiffElement(int type, int length) {
      super(type, length);
   }

   /**
    * Get the index of this record in its series.
    */
   public int getIndex() {
      return index;
   }

   /**
    * Set the index of this record in its series.
    */
   public void setIndex(int index) {
      // The holder of the series sets this; it is not checked for range or for duplicates.
      this.index = index;
   }

   /**
    * Set the record type.
    */
   public void setType(int type) {
      // Lets a record change the type it was constructed with after creation.
      this.type = type;
   }

   /**
    * Stays 0 until setIndex is called.
    */
   private int index;
}
