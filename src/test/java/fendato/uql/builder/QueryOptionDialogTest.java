/*
 * Checks that QueryOptionDialog shows a JDBCQuery's name, row limit and description and copies
 * edited values back only on OK. The tests reach the package-visible fields and buttons directly
 * and open the dialog with no owner.
 */
package fendato.uql.builder;

import static org.junit.Assert.*;

import fendato.uql.jdbc.JDBCQuery;

import org.junit.Test;

public class QueryOptionDialogTest {
   @Test
   public void okWritesTheEditedOptionsBack() {
      JDBCQuery query = query();
      QueryOptionDialog dlg = new QueryOptionDialog(null, query);

      assertEquals("q1", dlg.nameTF.getText());
      assertEquals("100", dlg.rowlimitTF.getText());
      assertEquals("old", dlg.descTF.getText());

      dlg.rowlimitTF.setValue(50);
      dlg.timeoutTF.setValue(9);
      dlg.descTF.setText("new");
      // OK writes row limit, timeout and description to the query.
      dlg.okB.doClick();

      assertTrue(dlg.isOK());
      assertEquals(50, query.getMaxRows());
      assertEquals(9, query.getTimeout());
      assertEquals("new", query.getDescription());
   }

   @Test
   public void cancelLeavesTheQueryAlone() {
      JDBCQuery query = query();
      QueryOptionDialog dlg = new QueryOptionDialog(null, query);

      dlg.rowlimitTF.setValue(50);
      dlg.cancelB.doClick();

      assertFalse(dlg.isOK());
      // Cancel keeps the original 100.
      assertEquals(100, query.getMaxRows());
   }

   private static JDBCQuery query() {
      JDBCQuery query = new JDBCQuery();
      query.setName("q1");
      query.setDescription("old");
      query.setMaxRows(100);
      query.setTimeout(30);
      return query;
   }
}
