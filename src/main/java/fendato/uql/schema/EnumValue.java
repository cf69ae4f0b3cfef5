package fendato.uql.schema;

/**
 * A value node holding the name of a constant (a public static field) of a class.
 */
public class EnumValue extends XValueNode {
   /**
    * Create a value node.
    * @param name the node name.
    * @param value the value, or its string form.
    */
   public EnumValue(String name, Object value) {
      // It defines no parse of its own, so values convert as XValueNode handles them.
      super(name, value);
   }
}
