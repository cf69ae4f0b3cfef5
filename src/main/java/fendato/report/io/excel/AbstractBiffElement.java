package fendato.report.io.excel;

/**
 * A BIFF record with a record type and a content length.
 */
public abstract class AbstractBiffElement implements BiffElement {
   /**
    * Create a record of the given type and content length in bytes.
    */
   public AbstractBiffElement(int type, int length) {
      this.type = type;
      this.length = length;
   }

   /**
    * Get the record type.
    */
   public int getType() {
      return type;
   }

   /**
    * Get the content length, the record header not included.
    */
   public int getLength() {
      return length;
   }

   /**
    * Set the content length.
    */
   public void setLength(int length) {
      this.length = length;
   }

   /**
    * Get the length of the written record: the 4-byte header and the content.
    */
   public int getBinaryLength() {
      // The header is a 2-byte type and a 2-byte length, so 14 content bytes give 18.
      return getLength() + 4;
   }

   protected int type;
   /**
    * Not final because some subclasses only know the content size after construction and set it
    * then.
    */
   private int length;
}
