package fendato.uql.jdbc;

import fendato.uql.XDataSource;

import java.sql.Connection;

/**
 * ConnectionPool interface is used to customize connection pool for the jdbc
 * pool.
 */
public interface ConnectionPool {
   /**
    * getConnection method will be called before query, if connection can't
    * be created, null will be returned.
    * @param ds data source info.
    * @return the jdbc connection, if it can't be created, return null.
    */
   public Connection getConnection(XDataSource ds);

   /**
    * releaseConnection method will be called after query is processed.
    * @param ds the current jdbc datasource.
    * @param conn the jdbc connection.
    */
   public void releaseConnection(XDataSource ds, Connection conn);
}
