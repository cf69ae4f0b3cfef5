package fendato.uql.jdbc;

import fendato.uql.XDataSource;
import fendato.uql.XLog;
import fendato.util.GroupedThread;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * JDBCConnectionPool, with connection pooling implemented.
 *
 * Each connection serves up to the data source's max cursor count of open
 * cursors, and at most maxsize connections are created on demand.
 */

public class JDBCConnectionPool implements ConnectionPool {
   public JDBCConnectionPool(int size, int maxsize) {
      this.size = size;
      this.maxsize = maxsize;
   }
   
   // return a connection
   public Connection getConnection(XDataSource ds) {
       // unknow connection type
      if(ds == null || !(ds.getType().equals("jdbc"))) {
	 return null;
      }

      initDataSource(ds);

      MiniPool pool = (MiniPool) poolMap.get(ds);

      if(pool == null) {
	 return null;
      }

      return pool.getConnection(ds);
   }

   // release the connection back to pool
   public void releaseConnection(XDataSource ds, Connection con) {
      if(con == null) {
	 return;
      }

      MiniPool pool = (MiniPool) poolMap.get(ds);

      if(pool == null) {
	 XLog.print("Internal error: connection pool lost for " + ds.getName());
	 return;
      }

      // connection is not valid
      if(!allConnections.contains(con)) {
	 try {
	    con.close();
	 }
	 // if closing fails, just leave it hanging
	 catch(Exception ex) {
	 }

	 return;
      }

      pool.releaseConnection(ds, con);
   }

   /**
    * Synchronized so concurrent first requests for one data source build a single pool; later
    * calls return at the check below.
    */
   private synchronized void initDataSource(XDataSource xds) {
      if(poolMap.get(xds) != null) {
	 return;
      }

      try {
	 // The pool is built from a clone, and the clone is the key stored in poolMap.
	 JDBCDataSource ds = (JDBCDataSource) xds.clone();

	 try {
	    if(ds.getDriver() != null) {
	       Class.forName(ds.getDriver());
	    }
	 }
	 catch(ClassNotFoundException ex) {
	    XLog.print(classNotFound + ds.getDriver());
	 }

	 // The pool is registered in poolMap only if its first connection opens; otherwise
	 // getConnection keeps returning null for this data source.
	 MiniPool pool = new MiniPool(this);
	 pool.initDataSource(ds);
      }
      catch(Exception ex) {
	 XLog.print(initFail + xds.getName());
      }
   }

   /**
    * Returns null when the driver cannot connect. A failure to set the default catalog is ignored
    * and the connection is still returned.
    */
   private static Connection createConnection(JDBCDataSource ds) {
      Connection con = null;

      String url = ds.getURL();
      String user = ds.getUser();
      String passwd = ds.getPassword();

      try {
	 con = DriverManager.getConnection(url, user, passwd);

         // Set default database
         String defaultDb = ds.getDefaultDatabase();

         if(defaultDb != null && defaultDb.length() > 0) {
            try {
               con.setCatalog(defaultDb);
            }
            catch(Exception exc)
            {
            }
         }
      }
      catch(SQLException err) {
	 XLog.print(connectionError + ds.getName());
      }

      return con;
   }

   /**
    * Holds the connections of one data source. semaphore counts connections whose open cursors
    * reached maxcursor, so semaphore equal to the list size means every connection is full.
    */
   static class MiniPool {
      // constructor
      MiniPool(JDBCConnectionPool owner) {
	 this.owner = owner;
	 semaphore = 0;
	 maxcursor = 0;
	 connections = new ArrayList();
	 lastGC = 0;
      }
      
      // get an available connection from the pool
      public Connection getConnection(XDataSource ds) {
	 // Loops until a connection is handed out; a full pool at maxsize waits up to 30 seconds per
	 // round and then checks again.
	 while(true) {
	    synchronized(connections) {
	       int i = connections.size();

	       // all the connections are busy
	       // makes more connections if not enough
	       if(semaphore == i) {
		  // create a new connection if below the maximum
		  if(i < owner.maxsize) {
		     // A failed connect returns null at once rather than waiting for another connection.
		     Connection con = createConnection((JDBCDataSource)ds);

		     if(con != null) {
			ConnectionCursorCounter ccc =
                           new ConnectionCursorCounter(con);
			
			// insert with most priority
			connections.add(0, ccc);
			owner.allConnections.add(con);

			// tell other threads the pool changed
			connections.notifyAll();

			return ccc.openConnection();
		     }
		     else {
			return null;
		     }
		  }
		  
		  // no more available connection
		  try {
		     // Woken early by notifyAll from a release, a new connection or the initializer
		     // thread.
		     connections.wait(30000);
		  }
		  // the other thread dropped the connection notifyAll,
		  // try again
		  catch(InterruptedException ex) {
		  }
	       }
	       else {
		  // attempt to search out a usable connection
		  Connection con = searchConnection();
		  
		  if(con != null) {
		     return con;
		  }
	       }
	    }

	    // periodic garbage collection makes sure every connection can be
	    // utilized
	    if(System.currentTimeMillis() - lastGC > 30000) {
	       System.gc();
	       lastGC = System.currentTimeMillis();
	    }
	 }
      }
      
      /**
       * Returns null when every connection is at maxcursor or failed the test statement.
       */
      private Connection searchConnection() {
	 synchronized(connections) {
	    for(int i = 0; i < connections.size(); i++) {
	       // search for one non-busy connection
	       ConnectionCursorCounter con = (ConnectionCursorCounter)
		  connections.get(i);

	       // a available connection
	       if(con.getOpenCursors() < maxcursor) {
		  // test connection, catch exception to fix faulty connection
		  try {
		     // Opening and closing a statement checks that the connection still works before it is
		     // handed out.
		     con.getConnection().createStatement().close();
		  }
		  catch(Exception ex) {
		     // a faulty connection is dropped only when it is idle
		     if(con.getOpenCursors() == 0) {
			// remove from current position
			connections.remove(i);
			
			// attempt to close the faulty connection
			try {
			   con.getConnection().close();
			}
			// the connection is really broken so leave it unclosed
			catch(Exception ex2) {
			}
			
			// The removal shifted the next entry into index i, so it is examined again.
			--i;
		     }

		     // continue searching for available connection
		     continue;
		  }

		  // move the most recently used connection to the end
		  connections.remove(i);
		  connections.add(con);
		  connections.notifyAll();
		  return con.openConnection();
	       }
	    }

	    // no more available connection
	    connections.notifyAll();
	    return null;
	 }
      }

      // release a connection back to pool
      public void releaseConnection(XDataSource ds, Connection con) {
	 // Only the first entry wrapping this exact connection object is released.
	 synchronized(connections) {
	    for(int i = 0; i < connections.size(); i++) {
	       ConnectionCursorCounter ccc = (ConnectionCursorCounter)
		  connections.get(i);

	       if(ccc.getConnection() == con) {
		  try {
		     ccc.releaseConnection();
		  }
		  catch(Exception ex) {
		     XLog.print(cursorStateError + ds.getName());
		  }

		  break;
	       }
	    }

	    // tell other threads the pool changed
	    connections.notifyAll();
	 }
      }

      private void initDataSource(JDBCDataSource ds) {
	 Connection con = createConnection(ds);

	 if(con != null) {
	    connections.add(new ConnectionCursorCounter(con));
	    owner.allConnections.add(con);
	    owner.poolMap.put(ds, this);

	    // make other connections of different cursor states available as
	    // speedily as possible
	    new ConnectionInitializor(this, owner.size - 1, ds).start();
	 }
      }

      static class ConnectionInitializor extends GroupedThread {
	 // constructor
	 ConnectionInitializor(MiniPool miniPool, int number, JDBCDataSource jds) {
	    this.miniPool = miniPool;
	    setPriority(MIN_PRIORITY);
	    connectionCount = 0;
	    this.jds = null;
	    connectionCount = number;
	    this.jds = jds;

	    // maximum cursor is set the first time for each connection pool
	    miniPool.maxcursor = jds.getMaxCursor();
	 }

	 public void run() {
	    // lock to make sure there is no race
	    synchronized(miniPool.connections) {
	       for(int i = 0; i < connectionCount; i++) {
		  Connection con = createConnection(jds);

		  if(con != null) {
		     // take a short sleep to make sure no hanging connection
		     try {
			Thread.sleep(500);
		     }
		     catch(InterruptedException ex) {
		     }

		     miniPool.connections.add(0, miniPool.new
			ConnectionCursorCounter(con));
		     miniPool.owner.allConnections.add(con);
		  }
	       }
	       
	       miniPool.connections.notifyAll();
	    }
	 }

	 private int connectionCount = 0;
	 private JDBCDataSource jds = null;
	 private final MiniPool miniPool;
      }

      // a connection wrapper class to count open cursors per connection
      class ConnectionCursorCounter {
	 // initialize with a connection
	 ConnectionCursorCounter(Connection con) {
	    this.con = con;
	 }

	 // number of open cursors
	 int getOpenCursors() {
	    return openCursors;
	 }

	 // returns a connection object
	 Connection getConnection() {
	    return con;
	 }
	 
	 // allocates a connection
	 Connection openConnection() {
	    openCursors++;

	    // The connection becomes full when its count reaches maxcursor. For example, with
	    // maxcursor 3, the third open adds one to semaphore.
	    if(openCursors >= maxcursor) {
	       semaphore++;
	    }
	    
	    return con;
	 }

	 // releases a connection
	 void releaseConnection() throws Exception {
	    // Releasing with no open cursors is an error; the caller logs it and the counts are left
	    // unchanged.
	    if(openCursors == 0) {
	       throw new Exception();
	    }

	    openCursors--;

	    // Dropping from maxcursor to maxcursor - 1 undoes the increment made in openConnection.
	    // For example, with maxcursor 3, going from 3 to 2 subtracts one from semaphore.
	    if(openCursors == maxcursor - 1) {
	       semaphore--;
	    }
	 }

	 Connection con = null;
	 int openCursors = 0;  // number of cursors opened for this connection
      }

      private int semaphore = 0; // number of fully utilized connections
      private int maxcursor = 0; // max cursor number per connection
      private ArrayList connections = new ArrayList(); // all the connections
      private long lastGC = 0;  // last garbage collection
      private final JDBCConnectionPool owner;
   }

   static String connectionError =
      "Connection Pool failed to create a new connection for: ";

   static String classNotFound = "Class not found: ";

   static String initFail = "Fail to init pools for: ";

   static String cursorStateError = "Incorrect cursor state for: ";

   // the map between a data source and a minipool
   Hashtable poolMap = new Hashtable();

   // all the connections in the pools, added to by the initializer threads
   Set allConnections = Collections.synchronizedSet(new HashSet());

   int size = 0;
   /**
    * Upper bound on connections per data source, checked before each new connection in
    * MiniPool.getConnection.
    */
   int maxsize = 15;
}
