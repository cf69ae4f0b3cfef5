/*
 * Declares the operations of a data service, each taking an untyped session object as its first
 * argument. Data sources, SQL strings, XQuery objects and XDataSelection objects are accepted
 * through overloads. Variable tables supply values, and the execute overloads return an XNode
 * tree, with an optional String array for warnings. Methods declare java.rmi exceptions, so
 * implementations may be called remotely.
 */
package fendato.uql;

import fendato.uql.schema.UserVariable;

import java.rmi.AccessException;
import java.rmi.RemoteException;

/**
 * Data service interface.
 */
public interface XDataService {
   /**
    * Only bind declares AccessException as well as RemoteException.
    */
   public Object bind(Object session) throws RemoteException, AccessException;
   public UserVariable[] getConnectionParameters(Object session, String vpm)
      throws RemoteException;
   public UserVariable[] getConnectionParameters(Object session, XQuery query)
      throws RemoteException;
   public UserVariable[] getQueryParameters(Object session, String query,
      boolean nocache) throws RemoteException;
   public UserVariable[] getQueryParameters(Object session, XQuery query,
      boolean nocache) throws RemoteException;
   /**
    * The data source methods and execute declare plain Exception, so callers must handle any
    * checked failure.
    */
   public void testDatasource(Object session, XDataSource source,
      VariableTable vars) throws Exception;
   public void connect(Object session, String sql, VariableTable vars)
      throws Exception;
   public void connect(Object session, XDataSource source, VariableTable vars)
      throws Exception;
   public XNode execute(Object session, String sql, VariableTable vars)
      throws Exception;
   public XNode execute(Object session, String sql, VariableTable vars, String[] swarnings)
      throws Exception;
   public XNode execute(Object session, XQuery query, VariableTable vars)
      throws Exception;
   public XNode execute(Object session, XQuery query, VariableTable vars, String[] swarnings)
      throws Exception;
   public XNode execute(Object session, XDataSelection query, VariableTable vars)
      throws Exception;
   public XNode execute(Object session, XDataSelection query, VariableTable vars, String[] swarnings)
      throws Exception;
   public void close(Object session) throws RemoteException;
}
