package fendato.uql.schema;

/**
 * A value node holding a Short.
 */
public class ShortValue extends XValueNode {
   /**
    * Create a value node.
    * @param name the node name.
    * @param value the value, or its string form.
    */
   public ShortValue(String name, Object value) {
      super(name, value);
   }

   /**
    * Convert the string form of a value.
    */
   protected Object parse(String str) {
      // Text that is not a number, or lies outside -32768 to 32767, throws NumberFormatException.
      return Short.valueOf(str.trim());
   }
}
