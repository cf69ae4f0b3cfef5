package fendato.uql;

import fendato.uql.erm.VirtualPrivateModel;
import fendato.uql.erm.XDataModel;

import java.io.IOException;
import java.rmi.RemoteException;

/**
 * XRepository provides information about tables and columns.
 *
 */
public interface XRepository extends XDataService {
   /**
    * Get the data source definition names.
    * @return data source name array.
    * @exception Exception if data source could not be fetched.
    */
   public String[] getDataSourceNames() throws RemoteException;
   /**
    * Get an XDataSource.
    * @param name name of datasource to get.
    * @return data source.
    * @exception Exception if data source could not be fetched.
    */
   public XDataSource getDataSource(String name)
      throws RemoteException;
   /**
    * Update or insert an XDataSource.
    * @param dds data source.
    * @param status (optional) status of update operation (status provider).
    * @exception Exception if repository could not be updated.
    */
   public void updateDataSource(XDataSource dds, String status)
      throws RemoteException, IOException;
   /**
    * Remove a XDataSource.
    * @param name name of datasource to remove
    * @exception Exception if repository could not be updated.
    */
   public void removeDataSource(String name)
      throws RemoteException, IOException;
   /**
    * Get the data model names.
    * @return data model name array.
    * @exception Exception if table names could not be fetched.
    */
   public String[] getDataModelNames() throws RemoteException;
   /**
    * Get an XDataModel.
    * @param name name of table definition.
    * @return data model.
    * @exception Exception if XDataModel could not be fetched.
    */
   public XDataModel getDataModel(String name)
      throws RemoteException;
   /**
    * Get an XDataModel.
    * @param name name of table definition.
    * @param roles roles to acquire model for.
    * @return data model.
    * @exception Exception if XDataModel could not be fetched.
    */
   public XDataModel getDataModel(String name, String[] roles)
      throws RemoteException;
   /**
    * Get table priority.
    * @param name name of table definition.
    * @param owner status (optional)
    * @return table priority.
    * @exception Exception if getDataModelPriority() fails.
    */
   public int getDataModelPriority(String name, String owner)
      throws RemoteException;
   /**
    * Set table priority.
    * @param name name of table definition.
    * @param owner status (optional)
    * @param pri table priority.
    * @exception Exception if setDataModelPriority() fails.
    */
   public void setDataModelPriority(String name, String owner, int pri)
      throws RemoteException;
   /**
    * Update or insert a data model.
    * @param model data model.
    * @param status (optional) status of update operation.
    * @exception Exception if repository could not be updated.
    */
   public void updateDataModel(XDataModel model, String status)
      throws RemoteException, IOException;
   /**
    * Remove a data model.
    * @param name name of data model to remove.
    * @exception Exception if repository could not be updated.
    */
   public void removeDataModel(String name)
      throws RemoteException, IOException;
   /**
    * Add virtual private model restriction.
    * @param vmodel virtual private model.
    * @param user the user of the specified role restriction.
    * @exception Exception if model could not be added.
    */
   public void addVirtualPrivateModel(VirtualPrivateModel vmodel,
                                      String user)
      throws RemoteException, IOException;

   /**
    * Remove virtual private model.
    * @param vmodel virtual private model to be removed.
    * @param user the user of the specified role.
    * @exception Exception if model could not be removed.
    */
   public void removeVirtualPrivateModel(VirtualPrivateModel vmodel,
                                         String user)
      throws RemoteException, IOException;

   /**
    * Get all virtual private model restrictions of a user.
    * @param user the user of the specified role
    * @return all virtual private models for a user.
    */
   public VirtualPrivateModel[] getVirtualPrivateModels(String user)
      throws RemoteException;

   /**
    * Set the virtual private models of a user.
    * @param user the user of the specified role.
    * @param vmodels virtual private models of the specified user.
    * @exception Exception if model could not be set.
    */
   public void setVirtualPrivateModels(String user,
                                       VirtualPrivateModel[] vmodels)
      throws RemoteException, IOException;

   /**
    * Get the query names.
    * @return query name array.
    * @exception Exception if query names could not be fetched.
    */
   public String[] getQueryNames() throws RemoteException;
   /**
    * Get an XQuery.
    * @param name name of query definition.
    * @return query.
    * @exception Exception if XQuery could not be fetched.
    */
   public XQuery getQuery(String name)
      throws RemoteException;
   /**
    * Update or insert an XQuery.
    * @param qs query.
    * @param status (optional) status of update operation (status provider).
    * @exception Exception if repository could not be updated.
    */
   public void updateQuery(XQuery qs, String status)
      throws RemoteException, IOException;

   /**
    * Remove a XQuery.
    * @param name name of query to remove
    * @exception Exception if query could not be removed.
    */
   public void removeQuery(String name)
      throws RemoteException, IOException;

   /**
    * Get the actual meta data from the database
    * to adjust guessing types
    */
   public XNode getMetaData(Object context, XDataSource query, XNode metaData) throws Exception;
}
