package fendato.report;

/**
 * A location in points, such as the print head or the anchor of an
 * element.
 */
public class Position implements java.io.Serializable {
   /**
    * Create a copy of a position.
    * @param pos the position to copy.
    */
   public Position(Position pos) {
      // A null position throws NullPointerException. The copy is exact, because a float widens to
      // a double and back without loss.
      this(pos.x, pos.y);
   }

   /**
    * Create a position.
    * @param x the x coordinate.
    * @param y the y coordinate.
    */
   public Position(double x, double y) {
      // Coordinates are kept as float, so a double needing more precision is rounded here.
      this.x = (float) x;
      this.y = (float) y;
   }

   public String toString() {
      return "Position[" + x + "," + y + "]";
   }

   /**
    * The x coordinate.
    */
   public float x;
   /**
    * The y coordinate.
    */
   public float y;
}
