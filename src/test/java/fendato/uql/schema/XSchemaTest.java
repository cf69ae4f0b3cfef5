/*
 * Tests typed XML queries. query writes a two-order document to a temp file and defines an
 * XMLDataSource with an output schema for it. It then checks the source's XML round trip and runs
 * an XMLQuery, with a path and optional output columns, through XMLHandler. The last test checks
 * createTree with date and time types.
 */
package fendato.uql.schema;

import static org.junit.Assert.*;

import fendato.uql.VariableTable;
import fendato.uql.XNode;
import fendato.uql.XSequenceNode;
import fendato.uql.XTableNode;
import fendato.uql.util.XMLUtil;
import fendato.uql.xml.XMLDataSource;
import fendato.uql.xml.XMLHandler;
import fendato.uql.xml.XMLQuery;
import fendato.util.Tool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class XSchemaTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   private static Element parse(String xml) throws Exception {
      return Tool.parseXML(new ByteArrayInputStream(xml.getBytes()))
         .getDocumentElement();
   }

   private static String write(XMLDataSource ds) {
      StringWriter out = new StringWriter();
      ds.writeXML(new PrintWriter(out, true));
      return out.toString();
   }

   private XNode query(String path, String output, VariableTable vars)
      throws Exception
   {
      File doc = tmp.newFile();
      // Order 1 has qty 3 and a when value; order 2 has qty 5 and no when, which minOccurs 0
      // allows.
      Files.write(doc.toPath(), ("<orders><order id='1'><qty>3</qty>" +
         "<when>2001-02-03T10:00:00</when></order>" +
         "<order id='2'><qty>5</qty></order></orders>").getBytes());
      XMLDataSource ds = new XMLDataSource();
      // The source's url is the document's file URI, and its request "all" declares id and qty as
      // integer and when as timeInstant.
      ds.parseXML(parse("<ds_xml url=\"" + doc.toURI() + "\" method=\"get\">" +
         "<request><name>all</name><output type=\"orders\">" +
         "<element name=\"orders\"><element name=\"order\" type=\"ord\" " +
         "minOccurs=\"0\" maxOccurs=\"9\"/></element><element name=\"ord\">" +
         "<attribute name=\"id\" type=\"integer\"/><element name=\"qty\" " +
         "type=\"integer\"/><element name=\"when\" type=\"timeInstant\" " +
         "minOccurs=\"0\"/></element></output></request></ds_xml>"));

      // the output schema is written as it was read
      XMLDataSource copy = new XMLDataSource();
      copy.parseXML(parse(write(ds)));
      assertEquals(write(ds), write(copy));

      XMLQuery query = new XMLQuery();
      query.setDataSource(copy);
      // The output element is added only when output is non-null.
      query.parseXML(parse("<query_xml><request>all</request><path>" + path +
         "</path>" + (output == null ? "" : "<output>" + output + "</output>") +
         "</query_xml>"));
      return new XMLHandler().execute(query, vars);
   }

   @Test
   public void outputSchemaTypesTheValuesAndPathPickingOneNodeGivesOneRow()
      throws Exception
   {
      VariableTable vars = new VariableTable();
      vars.put("id", "1");
      // $(id) takes the id variable, 1, so only order 1 matches.
      XTableNode order = (XTableNode)
         query("orders.order[@id=$(id)]", "qty, when", vars);

      assertTrue(order.next());
      // Values come back typed by the schema, qty as Integer 3 and when as a Date, and there is
      // only one row.
      assertEquals(Integer.valueOf(3), order.getObject(0));
      assertTrue(order.getObject(1) instanceof Date);
      assertFalse(order.next());
   }

   @Test
   public void pathMatchingSeveralNodesGivesSequence() throws Exception {
      XNode qty = query("orders.order.qty", null, new VariableTable());

      // Both orders have a qty, so the two nodes form a sequence, and its second child holds order
      // 2's 5.
      assertTrue(qty instanceof XSequenceNode);
      assertEquals(2, qty.getChildCount());
      assertEquals(Integer.valueOf(5), qty.getChild(1).getValue());
      // No order has id 7, so the result has no children.
      assertEquals(0, query("orders.order[@id=7]", null,
         new VariableTable()).getChildCount());
   }

   @Test
   public void dateAndTimeTypesReadAPlainDateOrTime() throws Exception {
      Date day = (Date) XMLUtil.createTree(parse("<d>2001-02-03</d>"),
         new XTypeNode("d", "date")).getValue();
      Date time = (Date) XMLUtil.createTree(parse("<t>14:05:00</t>"),
         new XTypeNode("t", "time")).getValue();

      // The date and the time come from separate trees; formatting the day's date and the time's
      // clock together gives one string.
      assertEquals("2001-02-03 14:05", new SimpleDateFormat("yyyy-MM-dd ").format(day) +
         new SimpleDateFormat("HH:mm").format(time));
   }
}
