package fendato.report.filter;

/**
 * The count formula returns the number of values in the group.
 */
public class CountFormula implements PercentageFormula {
   /**
    * Reset this formula to it's initial state.
    */
   public void reset() {
      count = 0;
   }

   /**
    * Add a value that belongs to this formula.
    * @param val the specified value to add that belongs
    * to this formula.
    */
   public void addValue(Object val) {
      // The value itself is ignored, so nulls are counted too.
      count++;
   }

   /**
    * Returns the result of this formula, after all values that belongs
    * to this are added using addValue(Object).
    * @return an Integer object with the count of values, or a Double
    * with the ratio to the total if a percentage type is set.
    */
   public Object getResult() {
      int newcount = count;

      // A percentage is produced only when total is an Integer; any other total returns the plain
      // count. Count 3 with total 12 gives 0.25.
      if(percentageType != 0 && total instanceof Integer) {
         double totalValue;

         if(total instanceof Number) {
            totalValue = ((Integer) total).intValue();
         }
         else {
            totalValue = Integer.valueOf(total.toString()).intValue();
         }

         // A zero total gives null rather than a division by zero.
         if(totalValue == 0) {
            return null;
         }
         else {
            return new Double(newcount / totalValue);
         }
      }

      return new Integer(newcount);
   }

   /**
    * Clone this formula.
    */
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }

   /**
    * Get the type of percentage in use.
    * @return the type of percentage currently in use.
    */
   public int getPercentageType() {
      return percentageType;
   }

   /**
    * Set the type of percentage in use.
    * @param percentageType the type of percentage to use.
    */
   public void setPercentageType(int percentageType) {
      this.percentageType = percentageType;
   }

   /**
    * Set the total used for percentage calculation.
    * @param total the total for the group. this can be grand total or group
    * total.
    */
   public void setTotal(Object total) {
      this.total = total;
   }

   /**
    * Get the non-percentage calculated value.
    */
   public Object getOriginalResult() {
      int percentageType = getPercentageType();
      // The type is set to 0 so getResult returns the plain count, then the caller's type is
      // restored.
      setPercentageType(0);

      Object result = getResult();
      setPercentageType(percentageType);

      return result;
   }

   private int percentageType = 0;
   private Object total = null;
   private int count = 0;
}
