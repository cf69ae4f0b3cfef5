package fendato.uql.jdbc;

import fendato.uql.VariableTable;
import fendato.uql.XDataSource;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.XTableNode;
import fendato.uql.path.XSelection;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XTypeNode;
import fendato.uql.service.XHandler;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * Runs JDBC queries. Each query and metadata call takes a connection for
 * the data source from one shared JDBCConnectionPool and gives it back when
 * done, so equal data sources share connections; execute runs a query's
 * statement, binding each $(name) in the statement as a parameter with the
 * value of that variable, and returns the rows as a table node.
 */
public class JDBCHandler extends XHandler {
   /**
    * Create a handler that is not connected.
    */
   public JDBCHandler() {
   }

   /**
    * Connect to a JDBC data source: a connection is taken from the pool and
    * given back, so a data source that cannot be reached fails here.
    * @param xds the JDBCDataSource.
    * @param vars the connection variables (not used).
    */
   public void connect(XDataSource xds, VariableTable vars) throws Exception {
      // execute and getMetaData use the data source set here, so connect must run before them.
      ds = (JDBCDataSource) xds;
      // The connection only proves the source is reachable and goes straight back to the pool.
      pool.releaseConnection(ds, getConnection());
   }

   /**
    * Test a data source by connecting to it.
    */
   public void testDataSource(XDataSource xds, VariableTable vars)
      throws Exception
   {
      connect(xds, vars);
   }

   /**
    * Run a JDBCQuery with its max rows and timeout (seconds); zero means
    * no limit.
    * @param query the JDBCQuery.
    * @param vars the values of the statement's $(name) variables.
    * @param roles not used.
    * @return the rows as an XTableNode.
    */
   public XNode execute(XQuery query, VariableTable vars, String[] roles)
      throws Exception
   {
      Vector names = new Vector();
      // names receives the variable names in the order their parameters appear in the returned
      // SQL.
      String sql = JDBCQuery.toParameterSQL(
         ((JDBCQuery) query).getSQLDefinition().getSQLString(), names);
      Connection conn = getConnection();
      PreparedStatement stmt = null;

      try {
         stmt = conn.prepareStatement(sql);

         for(int i = 0; i < names.size(); i++) {
            Object val = vars.get((String) names.elementAt(i));
            // A value given as an XNode is bound by its value. JDBC parameter indexes start at 1.
            stmt.setObject(i + 1,
               val instanceof XNode ? ((XNode) val).getValue() : val);
         }

         int max = query.getMaxRows();
         int timeout = query.getTimeout();

         // Zero or a negative value leaves the driver's default, which is no limit.
         if(max > 0) {
            stmt.setMaxRows(max);
         }

         if(timeout > 0) {
            stmt.setQueryTimeout(timeout);
         }

         return read(stmt.executeQuery());
      }
      finally {
         // This runs even when the query fails, so the connection always returns to the pool. read
         // has consumed the rows before the statement closes.
         if(stmt != null) {
            stmt.close();
         }

         pool.releaseConnection(ds, conn);
      }
   }

   /**
    * Get database metadata. For a null request the result holds a node for
    * each table and view, with schema and catalog attributes; for a node
    * named after a table (with optional schema and catalog attributes) it
    * holds a type node for each column. Either way the nodes are the
    * children of the returned node's "Result" child.
    */
   public XNode getMetaData(XNode req) throws Exception {
      Connection conn = getConnection();

      try {
         return getMetaData(req, conn.getMetaData());
      }
      finally {
         pool.releaseConnection(ds, conn);
      }
   }

   /**
    * Get the metadata of a request from the database's metadata.
    */
   private XNode getMetaData(XNode req, DatabaseMetaData meta)
      throws Exception
   {
      // The root is named after the data source for a table list, or after the requested table.
      XNode root = new XNode(req == null ? ds.getName() : req.getName());
      XNode result = new XNode("Result");
      root.addChild(result);

      if(req == null) {
         // "%" matches every table name, and a null catalog and schema do not narrow the search.
         ResultSet rs = meta.getTables(null, null, "%",
            new String[] {"TABLE", "VIEW"});

         while(rs.next()) {
            XNode table = new XNode(rs.getString("TABLE_NAME"));
            table.setAttribute("schema", rs.getString("TABLE_SCHEM"));
            table.setAttribute("catalog", rs.getString("TABLE_CAT"));
            result.addChild(table);
         }

         rs.close();
         return root;
      }

      ResultSet rs = meta.getColumns(req.getAttribute("catalog"),
         req.getAttribute("schema"), req.getName(), "%");

      while(rs.next()) {
         // createPrimitiveType must return an XTypeNode here, or the cast throws
         // ClassCastException.
         XTypeNode col = (XTypeNode)
            XSchema.createPrimitiveType(getTypeName(rs.getInt("DATA_TYPE")));
         col.setName(rs.getString("COLUMN_NAME"));
         result.addChild(col);
      }

      rs.close();
      return root;
   }

   /**
    * Close the handler; the connections stay in the pool.
    */
   public void close() throws Exception {
   }

   /**
    * Take a connection for the data source from the pool.
    */
   private Connection getConnection() throws SQLException {
      Connection conn = pool.getConnection(ds);

      if(conn == null) {
         throw new SQLException("Cannot connect to " + ds.getURL());
      }

      return conn;
   }

   /**
    * The schema type name of a java.sql.Types code.
    */
   private static String getTypeName(int type) {
      // In JDBC, FLOAT is double precision and REAL is single precision, hence the split. NUMERIC
      // and DECIMAL also become double, and character, binary and all other codes map to "string".
      switch(type) {
      case Types.BIT:
      case Types.BOOLEAN:
         return "boolean";
      case Types.TINYINT:
         return "byte";
      case Types.SMALLINT:
         return "short";
      case Types.INTEGER:
         return "integer";
      case Types.BIGINT:
         return "long";
      case Types.REAL:
         return "float";
      case Types.FLOAT:
      case Types.DOUBLE:
      case Types.NUMERIC:
      case Types.DECIMAL:
         return "double";
      case Types.DATE:
         return "date";
      case Types.TIME:
         return "time";
      case Types.TIMESTAMP:
         return "timeInstant";
      default:
         return "string";
      }
   }

   /**
    * The rows of a result set, read at once so the statement can be closed.
    */
   private static XTableNode read(ResultSet rs) throws Exception {
      ResultSetMetaData meta = rs.getMetaData();
      String[] names = new String[meta.getColumnCount()];
      Class[] types = new Class[names.length];
      Vector rows = new Vector();

      for(int i = 0; i < names.length; i++) {
         // The label is the column's alias when one is given, which is how model queries name
         // columns after attributes.
         names[i] = meta.getColumnLabel(i + 1);

         try {
            // A driver that reports no class, or a class not on the classpath, leaves the column
            // typed as Object.
            types[i] = Class.forName(meta.getColumnClassName(i + 1));
         }
         catch(Exception ex) {
            types[i] = Object.class;
         }
      }

      while(rs.next()) {
         Object[] row = new Object[names.length];

         for(int i = 0; i < row.length; i++) {
            // All rows are held in memory; only the query's max rows bounds them.
            row[i] = rs.getObject(i + 1);
         }

         rows.addElement(row);
      }

      rs.close();
      return new XSelection.Table(names, types, rows);
   }

   // the pool shared by all JDBC handlers: one connection made at first,
   // at most five for a data source
   private static final JDBCConnectionPool pool = new JDBCConnectionPool(1, 5);
   private JDBCDataSource ds;
}
