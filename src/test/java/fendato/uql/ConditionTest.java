/*
 * Checks query-side building blocks: Condition evaluation, VariableTable lookup across base, user
 * and query variables, XUtil conversion between beans and XNode trees, and reading and writing
 * XDataSelection XML. Variables written as $(name) are resolved against a VariableTable in several
 * of these paths. Only the variable test needs the registries, which UqlTestEnv copies into the
 * temporary folder.
 */
package fendato.uql;

import static org.junit.Assert.*;

import fendato.uql.erm.AttributeRef;
import fendato.uql.schema.QueryVariable;
import fendato.uql.schema.UserVariable;
import fendato.uql.schema.XValueNode;
import fendato.uql.util.XUtil;
import fendato.util.Tool;

import java.io.ByteArrayInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConditionTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void conditionEvaluatesRangesStringsAndVariables() throws Exception {
      Condition range = new Condition("integer");
      range.setOperation(Condition.BETWEEN);
      range.addValue(10);
      range.addValue(20);
      // 15 lies between the two bounds and 21 above them; negating the condition flips 21 to true.
      assertTrue(range.evaluate(15));
      assertFalse(range.evaluate(21));
      range.setNegated(true);
      assertTrue(range.evaluate(21));

      Condition prefix = new Condition();
      prefix.setOperation(Condition.STARTING_WITH);
      // The value is a variable reference until replaceVariable puts in "An" from the table;
      // evaluate then tests the prefix.
      prefix.addValue("$(prefix)");
      VariableTable vars = new VariableTable();
      vars.put("prefix", "An");
      prefix.replaceVariable(vars);
      assertTrue(prefix.evaluate("Ann"));
      assertFalse(prefix.evaluate("Bob"));

      Condition date = new Condition("date");
      date.setOperation(Condition.LESS_THAN);
      // With equal set, the same date passes as well as earlier ones, while a later date fails.
      date.setEqual(true);
      date.addValue(Condition.getDate("{d '2001-02-03'}"));
      assertTrue(date.evaluate(Condition.getDate("{d '2001-02-03'}")));
      assertFalse(date.evaluate(Condition.getDate("{d '2001-02-04'}")));
   }

   @Test
   public void variableTableResolvesBaseUserAndQueryVariables()
      throws Exception
   {
      // The query variable below runs a query named "people", so the registry files must be in
      // place first.
      UqlTestEnv.setUp(tmp.getRoot());
      VariableTable base = new VariableTable();
      base.put("a", "1");
      VariableTable vars = new VariableTable();
      // Names not in vars are looked up in base, as "a" shows.
      vars.setBaseTable(base);
      UserVariable user = new UserVariable("u");
      user.setValueNode(XValueNode.createValueNode(5, "u"));
      vars.put("u", user);
      // A query variable resolves to the table node of its query's result, not to the variable
      // itself.
      vars.put("q", new QueryVariable("q", "people"));
      vars.setSession("s1");

      assertEquals("1", vars.get("a"));
      assertEquals(5, vars.get("u"));
      assertTrue(vars.get("q") instanceof XTableNode);
      // A name in neither table gives null rather than an exception.
      assertNull(vars.get("none"));
   }

   /** A bean for the conversions. */
   public static class Item {
      public String name;
      public int count;
   }

   @Test
   public void xutilConvertsObjectsToTreesAndBack() throws Exception {
      Item item = new Item();
      item.name = "pen";
      item.count = 3;
      // Public fields become children of a node named "item", read back by dotted paths such as
      // item.name.
      XNode tree = XUtil.createTree("item", item, 1);

      assertEquals("pen", tree.getValue("item.name"));
      assertEquals(3, tree.getValue("item.count"));

      // a value bound to a variable takes the variable's value
      tree.getChild("name").setValue("$(label)");
      VariableTable vars = new VariableTable();
      vars.put("label", "ink");
      // createObject builds a new Item from the tree, resolving $(label) through vars to "ink" and
      // copying count 3 unchanged.
      Item back = (Item) XUtil.createObject(tree, Item.class, vars);
      assertEquals("ink", back.name);
      assertEquals(3, back.count);
   }

   /** A bean with a primitive array and a constant instance field. */
   public static class Box {
      public int[] sizes;
      /**
       * A final field with a constant value, which createObject must not try to assign when
       * rebuilding a Box.
       */
      public final String kind = "box";
   }

   @Test
   public void xutilConvertsPrimitiveArraysAndSkipsFinalFields()
      throws Exception
   {
      Box box = new Box();
      box.sizes = new int[] {2, 5};
      XNode tree = XUtil.createTree("box", box, 1);
      Box back = (Box) XUtil.createObject(tree, Box.class, new VariableTable());

      // The int array survives the round trip element by element.
      assertArrayEquals(new int[] {2, 5}, back.sizes);
   }

   @Test
   public void dataSelectionReadsWhatItWrites() throws Exception {
      XDataSelection sel = new XDataSelection(false);
      // The first attributeref has an empty entity, read as a null entity, and the condition value
      // $(max) is read as a UserVariable named max.
      sel.parseXML(Tool.parseXML(new ByteArrayInputStream((
         "<dataselection source=\"people\">" +
         "<attributeref entity=\"\" attribute=\"name\"/>" +
         "<conditionitem junction=\"1\"><attributeref entity=\"P\" " +
         "attribute=\"age\"/><condition type=\"integer\" negated=\"false\" " +
         "operation=\"3\" equal=\"true\"><condition_data>$(max)" +
         "</condition_data></condition></conditionitem></dataselection>")
         .getBytes())).getDocumentElement());

      assertEquals("people", sel.getSource());
      assertEquals(new AttributeRef(null, "name"), sel.getAttributes().nextElement());
      assertEquals(new AttributeRef("P", "age"), sel.getConditionAttribute(0));
      assertEquals(1, sel.getJunction(0));
      assertTrue(sel.getCondition(0).isEqual());
      assertEquals("max", ((UserVariable) sel.getCondition(0).getValue(0)).getName());

      // Reparsing the written XML must give the same text, which keeps toString and parseXML in
      // step.
      XDataSelection copy = new XDataSelection(false);
      copy.parseXML(Tool.parseXML(new ByteArrayInputStream(
         sel.toString().getBytes())).getDocumentElement());
      assertEquals(sel.toString(), copy.toString());
   }

   @Test
   public void dataSelectionReadsAnEmptyConditionValue() throws Exception {
      XDataSelection sel = new XDataSelection(false);
      sel.parseXML(Tool.parseXML(new ByteArrayInputStream((
         "<dataselection><conditionitem junction=\"1\"><attributeref attribute=\"age\"/>" +
         "<condition type=\"integer\" operation=\"3\"><condition_data></condition_data>" +
         "</condition></conditionitem></dataselection>").getBytes())).getDocumentElement());

      // an empty integer value stands for the default value of the type
      assertEquals(0, ((Number) sel.getCondition(0).getValue(0)).intValue());
   }
}
