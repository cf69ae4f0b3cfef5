/*
 * Checks that a number format set on a column of AttributeTableLens changes what getObject returns
 * for that column's data rows, while header rows, values the format cannot format and other
 * columns keep what the wrapped DefaultTableLens holds.
 */
package fendato.report.lens;

import static org.junit.Assert.*;

import java.text.DecimalFormat;

import org.junit.Test;

public class AttributeTableLensTest {
   @Test
   public void columnFormatAppliesToDataRowsOnly() {
      DefaultTableLens base = new DefaultTableLens(3, 2);
      base.setHeaderRowCount(1);
      base.setObject(0, 0, "Amount");
      base.setObject(1, 0, Double.valueOf(1234.5));
      base.setObject(2, 0, "n/a");
      base.setObject(1, 1, Double.valueOf(7));

      AttributeTableLens lens = new AttributeTableLens(base);
      lens.setFormat(0, new DecimalFormat("#,##0.00"));

      assertEquals("Amount", lens.getObject(0, 0));
      assertNull(lens.getFormat(0, 0));
      // The Double 1234.5 in row 1 is formatted with #,##0.00 to 1,234.50.
      assertEquals("1,234.50", lens.getObject(1, 0));
      // a text the number format cannot format is shown as it is
      assertEquals("n/a", lens.getObject(2, 0));
      // an unformatted column keeps its values
      assertEquals(Double.valueOf(7), lens.getObject(1, 1));
      assertEquals(1, lens.getHeaderRowCount());
   }
}
