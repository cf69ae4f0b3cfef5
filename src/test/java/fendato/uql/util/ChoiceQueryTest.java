/*
 * Checks that XUtil.executeChoiceQuery runs the "people" query and passes its first column to
 * setValues and its second column to setChoices. It then returns the same UserVariable it was
 * given.
 */
package fendato.uql.util;

import static org.junit.Assert.*;

import fendato.uql.UqlTestEnv;
import fendato.uql.XFactory;
import fendato.uql.schema.UserVariable;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChoiceQueryTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void choiceListIsFilledFromTheQuery() throws Exception {
      UqlTestEnv.setUp(tmp.getRoot());
      // the factory's engine keeps the registries it was made with
      Field engine = XFactory.class.getDeclaredField("engine");
      engine.setAccessible(true);
      engine.set(null, null);

      // Holds what the overridden setters receive: index 0 gets the choices and index 1 gets the
      // values.
      final Object[][] got = new Object[2][];
      UserVariable param = new UserVariable("person") {
         public void setChoices(Object[] choices) {
            got[0] = choices;
         }

         public void setValues(Object[] values) {
            got[1] = values;
         }
      };

      assertSame(param, XUtil.executeChoiceQuery(null, "people", param, "s1"));
      // first column gives the values, second the shown choices
      assertEquals("[1, 2, 3]", Arrays.asList(got[1]).toString());
      assertEquals("Ann", got[0][0]);
      assertEquals(3, got[0].length);
   }
}
