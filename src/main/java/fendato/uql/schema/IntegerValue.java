package fendato.uql.schema;

/**
 * A value node holding an Integer.
 */
public class IntegerValue extends XValueNode {
   /**
    * Create a value node.
    * @param name the node name.
    * @param value the value, or its string form.
    */
   public IntegerValue(String name, Object value) {
      super(name, value);
   }

   /**
    * Convert the string form of a value.
    */
   protected Object parse(String str) {
      // Text that is not a number, or lies outside the int range, throws NumberFormatException.
      return Integer.valueOf(str.trim());
   }
}
