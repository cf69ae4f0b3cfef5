/*
 * Tests the data model registry. Before each test a temp file is written holding a "Sales" model
 * with two entities and one relationship, plus a view for role "clerk" that hides Phone and Region
 * and filters on Region. ReportEnv is pointed at that file and the registry is cleared; after each
 * test the registry is cleared again and the file deleted. Tests read models through XEngine,
 * change and save them, then clear the registry so the next read comes from the file.
 */
package fendato.uql.erm;

import static org.junit.Assert.*;

import fendato.report.ReportEnv;
import fendato.uql.jdbc.XBinaryCondition;
import fendato.uql.service.DataSourceRegistry;
import fendato.uql.service.XEngine;
import fendato.util.Tool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DataModelTest {
   @Before
   public void writeRegistry() throws Exception {
      file = File.createTempFile("datasource", ".xml");
      FileWriter out = new FileWriter(file);
      out.write("<registry><datamodel name=\"Sales\" datasource=\"db\" " +
         "showSystemTables=\"true\">" +
         "<entity name=\"Customer\">" +
         "<attribute name=\"Name\" table=\"customers\" column=\"name\"/>" +
         "<attribute name=\"Phone\" table=\"customers\" column=\"phone\"/>" +
         "<attribute name=\"Region\" table=\"customers\" column=\"region\"/>" +
         "</entity><entity name=\"Order\">" +
         "<attribute name=\"Total\" table=\"orders\" column=\"total\"/>" +
         "</entity><relationship>" +
         "<left><table>orders</table><column>cust_id</column></left>" +
         "<right><table>customers</table><column>id</column></right>" +
         "</relationship></datamodel>" +
         "<virtualmodel parent=\"Sales\"><role>clerk</role>" +
         "<condition>[Customer].[Region] = 'East'</condition>" +
         "<attributeref entity=\"Customer\" attribute=\"Phone\"/>" +
         "<attributeref entity=\"Customer\" attribute=\"Region\"/>" +
         "</virtualmodel></registry>");
      out.close();
      ReportEnv.setProperty("datasource.registry.file", file.getPath());
      // Clearing after the property is set makes the next lookup start from this file.
      DataSourceRegistry.clear();
   }

   @After
   public void dropRegistry() {
      DataSourceRegistry.clear();
      file.delete();
   }

   @Test
   public void modelIsReadAndWrittenThroughEngine() throws Exception {
      XDataModel dm = new XEngine().getDataModel("Sales");
      XAttribute name = dm.getEntity("Customer").getAttribute("Name");

      assertEquals("customers", name.getMappedTable());
      assertEquals("name", name.getMappedColumn());
      // The lookup names the two tables in the opposite order to the XML's left and right, and it
      // still finds the relationship.
      assertEquals("cust_id", dm.findRelationship("customers", "orders").getLeftColumn());

      dm.removeEntity("Order");
      // The ampersand and angle brackets must survive being saved and read back.
      dm.setDescription("Sales & <returns>");
      new XEngine().updateDataModel(dm, null);
      // Clearing here makes the next getDataModel read the saved file.
      DataSourceRegistry.clear();
      dm = new XEngine().getDataModel("Sales");

      assertNull(dm.getEntity("Order"));
      assertEquals("phone", dm.getEntity("Customer").getAttribute("Phone").getMappedColumn());
      // The relationship stays after the Order entity is removed.
      assertEquals(1, dm.getRelationshipCount());
      assertEquals("Sales & <returns>", dm.getDescription());
   }

   @Test
   public void roleViewHidesAttributesAndRows() throws Exception {
      XEngine engine = new XEngine();
      // Of the two roles only clerk has a view, and that view is what comes back.
      VirtualPrivateModel vm = (VirtualPrivateModel)
         engine.getDataModel("Sales", new String[] {"guest", "clerk"});
      XEntity customer = vm.getEntity("Customer");

      // two neighbouring attributes are both hidden
      assertNull(customer.getAttribute("Phone"));
      assertNull(customer.getAttribute("Region"));
      assertNotNull(customer.getAttribute("Name"));
      // Hiding applies only within the view, so the plain model keeps Phone.
      assertNotNull(engine.getDataModel("Sales").getEntity("Customer").getAttribute("Phone"));
      // a role with markup characters is saved and read back
      DataSourceRegistry reg = DataSourceRegistry.getRegistry();
      reg.getVirtualPrivateModels("Sales")[0].addRole("R&D");
      reg.save();
      DataSourceRegistry.clear();
      // After the reload, the added role alone is enough to get the view.
      assertTrue(new XEngine().getDataModel("Sales", new String[] {"R&D"})
         instanceof VirtualPrivateModel);
      // the old-style condition is mapped onto the table column
      assertEquals("customers.region",
         ((XBinaryCondition) vm.getConditions()).getExpression1().toString());
   }

   @Test
   public void roleWithNoViewGetsNoModel() throws Exception {
      XEngine engine = new XEngine();

      // guest has no view, so it gets no model, while null roles get the plain model.
      assertNull(engine.getDataModel("Sales", new String[] {"guest"}));
      assertFalse(engine.getDataModel("Sales", null) instanceof VirtualPrivateModel);
   }

   @Test
   public void engineCopyKeepsShowSystemTables() throws Exception {
      assertTrue(new XEngine().getDataModel("Sales").isShowSystemTables());
   }

   @Test
   public void addedRelationshipJoinsItsTwoTables() {
      XDataModel dm = new XDataModel("m", "db");
      // The arguments are left column, left table, right table and right column, as the checks
      // below show.
      XRelationship rel = dm.addRelationship("cust_id", "orders", "customers", "id");

      assertEquals("orders", rel.getLeftTable());
      assertEquals("cust_id", rel.getLeftColumn());
      assertEquals(1, dm.findRelationships("customers", "orders").length);
      // a relationship added after a search is found by the next one
      dm.addRelationship("order_id", "lines", "orders", "id");
      // Customers and lines have no direct link, so the result is two relationships, the path
      // through orders.
      assertEquals(2, dm.findRelationships("customers", "lines").length);
   }

   @Test
   public void oldConditionOnAnUnknownAttributeIsDroppedAndTheViewLoads() throws Exception {
      VirtualPrivateModel vm = new VirtualPrivateModel(new XEngine().getDataModel("Sales"));
      vm.parseXML(Tool.parseXML(new ByteArrayInputStream(("<virtualmodel parent=\"Sales\">" +
         "<condition>[Customer].[Fax] = '1'</condition>" +
         "<attributeref entity=\"Customer\" attribute=\"Phone\"/></virtualmodel>")
         .getBytes())).getDocumentElement());

      // The condition on Fax, an attribute Customer lacks, is dropped, while the Phone reference
      // still hides Phone.
      assertNull(vm.getConditions());
      assertNull(vm.getEntity("Customer").getAttribute("Phone"));
   }

   private File file;
}
