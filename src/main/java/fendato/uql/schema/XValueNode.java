package fendato.uql.schema;

import fendato.uql.XNode;
import fendato.util.Tool;

import java.util.Date;

/**
 * XValueNode is a leaf node holding a value of a primitive type. A string
 * set as the value is converted to the node's type, except a variable
 * reference $(name), which is kept as it is and binds the node to the
 * variable.
 */
public abstract class XValueNode extends XNode {
   /**
    * Create a value node.
    * @param name the node name.
    * @param value the value, or its string form.
    */
   protected XValueNode(String name, Object value) {
      // setValue runs here, so a subclass's parse override is called before that subclass's own
      // field initializers have run.
      super(name);
      setValue(value);
   }

   /**
    * Create a value node of the type matching a value's class.
    * @param value the value.
    * @param name the node name.
    */
   public static XValueNode createValueNode(Object value, String name) {
      // The tests run in this order. A java.sql.Timestamp or any other Date subclass becomes a
      // TimeInstantValue. Anything unmatched, null included, becomes a StringValue.
      if(value instanceof Boolean) {
         return new BooleanValue(name, value);
      }
      else if(value instanceof Character) {
         return new CharacterValue(name, value);
      }
      else if(value instanceof Byte) {
         return new ByteValue(name, value);
      }
      else if(value instanceof Short) {
         return new ShortValue(name, value);
      }
      else if(value instanceof Integer) {
         return new IntegerValue(name, value);
      }
      else if(value instanceof Long) {
         return new LongValue(name, value);
      }
      else if(value instanceof Float) {
         return new FloatValue(name, value);
      }
      else if(value instanceof Double) {
         return new DoubleValue(name, value);
      }
      else if(value instanceof Date) {
         return new TimeInstantValue(name, value);
      }

      return new StringValue(name, value);
   }

   /**
    * Get the name of the variable this node is bound to.
    * @return the variable name, or null if the value is not a variable
    * reference.
    */
   public String getVariable() {
      return variable;
   }

   /**
    * Set the value. A string is converted to the node's type unless it is
    * a variable reference.
    */
   public void setValue(Object value) {
      // Cleared first so that setting a plain value drops an earlier variable binding.
      variable = null;

      if(value instanceof String && Tool.isVariable((String) value)) {
         String str = (String) value;
         // Strips the "$(" and the ")", e.g. "$(id)" gives "id". The reference string itself stays
         // as the value, unparsed.
         variable = str.substring(2, str.length() - 1);
      }
      else if(value instanceof String) {
         value = parse((String) value);
      }

      super.setValue(value);
   }

   /**
    * Convert the string form of a value to the node's type.
    */
   protected Object parse(String str) {
      return str;
   }

   private String variable;
}
