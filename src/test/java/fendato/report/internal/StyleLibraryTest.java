/*
 * Tests StyleTreeModel, which reads a tab-indented style list into a folder tree and turns names
 * into table styles, together with the shared LibManager library. Library entries are global
 * state, so the tests use names starting with "h7." and remove them after use.
 */
package fendato.report.internal;

import static org.junit.Assert.*;

import fendato.report.LibManager;
import fendato.report.ReportTestUtil;
import fendato.report.StylePage;
import fendato.report.StyleSheet;
import fendato.report.lens.DefaultTableLens;
import fendato.report.style.TableStyle;
import fendato.report.style.XTableStyle;

import java.awt.Color;
import java.awt.Rectangle;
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
      // a library style giving blue backgrounds
      XTableStyle blue = new XTableStyle() {
         public Color getBackground(int row, int col) {
            return Color.blue;
         }
      };
      // This registers the style in the global library; the end of the test removes it again.
      LibManager.getManager().setTableStyle("h7.Blue", blue);

      // getStyles flattens the tree into strings marked __FOLDER__ or __LEAF__, in tree order; the
      // test does not check index 0.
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

      // the style is the look of the laid-out table
      StyleSheet sheet = new StyleSheet();
      DefaultTableLens data = new DefaultTableLens(1, 1);
      data.setObject(0, 0, "Blue cell");
      TableXElement table = new TableXElement(sheet, data);
      table.setStyle(style);
      sheet.addElement(table);
      StylePage page = ReportTestUtil.firstPage(sheet);
      Rectangle b = page.getPaintable(0).getBounds();
      assertTrue(page.getPaintable(0) instanceof TablePaintable);
      // A pixel two points inside the table's bounds must show the blue background that the style
      // gives every cell.
      assertEquals(0x0000ff, ReportTestUtil.paint(page).getRGB(b.x + 2, b.y + 2) & 0xffffff);
      LibManager.getManager().removeTableStyle("h7.Blue");
   }

   @Test
   public void embeddedStylesShadowTheLibraryAndOnlyUserStylesAreSaved() throws Exception {
      XTableStyle mine = new XTableStyle();
      // put stores the style itself in the library, so the manager returns that same object.
      StyleTreeModel.put("h7.Mine", mine);
      assertSame(mine, LibManager.getManager().getTableStyle("h7.Mine"));
      assertTrue(StyleTreeModel.getUserStyles().contains(mine));

      // removing an embedded style leaves the library's copy
      StyleTreeModel.remove("h7.Mine");
      assertNotNull(LibManager.getManager().getTableStyle("h7.Mine"));
      // The second remove also drops the library's copy, so nothing is left under the name.
      StyleTreeModel.remove("h7.Mine");
      assertNull(LibManager.getManager().getTableStyle("h7.Mine"));
      assertNull(StyleTreeModel.get("h7.NoSuchStyle"));

      // lines before any folder have no folder and are dropped
      StyleTreeModel model = new StyleTreeModel(
         new ByteArrayInputStream("\tLost\nGroup\n\tFound\n".getBytes()));
      // Only the unindented "Group" line becomes a folder; each tab-indented line after it becomes
      // one of its leaves.
      assertEquals(1, model.getRoot().getChildCount());
      assertEquals("Found", model.getRoot().getChildAt(0).getChildAt(0).toString());

      // blank lines, such as a trailing one, are skipped
      model = new StyleTreeModel(new ByteArrayInputStream("Group\n\n\tFound\n\n".getBytes()));
      assertEquals(1, model.getRoot().getChildAt(0).getChildCount());
   }
}
