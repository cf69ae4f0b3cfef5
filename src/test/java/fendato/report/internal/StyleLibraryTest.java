package fendato.report.internal;

import static org.junit.Assert.*;

import fendato.report.LibManager;
import fendato.report.style.TableStyle;
import fendato.report.style.XTableStyle;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StyleLibraryTest {
   @Test
   public void shippedLibraryReadsIntoATreeAndATableTakesAStyle() throws Exception {
      InputStream input = StyleTreeModel.class.getResourceAsStream(
         "/fendato/report/style/styles.lst");
      StyleTreeModel model = new StyleTreeModel(input);
      XTableStyle blue = new XTableStyle();
      LibManager.getManager().setTableStyle("h7.Blue", blue);

      List styles = Arrays.asList(model.getStyles());
      assertEquals("__FOLDER__Plain", styles.get(1));
      assertEquals("__LEAF__XTableStyle", styles.get(2));
      assertTrue(styles.contains("__FOLDER__Style Library"));
      assertTrue(styles.contains("__LEAF__h7.Blue"));

      // a library style comes as a copy; a listed name is a style class
      TableStyle style = StyleTreeModel.get("h7.Blue");
      assertNotSame(blue, style);
      assertTrue(style instanceof XTableStyle);
      assertTrue(StyleTreeModel.get("XTableStyle") instanceof XTableStyle);
      new TableXElement(new fendato.report.StyleSheet()).setStyle(style);
      LibManager.getManager().removeTableStyle("h7.Blue");
   }

   @Test
   public void embeddedStylesShadowTheLibraryAndOnlyUserStylesAreSaved() throws Exception {
      XTableStyle mine = new XTableStyle();
      StyleTreeModel.put("h7.Mine", mine);
      assertSame(mine, LibManager.getManager().getTableStyle("h7.Mine"));
      assertTrue(StyleTreeModel.getUserStyles().contains(mine));

      // removing an embedded style leaves the library's copy
      StyleTreeModel.remove("h7.Mine");
      assertNotNull(LibManager.getManager().getTableStyle("h7.Mine"));
      StyleTreeModel.remove("h7.Mine");
      assertNull(LibManager.getManager().getTableStyle("h7.Mine"));
      assertNull(StyleTreeModel.get("h7.NoSuchStyle"));

      // lines before any folder have no folder and are dropped
      StyleTreeModel model = new StyleTreeModel(
         new ByteArrayInputStream("\tLost\nGroup\n\tFound\n".getBytes()));
      assertEquals(1, model.getRoot().getChildCount());
      assertEquals("Found", model.getRoot().getChildAt(0).getChildAt(0).toString());
   }
}
