package fendato.util.internal;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * NumField is a text field that accepts only numbers.
 */
public class NumField extends JTextField {
   /**
    * Create a number field.
    * @param cols the number of columns.
    * @param integer true to accept integers only, false to accept decimal
    * numbers too.
    */
   public NumField(int cols, final boolean integer) {
      super(cols);

      setDocument(new PlainDocument() {
         public void insertString(int offs, String str, AttributeSet a)
            throws BadLocationException
         {
            // Only the characters are checked, not their order, so "1-2" or "1..2" can be typed.
            String chars = integer ? "-0123456789" : "-.0123456789";

            // A null string passes to the document unchanged.
            for(int i = 0; str != null && i < str.length(); i++) {
               if(chars.indexOf(str.charAt(i)) < 0) {
                  // One bad character silently rejects the whole insert, a paste included.
                  return;
               }
            }

            super.insertString(offs, str, a);
         }
      });
   }

   /**
    * Set the number shown in the field.
    */
   public void setValue(Object value) {
      setText(value == null ? "" : value.toString());
   }

   /**
    * Get the value in the field as an integer.
    * @return the value, or 0 if the field holds no number.
    */
   public int intValue() {
      try {
         // Parsed as a double and cast, so "12.7" gives 12. Empty or malformed text throws and
         // gives 0.
         return (int) Double.parseDouble(getText());
      }
      catch(NumberFormatException ex) {
         return 0;
      }
   }
}
