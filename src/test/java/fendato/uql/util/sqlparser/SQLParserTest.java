/*
 * Tests SQLParser fed by SQLLexer. It covers parsing a whole select into UniformSQL and parsing
 * search_condition into trees of XFilterNode. It also covers the Main command-line tool and the
 * ParseException messages, which carry line numbers. parse() sets the type to "odbc" so that
 * getSQLString gives the generic text. runMain runs Main on a temporary file and returns what it
 * printed.
 */
package fendato.uql.util.sqlparser;

import fendato.uql.jdbc.UniformSQL;
import fendato.uql.jdbc.XBinaryCondition;
import fendato.uql.jdbc.XFilterNode;
import fendato.uql.jdbc.XJoin;
import fendato.uql.jdbc.XSet;
import fendato.uql.jdbc.XTrinaryCondition;
import fendato.uql.jdbc.XUnaryCondition;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.ParseException;

import org.junit.Test;

import static org.junit.Assert.*;

public class SQLParserTest {
   static UniformSQL parse(String text) throws Exception {
      UniformSQL sql = new UniformSQL();
      // direct_select_stmt_n_rows fills the UniformSQL it is passed, and the filled object is then
      // returned.
      new SQLParser(new SQLLexer(new ByteArrayInputStream(text.getBytes())))
         .direct_select_stmt_n_rows(sql);
      sql.setDataSourceType("odbc");
      return sql;
   }

   static XFilterNode cond(String text) throws Exception {
      return new SQLParser(new SQLLexer(new ByteArrayInputStream(text.getBytes())))
         .search_condition();
   }

   static String[] runMain(String text) throws Exception {
      // Main reads a file path from its arguments, so the text is written to a temporary file,
      // which is deleted in the finally block.
      File file = File.createTempFile("sql", ".sql");
      FileWriter writer = new FileWriter(file);
      writer.write(text);
      writer.close();
      // The real streams are kept so the finally block can restore them even if Main throws.
      // Without that, later tests would print into these buffers.
      PrintStream out = System.out, err = System.err;
      ByteArrayOutputStream obuf = new ByteArrayOutputStream();
      ByteArrayOutputStream ebuf = new ByteArrayOutputStream();

      try {
         System.setOut(new PrintStream(obuf, true));
         System.setErr(new PrintStream(ebuf, true));
         Main.main(new String[] {file.getPath()});
      }
      finally {
         System.setOut(out);
         System.setErr(err);
         file.delete();
      }

      // Index 0 holds what was printed to standard output and index 1 what was printed to standard
      // error.
      return new String[] {obuf.toString(), ebuf.toString()};
   }

   @Test
   public void mainPrintsAndWritesStatement() throws Exception {
      // Main writes the parsed statement as XML to this fixed path. The test reads that file and
      // then deletes it.
      File xml = new File("c:\\parserresult.xml");
      String[] res = runMain("select o.id, c.name as cname from orders o join customers c " +
         "on o.cid = c.id where o.total between 1 and 9 group by o.id order by o.id desc;");

      // The first line of output is prefixed with "access:". The explicit join is rewritten as a
      // from list, and its ON condition is appended after the where condition.
      assertEquals("access:select o.id, c.name as cname from orders o, customers c " +
         "where o.total between 1 and 9 and o.cid = c.id group by o.id  order by o.id desc ",
         res[0].split("\n")[0]);
      assertTrue(res[0].split("\n")[1].startsWith("select o.id,"));
      String text = new String(Files.readAllBytes(xml.toPath()));
      xml.delete();
      assertTrue(text.contains("<XJoin op=\"=\""));
      assertTrue(text.contains("<table alias=\"c\">customers</table>"));
   }

   @Test
   public void mainReportsMalformedStatement() throws Exception {
      String[] res = runMain("select a, from t");

      // Nothing goes to standard output for a bad statement. The exception, with its message,
      // appears on standard error.
      assertEquals("", res[0]);
      assertTrue(res[1], res[1].contains(
         "exception:java.text.ParseException: line 1: expected an expression but found 'from'"));
   }

   @Test
   public void fillsUniformSQL() throws Exception {
      // The statement uses distinct, an alias without "as", a table qualified by schema, a derived
      // table in the from list, group by, having and an order by position.
      UniformSQL sql = parse("select distinct t.a x, count(*) from s.tab t, (select b from u) v " +
         "where t.a = v.b group by t.a having count(*) > 1 order by 2");

      assertTrue(sql.isDistinct());
      assertEquals("t", sql.getTableAlias(0));
      assertEquals("s.tab", sql.getTableName("t"));
      // The alias of a derived table maps to a nested UniformSQL instead of a name.
      assertTrue(sql.getTableName("v") instanceof UniformSQL);
      assertEquals("x", sql.getSelection().getAlias("t.a"));
      assertEquals("t", sql.getSelection().getTable("t.a"));
      assertEquals("count(*)", sql.getSelection().getColumn(1));
      // A where clause made only of a column-to-column equality is parsed as an XJoin.
      assertTrue(sql.getWhere() instanceof XJoin);
      assertEquals("count(*)", ((XBinaryCondition) sql.getHaving()).getExpression1().getValue());
      assertArrayEquals(new Object[] {"t.a"}, sql.getGroupBy());
      // The order by position is kept as the string "2".
      assertArrayEquals(new Object[] {"2"}, sql.getOrderByFields());
   }

   @Test
   public void searchConditionTree() throws Exception {
      XSet and = (XSet) cond("a.x = b.y and (c > 5 or not d is null)");

      assertEquals("and", and.getRelation());
      // When both sides are columns the condition becomes an XJoin whose expressions have type
      // Field. Comparing with a literal gives an XBinaryCondition whose literal has type Other.
      assertEquals("Field", ((XJoin) and.getChild(0)).getExpression2().getType());
      XSet or = (XSet) and.getChild(1);
      assertEquals("or", or.getRelation());
      assertEquals("Other", ((XBinaryCondition) or.getChild(0)).getExpression2().getType());
      XUnaryCondition isnull = (XUnaryCondition) or.getChild(1);
      assertEquals("is null", isnull.getOp());
      // A leading "not" is stored as the isNot flag on the condition itself, not as a wrapping
      // set.
      assertTrue(isnull.isIsNot());
   }

   @Test
   public void predicates() throws Exception {
      // The ten conjuncts form one flat "and" set, and each child index follows the order in which
      // it is written.
      XSet set = (XSet) cond("a not between 1 and -2 and b in (1, 'x') and " +
         "c not like 'A%' and exists (select * from t) and d <> e and (f + 1) * 2 >= g " +
         "and h in (select k from m) and n is not null and p *= q and r = $(var0)");
      XTrinaryCondition between = (XTrinaryCondition) set.getChild(0);

      assertTrue(between.isIsNot());
      assertEquals("-2", between.getExpression3().getValue());
      // An IN list is kept as a single expression, parentheses included.
      assertEquals("(1, 'x')", ((XBinaryCondition) set.getChild(1)).getExpression2().getValue());
      assertTrue(set.getChild(2) instanceof XBinaryCondition && ((XFilterNode) set.getChild(2)).isIsNot());
      assertEquals("Subquery", ((XUnaryCondition) set.getChild(3)).getExpression1().getType());
      assertEquals("<>", ((XBinaryCondition) set.getChild(4)).getOp());
      assertEquals("(f + 1) * 2", ((XBinaryCondition) set.getChild(5)).getExpression1().getValue());
      assertEquals("Subquery", ((XBinaryCondition) set.getChild(6)).getExpression2().getType());
      assertTrue(((XUnaryCondition) set.getChild(7)).isIsNot());
      assertEquals("*=", ((XJoin) set.getChild(8)).getOp());
      assertEquals("$(var0)", ((XBinaryCondition) set.getChild(9)).getExpression2().getValue());
   }

   @Test
   public void clauses() throws Exception {
      // Explicit joins are rewritten: INNER gives "=", RIGHT gives "=*" and CROSS only adds the
      // table to the from list. Join conditions follow the where condition, and "u.b = t.a" is
      // turned round to "t.a = u.b".
      assertEquals("select all t.*, sum(DISTINCT t.a) from t, u, v, w " +
         "where w.d = 1 and t.a = u.b and t.a =* v.c order by t.a asc ",
         parse("SELECT ALL t.*, sum(DISTINCT t.a) FROM t INNER JOIN u ON u.b = t.a " +
               "RIGHT JOIN v ON t.a = v.c CROSS JOIN w WHERE w.d = 1 ORDER BY t.a ASC")
         .getSQLString().replaceAll(" +", " "));
      // The sides of the ON condition are swapped so that o.id comes first, and LEFT OUTER becomes
      // "*=".
      XJoin join = (XJoin) parse("select * from o left outer join u on u.k = o.id").getWhere();
      assertEquals("o.id", join.getExpression1().toString());
      assertEquals("*=", join.getOp());
   }

   @Test
   public void quotedNamesAndStrings() throws Exception {
      // The input mixes a double-quoted name, a bracketed name containing a space, a line comment,
      // a block comment and a doubled quote inside a string.
      UniformSQL sql = parse("select \"Unit Price\", [Order Details].qty -- note\n" +
         "from [Order Details] /* c */ where name = 'it''s'");

      assertEquals("\"Unit Price\"", sql.getSelection().getColumn(0));
      // The brackets are removed from the stored name and replaced by double quotes when the SQL
      // is rendered again.
      assertEquals("Order Details.qty", sql.getSelection().getColumn(1));
      assertEquals("Order Details", sql.getTableName("Order Details"));
      assertEquals("'it''s'", ((XBinaryCondition) sql.getWhere()).getExpression2().getValue());
      assertEquals("select \"Unit Price\", \"Order Details\".qty from \"Order Details\" " +
         "where name = 'it''s' ", sql.getSQLString().replaceAll(" +", " "));
      // a quoted column behind a table alias stays quoted
      assertEquals("select c.\"Company Name\" from customers c ",
         parse("select c.\"Company Name\" from customers c").getSQLString().replaceAll(" +", " "));
   }

   @Test
   public void syntaxErrors() throws Exception {
      String[][] cases = {
         {"select a t", "line 1: expected from but found the end"},
         {"select a from t\nwhere a = 1 b", "line 2: expected the end but found 'b'"},
         {"select a from t where a = 'x", "line 1: missing '"},
         {"select a from t where a # 1", "line 1: unexpected character '#'"},
         {"select a from (select b from u)", "line 1: expected a name but found the end"},
         {"select a from t where a not is null", "line 1: expected a comparison but found 'is'"},
      };

      for(int i = 0; i < cases.length; i++) {
         try {
            parse(cases[i][0]);
            fail(cases[i][0]);
         }
         catch(ParseException ex) {
            assertEquals(cases[i][1], ex.getMessage());
         }
      }

      try {
         // search_condition also rejects tokens left over after a complete condition.
         cond("a = 1 )");
         fail();
      }
      catch(ParseException ex) {
         assertEquals("line 1: expected the end but found ')'", ex.getMessage());
      }
   }
}
