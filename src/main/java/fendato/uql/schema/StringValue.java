package fendato.uql.schema;

/**
 * A value node holding a string.
 */
public class StringValue extends XValueNode {
   /**
    * Create a value node.
    * @param name the node name.
    * @param value the value, or its string form.
    */
   public StringValue(String name, Object value) {
      // It defines no parse of its own, so values convert as XValueNode handles them.
      super(name, value);
   }
}
