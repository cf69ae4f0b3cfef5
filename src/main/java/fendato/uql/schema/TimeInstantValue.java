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
    * Convert the string form of a value.
    * @throws IllegalArgumentException if the string is not a time instant.
    */
   protected Object parse(String str) {
      try {
         // A new SimpleDateFormat is made on each call because the class is not thread safe.
         // Parsing is lenient by default, so a day out of range rolls over.
         return new SimpleDateFormat(FORMAT).parse(str.trim());
      }
      catch(ParseException ex) {
         throw new IllegalArgumentException("Not a time instant: " + str);
      }
   }

   /**
    * Get the value as it is written in XML.
    */
   protected String getValueString() {
      Object val = getValue();

      // A Date is written in FORMAT; any other value is written with its toString.
      return val instanceof Date ? new SimpleDateFormat(FORMAT).format(val) :
         val.toString();
   }

   /**
    * The format has no time zone or fraction, so the default time zone applies.
    */
   private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
}
