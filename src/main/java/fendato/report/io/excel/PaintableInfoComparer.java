package fendato.report.io.excel;

import fendato.report.Comparer;

/**
 * Orders paintable infos top to bottom, then left to right.
 */
public class PaintableInfoComparer implements Comparer {
   /**
    * Compare two PaintableInfos by y, then by x.
    */
   public int compare(Object obj1, Object obj2) {
      PaintableInfo p1 = (PaintableInfo) obj1;
      PaintableInfo p2 = (PaintableInfo) obj2;

      // The y order decides first; x only breaks a tie on y.
      if(p1.getY() != p2.getY()) {
         return p1.getY() < p2.getY() ? -1 : 1;
      }

      // Equal x and y compare as 0, so both infos are treated as one position.
      return p1.getX() < p2.getX() ? -1 : (p1.getX() == p2.getX() ? 0 : 1);
   }
}
