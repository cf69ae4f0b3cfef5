package fendato.report.internal;

import fendato.report.lens.AttributeTableLens;

/**
 * A table filter whose rows each show a row of the base table, not
 * necessarily the same row or contiguous rows. A table paintable maps its
 * rows back to the base table through getBaseRowIndex.
 */
public abstract class SpanTableLens extends AttributeTableLens {
   /**
    * Get the row of the base table a row of this table shows.
    */
   public abstract int getBaseRowIndex(int row);
}
