package fendato.uql.schema;

/**
 * A value node holding a Character.
 */
public class CharacterValue extends XValueNode {
   /**
    * Create a value node.
    * @param name the node name.
    * @param value the value, or its string form.
    */
   public CharacterValue(String name, Object value) {
      super(name, value);
   }

   /**
    * Convert the string form of a value.
    */
   protected Object parse(String str) {
      // Only the first character is kept, so "yes" gives 'y'; empty text gives null.
      return str.length() == 0 ? null : Character.valueOf(str.charAt(0));
   }
}
