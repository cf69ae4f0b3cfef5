package fendato.uql.schema;

/**
 * A value node holding a Byte.
 */
public class ByteValue extends XValueNode {
   /**
    * Create a value node.
    * @param name the node name.
    * @param value the value, or its string form.
    */
   public ByteValue(String name, Object value) {
      super(name, value);
   }

   /**
    * Convert the string form of a value.
    */
   protected Object parse(String str) {
      // Text that is not a number, or lies outside -128 to 127, throws NumberFormatException.
      return Byte.valueOf(str.trim());
   }
}
