package fendato.uql.schema;

/**
 * A value node holding a Long.
 */
public class LongValue extends XValueNode {
   /**
    * Create a value node.
    * @param name the node name.
    * @param value the value, or its string form.
    */
   public LongValue(String name, Object value) {
      super(name, value);
   }

   /**
    * Convert the string form of a value.
    */
   protected Object parse(String str) {
      // Text that is not a number, or lies outside the long range, throws NumberFormatException.
      return Long.valueOf(str.trim());
   }
}
