/*
 * Checks JDBCConnectionPool against in-memory H2 databases. Connections are created ahead of need,
 * handed out, given back with releaseConnection and reused, and a caller blocks while none is
 * free. Each test uses its own database name, so pools don't share state.
 */
package fendato.uql.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fendato.util.Tool;

import java.io.ByteArrayInputStream;
import java.sql.Connection;

import org.junit.Test;

public class JDBCConnectionPoolTest {
   // a data source read from its registry entry, as DataSourceRegistry reads it
   static JDBCDataSource source(String url) throws Exception {
      JDBCDataSource ds = new JDBCDataSource();
      ds.setName("h2");
      ds.parseXML(Tool.parseXML(new ByteArrayInputStream(("<ds_jdbc driver=\"org.h2.Driver\" " +
         "url=\"" + url + "\" user=\"sa\" password=\"\"/>").getBytes())).getDocumentElement());
      return ds;
   }

   @Test
   public void precreatesTheConnectionsAskedForAndReusesThem()
      throws Exception
   {
      // The first argument is the number of connections created ahead of need, as the count of 3
      // below shows.
      JDBCConnectionPool pool = new JDBCConnectionPool(3, 5);
      JDBCDataSource ds = source("jdbc:h2:mem:pool1");
      Connection con = pool.getConnection(ds);

      // Polls up to 40 times at 100 ms until background creation reaches 3, then waits 700 ms more
      // so any extra creation would show in the count.
      for(int i = 0; i < 40 && pool.allConnections.size() < 3; i++) {
         Thread.sleep(100);
      }

      Thread.sleep(700);
      assertEquals(3, pool.allConnections.size());

      Connection con2 = pool.getConnection(ds);
      assertNotSame(con, con2);
      pool.releaseConnection(ds, con);
      pool.releaseConnection(ds, con2);
      // With both released, taking one again reuses a pooled connection, so the total stays 3.
      pool.getConnection(ds);
      assertEquals(3, pool.allConnections.size());
   }

   @Test
   public void exhaustedPoolWaitsForARelease() throws Exception {
      // With a single connection held by con, the waiter's request has to block.
      final JDBCConnectionPool pool = new JDBCConnectionPool(1, 1);
      final JDBCDataSource ds = source("jdbc:h2:mem:pool2");
      final Connection[] got = new Connection[1];
      Connection con = pool.getConnection(ds);
      Thread waiter = new Thread() {
         public void run() {
            got[0] = pool.getConnection(ds);
         }
      };

      waiter.start();
      Thread.sleep(300);
      // Still alive after 300 ms means the waiter is blocked rather than finished or failed.
      assertTrue(waiter.isAlive());
      pool.releaseConnection(ds, con);
      waiter.join(5000);
      // The waiter receives the very connection that was released.
      assertSame(con, got[0]);
   }

   @Test
   public void badURLGivesNoConnection() throws Exception {
      // An unknown JDBC URL makes getConnection return null instead of throwing.
      assertNull(new JDBCConnectionPool(1, 1).getConnection(
         source("jdbc:nosuchdb:x")));
   }
}
