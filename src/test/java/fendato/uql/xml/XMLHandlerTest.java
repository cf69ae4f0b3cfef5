/*
 * Runs XMLQuery over XMLDataSource against a local HttpServer started for each test. The data
 * source defines a named request with a parameter whose value is a $(name) variable. The engine
 * reports that variable as a query parameter and sends its value from the VariableTable in the GET
 * query string. When the query lists output columns the result is a typed table; without them the
 * parsed document tree comes back.
 */
package fendato.uql.xml;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import fendato.uql.UqlTestEnv;
import fendato.uql.VariableTable;
import fendato.uql.XNode;
import fendato.uql.XTableNode;
import fendato.uql.schema.UserVariable;
import fendato.uql.service.XEngine;
import fendato.util.Tool;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class XMLHandlerTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Before
   public void setUp() throws Exception {
      UqlTestEnv.setUp(tmp.getRoot());
      // answers the cities of the country asked for
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/cities", exchange -> {
         String country = exchange.getRequestURI().getQuery();
         byte[] body = ("<cities><city><name>" +
            (country.equals("country=FR") ? "Paris" : "Rome") +
            "</name><pop>2100</pop></city></cities>").getBytes();
         exchange.sendResponseHeaders(200, body.length);
         OutputStream out = exchange.getResponseBody();
         out.write(body);
         out.close();
      });
      server.start();
   }

   @After
   public void tearDown() {
      // Stopping with no delay frees the port before the next test starts its own server.
      server.stop(0);
   }

   private static Element parse(String xml) throws Exception {
      // Gives the root element that parseXML of the data source or query reads.
      return Tool.parseXML(new ByteArrayInputStream(xml.getBytes()))
         .getDocumentElement();
   }

   @Test
   public void queriesXMLDocumentWithRequestVariables() throws Exception {
      XMLDataSource ds = new XMLDataSource();
      ds.setName("geo");
      ds.parseXML(parse("<ds_xml url=\"http://127.0.0.1:" +
         server.getAddress().getPort() + "/cities\" method=\"get\">" +
         "<request><name>cities</name><parameters><param>" +
         "<name>country</name><value>$(country)</value>" +
         "</param></parameters></request></ds_xml>"));
      XMLQuery query = new XMLQuery();
      query.setName("cities");
      query.setDataSource(ds);
      query.parseXML(parse("<query_xml><request>cities</request>" +
         "<output>name, pop:integer</output></query_xml>"));
      XEngine engine = new XEngine();

      // The single parameter is found from the $(country) placeholder in the data source's
      // request.
      UserVariable[] params = engine.getQueryParameters("s1", query, false);
      assertEquals(1, params.length);
      assertEquals("country", params[0].getName());

      VariableTable vars = new VariableTable();
      vars.put("country", "FR");
      XTableNode table = (XTableNode) engine.execute("s1", query, vars);
      assertTrue(table.next());
      assertEquals("Paris", table.getObject(0));
      // The ":integer" in the output spec converts the text 2100 to an Integer.
      assertEquals(2100, table.getObject(1));
      assertFalse(table.next());

      // without an output selection the document tree comes back
      query = new XMLQuery();
      query.setDataSource(ds);
      // Without an output element, execute returns the document root instead of a table.
      query.parseXML(parse("<query_xml><request>cities</request></query_xml>"));
      // "IT" is not "FR", so the handler answers "Rome".
      vars.put("country", "IT");
      XNode root = engine.execute("s1", query, vars);
      assertEquals("cities", root.getName());
      assertEquals("Rome", root.getChild(0).getValue("city.name"));
   }

   @Test
   public void numberVariableIsSentAsRequestParameter() throws Exception {
      // answers the query string it was sent
      server.createContext("/echo", exchange -> {
         byte[] body = ("<r><q>" + exchange.getRequestURI().getQuery() +
            "</q></r>").getBytes();
         exchange.sendResponseHeaders(200, body.length);
         OutputStream out = exchange.getResponseBody();
         out.write(body);
         out.close();
      });
      XMLDataSource ds = new XMLDataSource();
      ds.setName("echo");
      ds.parseXML(parse("<ds_xml url=\"http://127.0.0.1:" +
         server.getAddress().getPort() + "/echo\" method=\"get\">" +
         "<request><name>echo</name><parameters><param>" +
         "<name>n</name><value>$(n)</value>" +
         "</param></parameters></request></ds_xml>"));
      XMLQuery query = new XMLQuery();
      query.setDataSource(ds);
      query.parseXML(parse("<query_xml><request>echo</request></query_xml>"));
      VariableTable vars = new VariableTable();
      // The value is an Integer, and the echoed query string shows it was sent as "5".
      vars.put("n", 5);

      XNode root = new XEngine().execute("s1", query, vars);
      assertEquals("n=5", root.getValue("r.q"));
   }

   /**
    * Started in setUp and stopped in tearDown.
    */
   private HttpServer server;
}
