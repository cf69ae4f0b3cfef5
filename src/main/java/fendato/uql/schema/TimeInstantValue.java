package fendato.uql.schema;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A value node holding a Date. Its string form is the XML Schema time
 * instant, e.g. 2001-02-03T14:05:00.
 */
public class TimeInstantValue extends XValueNode {
   /**
    * Create a value node.
    * @param name the node name.
    * @param value the value, or its string form.
    */
   public TimeInstantValue(String name, Object value) {
      super(name, value);
   }

   /**
    * Convert the string form of a value: a time instant, or a plain date or
    * time as the date and time types hold.
    * @throws IllegalArgumentException if the string is none of them.
    */
   protected Object parse(String str) {
      String[] formats = {FORMAT, "yyyy-MM-dd", "HH:mm:ss"};

      for(int i = 0; i < formats.length; i++) {
         try {
            return new SimpleDateFormat(formats[i]).parse(str.trim());
         }
         catch(ParseException ex) {
            // try the next form
         }
      }

      throw new IllegalArgumentException("Not a time instant: " + str);
   }

   /**
    * Get the value as it is written in XML.
    */
   protected String getValueString() {
      Object val = getValue();

      return val instanceof Date ? new SimpleDateFormat(FORMAT).format(val) :
         val.toString();
   }

   private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
}
