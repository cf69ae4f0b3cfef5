package fendato.report.lens;

/**
 * A form of labelled fields, each a label and a value.
 */
public class DefaultFormLens {
   /**
    * Create an empty form.
    */
   public DefaultFormLens() {
   }

   /**
    * Get the number of fields.
    */
   public int getFieldCount() {
      return labels.length;
   }

   /**
    * Set the number of fields, keeping the labels and values of the fields
    * that remain.
    */
   public void setFieldCount(int count) {
      // Both arrays are rebuilt at the same length, so labels and values stay paired. New fields
      // start with null label and value. A negative count throws NegativeArraySizeException.
      Object[] nlabels = new Object[count];
      Object[] nfields = new Object[count];
      int n = Math.min(count, labels.length);
      System.arraycopy(labels, 0, nlabels, 0, n);
      System.arraycopy(fields, 0, nfields, 0, n);
      labels = nlabels;
      fields = nfields;
   }

   /**
    * Get the label of a field.
    */
   public Object getLabel(int idx) {
      return labels[idx];
   }

   /**
    * Set the label of a field.
    */
   public void setLabel(int idx, String label) {
      labels[idx] = label;
   }

   /**
    * Get the value of a field.
    */
   public Object getField(int idx) {
      return fields[idx];
   }

   /**
    * Set the value of a field.
    */
   public void setField(int idx, String value) {
      fields[idx] = value;
   }

   /**
    * Parallel arrays: index i of each is the same field.
    */
   private Object[] labels = {};
   private Object[] fields = {};
}
