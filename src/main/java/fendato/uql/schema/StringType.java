package fendato.uql.schema;

/**
 * The primitive type of string values.
 */
public class StringType extends XTypeNode {
   /**
    * Create a string type named string.
    */
   public StringType() {
      // The element takes the same name as its type, string.
      this("string");
   }

   /**
    * Create a string type.
    * @param name the name of the element the type describes.
    */
   public StringType(String name) {
      super(name, "string");
   }
}
