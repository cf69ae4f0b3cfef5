package fendato.report.filter;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * DateComparer orders dates by time. A string value is read as a date in
 * the comparer's format; values that are not dates compare as the
 * DefaultComparer orders them.
 */
public class DateComparer extends DefaultComparer {
   /**
    * Create a comparer.
    * @param fmt the format of the dates given as strings.
    */
   public DateComparer(DateFormat fmt) {
      this.fmt = fmt;
   }

   /**
    * Compare two values.
    */
   public int compare(Object v1, Object v2) {
      Date d1 = toDate(v1);
      Date d2 = toDate(v2);

      // Both values must read as dates. A date against an unreadable string falls back to
      // DefaultComparer, which orders them by their string forms.
      if(d1 != null && d2 != null) {
         return d1.compareTo(d2);
      }

      return super.compare(v1, v2);
   }

   private Date toDate(Object val) {
      if(val instanceof Date) {
         return (Date) val;
      }

      try {
         // DateFormat.parse reads from the start of the string and may ignore trailing text. Null
         // and other types are not dates.
         return val instanceof String ? fmt.parse((String) val) : null;
      }
      catch(ParseException ex) {
         // A string the format cannot read is compared as a plain value.
         return null;
      }
   }

   private DateFormat fmt;
}
