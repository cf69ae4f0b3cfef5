package fendato.report;

/**
 * Page margins in inches.
 */
public class Margin implements java.io.Serializable {
   /**
    * Create page margins.
    * @param top the top margin.
    * @param left the left margin.
    * @param bottom the bottom margin.
    * @param right the right margin.
    */
   public Margin(double top, double left, double bottom, double right) {
      this.top = top;
      this.left = left;
      this.bottom = bottom;
      this.right = right;
   }

   /**
    * Values come in the constructor's order, top, left, bottom, right: new Margin(1, 0.5, 1, 0.5)
    * gives "Margin[1.0,0.5,1.0,0.5]".
    */
   public String toString() {
      return "Margin[" + top + "," + left + "," + bottom + "," + right + "]";
   }

   /**
    * The top margin.
    */
   public double top;
   /**
    * The left margin.
    */
   public double left;
   /**
    * The bottom margin.
    */
   public double bottom;
   /**
    * The right margin.
    */
   public double right;
}
