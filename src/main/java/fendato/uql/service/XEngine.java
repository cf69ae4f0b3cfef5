package fendato.uql.service;

import fendato.uql.VariableTable;
import fendato.uql.XDataSelection;
import fendato.uql.XDataSource;
import fendato.uql.XLog;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.uql.erm.VirtualPrivateModel;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XModelHandler;
import fendato.uql.schema.QueryVariable;
import fendato.uql.schema.UserVariable;
import fendato.uql.schema.XVariable;
import fendato.uql.util.Config;
import fendato.uql.util.DerivedHandler;
import fendato.uql.util.DerivedQuery;
import fendato.uql.util.XUtil;

import java.io.IOException;
import java.rmi.AccessException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>This class is the actual implementation used to respond an xquery
 * repository client. It maintains information for each individual user
 * and data sources registered with the system. The engine initially loads
 * all records from the data source and query registries.
 *
 * <p>When a client needs to connect to a data source, the engine will locate
 * the data source. Based on the type field of the data source, the engine
 * instantiates the corresponding handler and keeps it for the session, so
 * later queries of the same session on the same data source reuse it.
 */
public class XEngine implements XRepository {
    /**
     * Create an XRepository implementation.
     */
    public XEngine() {
	// A failure to load either registry is only logged, which leaves dxreg or qreg null and makes
	// later calls on them fail.
	try {
	    dxreg = DataSourceRegistry.getRegistry();
	    qreg = QueryRegistry.getRegistry();
	}
	catch(Exception e) {
	    XLog.print(e);
	}
    }

    /**
     * @return a string array of data source names
     */
    public String[] getDataSourceNames() {
	return dxreg.getDataSourceNames();
    }

    /**
     * Get a data source definition
     * @param name data source name
     * @return XDataSource object
     */
    public XDataSource getDataSource(String name) {
	XDataSource val = dxreg.getDataSource(name);

	try {
	    // A copy is returned so callers cannot change the registry's definition; if cloning fails,
	    // the shared object itself is returned.
	    return (XDataSource) val.clone();
	}
	catch(Exception e) {
	    // ignore this error
	}
	return val;
    }

    /**
     * Update a data source definition
     * @param xds data source definition
     * @param oname previous data source name (for rename) null otherwise.
     * @exception java.io.IOException file IO error
     */
    public void updateDataSource(XDataSource xds, String oname)
	throws IOException {
	XDataSource val = null;
	String vname = oname;

	// On rename the old entry is removed first, so the saved registry holds the definition under
	// the new name only.
	if(oname != null) {
	    dxreg.removeDataSource(oname);
	    vname = oname;
	}
	else
	    vname = xds.getName();

	dxreg.setDataSource(xds);
	dxreg.save();

	// reset data model
	String[] dms = this.getDataModelNames();

	// Data models are repointed only on rename, and every model found using the old name is
	// updated.
	for(int i = 0; dms != null && oname != null && i < dms.length; i++) {
	    XDataModel dm = getDataModel(dms[i], null);

	    if(dm.getDatasource().equals(oname)) {
		dm.setDatasource(xds.getName());
		dxreg.setDataModel(dm);
	    }
	}

	dxreg.save();

	// reset source used by queries
	String names[] = qreg.getQueryNames();

	for(int i = 0; i < names.length; i++) {
	    XQuery query = qreg.getQuery(names[i]);
	    XDataSource datasource = query.getDataSource();

	    // vname is the old name on rename, so queries pointing at the old data source are moved to
	    // the new definition.
	    if(datasource != null && datasource.getName().equals(vname)) {
		query.setDataSource(xds);
	    }
	}

	qreg.save();
    }

    /**
     * remove a data source from the repository
     */
    public void removeDataSource(String dsname)
	throws IOException {
	// Removing a data source is refused while any query still uses it; nothing is removed or saved
	// in that case.
	String names[] = qreg.getQueryNames();
	for(int i = 0; i < names.length; i++) {
	    XQuery query = qreg.getQuery(names[i]);
	    XDataSource xds = query.getDataSource();

	    if(xds != null && xds.getName().equals(dsname)) {
		throw new IOException("Datasource used by query, remove query " +
			       "before deleting datasource: " + query.getName());
	    }
	}

	String[] dms = this.getDataModelNames();

	// Every data model found on this data source is removed.
	for(int i = 0; dms != null && i < dms.length; i++) {
	    XDataModel dm = getDataModel(dms[i], null);

	    if(dm.getDatasource().equals(dsname)) {
		// reset data model
		dxreg.removeDataModel(dm.getName());
	    }
	}

	dxreg.removeDataSource(dsname);
	dxreg.save();
    }

    /**
     * @return a string array of data model names
     */
    public String[] getDataModelNames() throws RemoteException {
	return dxreg.getDataModelNames();
    }

    /**
     * Get a data model definition
     * @param name data model name
     * @return XDataModel object
     */
    public XDataModel getDataModel(String name) throws RemoteException {
	return getDataModel(name, null);
    }

    /**
     * Get a data model with configured access privileges
     * @param name data model name
     * @param roles roles of the user
     * @return XDataModel object
     */
    public XDataModel getDataModel(String name, String[] roles)
	throws RemoteException {
	XDataModel model = dxreg.getDataModel(name, roles);

	try {
	    // A copy is returned so callers can edit the model without changing the registry's version
	    // until updateDataModel is called.
	    return (model != null) ? (XDataModel) model.clone() : null;
	}
	catch(Exception e) {
            XLog.print(e);
	}
	return null;
    }

    /**
     * Get the priority of the specified data model in a datasource.
     */
    public int getDataModelPriority(String dsname, String model)
	throws RemoteException {
	return dxreg.getDataModelPriority(dsname, model);
    }

    /**
     * Set the priority of the specified data model in a datasource.
     */
    public void setDataModelPriority(String dsname, String model, int val)
	throws RemoteException {
	dxreg.setDataModelPriority(dsname, model, val);
    }

    /**
     * Update a data model definition
     * @param model data model definition
     * @param oname previous name of the data model
     * @exception java.io.IOException file IO error
     */
    public void updateDataModel(XDataModel model, String oname)
	throws RemoteException, IOException {
	// The old entry is dropped on rename before the new one is stored, so both names never exist
	// at once.
	if(oname != null) {
	    dxreg.removeDataModel(oname);
	}

	dxreg.setDataModel(model);
	dxreg.save();
    }

    /**
     * remove a data model from the configuration
     */
    public void removeDataModel(String name)
	throws RemoteException, IOException {
	dxreg.removeDataModel(name);
	dxreg.save();
    }

    /**
     * add an associated model definition
     */
    public void addVirtualPrivateModel(VirtualPrivateModel model, String connection)
	throws RemoteException, IOException {
	dxreg.addVirtualPrivateModel(model, connection);
	dxreg.save();
    }

    /**
     * remove an associated model definition
     */
    public void removeVirtualPrivateModel(VirtualPrivateModel model, String connection)
	throws RemoteException, IOException {
	dxreg.removeVirtualPrivateModel(model, connection);
	dxreg.save();
    }

    /**
     * get associated models
     */
    public VirtualPrivateModel[] getVirtualPrivateModels(String connection)
	throws RemoteException {
	return dxreg.getVirtualPrivateModels(connection);
    }

    /**
     * set associated models
     */
    public void setVirtualPrivateModels(String connection,
					VirtualPrivateModel[] models)
	throws RemoteException, IOException {
	dxreg.setVirtualPrivateModels(connection, models);
	dxreg.save();
    }

    /**
     * Get a list of query names
     * @return query names defined in the repository
     */
    public String[] getQueryNames() {
	return qreg.getQueryNames();
    }

    /**
     * Get a query definition with query name
     * @param name query name
     * @return XQuery object
     */
    public XQuery getQuery(String name) {
	XQuery val = qreg.getQuery(name);

	try {
	    return (XQuery) val.clone();
	}
	catch(Exception e) {
	    // ignore this error
	}
	return val;
    }

    /**
     * Update a query definition
     * @param query query definition
     * @param oname previous query name (for rename) null otherwise.
     * @exception java.io.IOException file IO error
     */
    public void updateQuery(XQuery query, String oname) throws IOException {
	// The old name is removed before the new definition is stored, so a rename leaves one entry.
	if(oname != null) {
	    qreg.removeQuery(oname);
	}

	qreg.setQuery(query);
	qreg.save();

	// reset all handlers of the query's data source when the query changes
	XDataSource ds = query.getDataSource();
	// Handlers of every session connected to this data source are reset, not only the caller's,
	// because they all share the changed query definition.
	Enumeration iter = sessionrun.keys();

	while(iter.hasMoreElements()) {
	    Pair pair = (Pair) iter.nextElement();

	    if(pair.second.equals(ds)) {
		XHandler h = (XHandler) sessionrun.get(pair);
		h.reset();
	    }
	}
    }

    /**
     * remove a query from the repository
     */
    public void removeQuery(String name) throws IOException {
	qreg.removeQuery(name);
	qreg.save();
    }

    /**
     * Bind the server object to the session across the remote
     * boundary.
     */
    public Object bind(Object session) throws RemoteException, AccessException {
	return session;
    }

    /**
     * Close all connections under the session.
     */
    public void close(Object session) throws RemoteException {
	// Hashtable enumerations do not fail on concurrent change, so removing entries inside this
	// loop does not throw; each handler is closed before its entry is removed.
	Enumeration iter = sessionrun.keys();

	while(iter.hasMoreElements()) {
	    Pair pair = (Pair) iter.nextElement();

	    if(pair.isSession(session)) {
		try {
		    XHandler h = (XHandler) sessionrun.get(pair);
		    h.close();
		}
		catch(Exception e) {
                    // A failing close is logged and the entry is still removed, so one broken
                    // handler cannot keep the session's other handlers open.
                    XLog.print(e);
		}

		sessionrun.remove(pair);
	    }
	}
    }

    /**
     * Get the connection parameters to connect to a data source or query.
     * @return null if a connection with the same parameter values already
     * established, otherwise, the parameters defined in the data source or
     * the connection parameters for the base data source of a query.
     */
    public UserVariable[] getConnectionParameters(Object session, String name)
    	throws RemoteException {
    	XQuery query = null;
    	XDataSource xds = null;

	// A name starting with ":" names a data source; any other name is a query name.
	if(name.startsWith(":")) {
	    return getConnectionParameters(session,
			       getDataSource(name.substring(1)));
	}
	else {
	    return getConnectionParameters(session, getQuery(name));
	}
    }

    /**
     * Get the connection parameters to connect to a data source or query.
     * @return null if a connection with the same parameter values already
     * established, otherwise, the parameters defined in the data source or
     * the connection parameters for the base data source of a query.
     */
    public UserVariable[] getConnectionParameters(Object session, XQuery query)
	throws RemoteException {
    	if(query == null) {
    	    throw new RemoteException("Query not found.");
    	}

	XDataSource xds = query.getDataSource();

	return getConnectionParameters(session, xds);
    }

    /**
     * Get the connection parameters to connect to a data source or query.
     * @return null if a connection with the same parameter values already
     * established, otherwise, the parameters defined in the data source or
     * the connection parameters for the base data source of a query.
     */
    public UserVariable[] getConnectionParameters(Object session,
                                                  XDataSource xds)
	throws RemoteException {
	if(xds == null) {
	    throw new RemoteException("Datasource not found.");
	}

	Pair pair = new Pair(session, xds);
	XHandler h = (XHandler) sessionrun.get(pair);

	// A null result means a handler already exists for this session and data source, so no
	// connection parameters need to be asked for again.
	if(h != null) {
	    return null;
	}

	return xds.getParameters();
    }

    /**
     * Get all the variables defined by a query.
     */
    public UserVariable[] getQueryParameters(Object session, String name,
					     boolean prompt)
	throws RemoteException {
	Vector vars = new Vector();

	populateVariables(session, name, vars, prompt);

	// if vars is empty, there is no variables defined
	if(vars.size() == 0) {
	    return null;
	}

	// convert to var array
	UserVariable[] avars = new UserVariable[vars.size()];
	vars.copyInto(avars);
	return avars;
    }

    /**
     * Get all the variables defined by a query.
     */
    public UserVariable[] getQueryParameters(Object session, XQuery query,
					     boolean prompt)
	throws RemoteException {
	Vector vars = new Vector();

	populateVariables(session, query, vars, prompt);

	// if vars is empty, there is no variables defined
	if(vars.size() == 0) {
	    return null;
	}

	// convert to var array
	UserVariable[] avars = new UserVariable[vars.size()];
	vars.copyInto(avars);
	return avars;
    }

    private void populateVariables(Object session, String name, Vector vars,
				   boolean prompt)
	throws RemoteException {
	XQuery query = getQuery(name);

	if(query == null) {
	    throw new RemoteException("Query not found: " + name);
	}

	populateVariables(session, query, vars, prompt);
    }

    private void populateVariables(Object session, XQuery query, Vector vars,
				   boolean prompt)
	throws RemoteException {
	XDataSource xds = query.getDataSource();
	// The query's data source is not checked for null here; populateVariables relies on every
	// reachable query having a data source.
	Pair pair = new Pair(session, xds);
	XHandler h = (XHandler) sessionrun.get(pair);

	// if no established connections, then we should include all
	// parameters defined in the datasource, otherwise, no parameters
	// required
	if(h == null) {
	    XUtil.append(vars, xds.getParameters());
	}

	Enumeration iter = query.getVariableNames();

	while(iter.hasMoreElements()) {
	    XVariable var = query.getVariable((String) iter.nextElement());

	    // With prompt set, only user variables marked for prompting are kept; with prompt clear,
	    // all user variables are. Query variables pull in the variables of the query they name,
	    // recursively, so a query that refers back to itself would recurse without end.
	    if((var instanceof UserVariable) &&
		(((UserVariable) var).isPrompt() || !prompt)) {
		vars.addElement(var);
	    }
	    else if(var instanceof QueryVariable) {
		populateVariables(
		    session, ((QueryVariable) var).getQuery(), vars, prompt);
	    }
	}
    }

    /**
     * Test connection.
     * @exception Exception detail of the reason why the test failed
     */
    public void testDatasource(Object session, XDataSource xds,
			       VariableTable vars)
	    throws Exception {
	if(xds == null) {
	    throw new RemoteException("Datasource not found.");
	}

	// always close current connection so we use the new saved connection
	// info
	close(session);
	Pair pair = new Pair(session, xds);
	XHandler h = (XHandler) sessionrun.get(pair);

	if(h != null) {
	    return;
	}

	String clzname = null;

	if(xds != null) {
	    clzname = Config.getHandlerClass(xds.getType());
	}

	// check if the data source is supported
	if(clzname != null && xds != null) {
	    // The handler is stored only if testDataSource returns normally; a failing test leaves the
	    // session with no handler for this data source.
	    h = (XHandler) Class.forName(clzname).newInstance();
	    h.setSession(session);
	    h.testDataSource(xds, vars);
	    sessionrun.put(pair, h);
	}
	else {
	    throw new Exception("Data source not supported: " + xds.getName());
	}
    }

    /**
     * Connect to a data source if not already connected.
     * @exception RemoteException if data source not found
     */
    public void connect(Object session, String name, VariableTable vars)
    	throws Exception {
    	XQuery query = null;
    	XDataSource xds = null;

	// A "::" prefix closes all of the session's connections first, then one colon is dropped so
	// the ":" data source branch below applies. For "::sales" the name becomes ":sales" and data
	// source "sales" is used.
	if(name.startsWith("::")) {
	    // always close current connection so we use the new saved connection
	    // info
	    close(session);
	    // Only one character is removed, leaving a single ":" prefix.
	    name = name.substring(1);
	}

	if(name.startsWith(":")) {
	    xds = getDataSource(name.substring(1));
	}
	else { // assume name is a query name
	    query = getQuery(name);

	    if(query == null) {
    		throw new RemoteException("Query not found: " + name);
    	    }

	    xds = query.getDataSource();
	}

	if(xds == null) {
	    throw new RemoteException("Datasource not found: " + name);
	}

	connect(session, xds, vars);
    }

    /**
     * Connect to a data source if not already connected.
     * @exception RemoteException failed to connect to data source
     */

    public void connect(Object session, XDataSource xds, VariableTable vars)
    	throws Exception {

    	if(xds == null) {
    	    throw new RemoteException("Datasource not found.");
    	}

    	// connection are session relative
    	Pair pair = new Pair(session, xds);
    	XHandler h = (XHandler) sessionrun.get(pair);

    	// already connected?
    	if(h != null) {
    	    return;
    	}

	String clzname = null;

	if(xds != null) {
	    clzname = Config.getHandlerClass(xds.getType());
	}

	// check if the data source is supported
	if(clzname != null && xds != null) {
	    // The handler is registered only after connect succeeds, so a failed connection is retried
	    // on the next call instead of reusing a half-open handler.
	    h = (XHandler) Class.forName(clzname).newInstance();
	    h.setSession(session);
	    h.connect(xds, vars);
	    sessionrun.put(pair, h);
	}
	else {
	    throw new Exception("Data source not supported: " + xds.getName());
	}
    }

    /**
     * Execute a query with no roles specified
     * @param query xquery name
     * @return the produced result
     * @exception Exception detail error for the reason
     */
    public XNode execute(Object session, String query, VariableTable vars)
	throws Exception {
	return execute(session, query, vars, null);
    }

    /**
     * Execute a query and return the results
     * @param qname xquery name
     * @param roles Roles the user is a member of.
     * A null array (not a empty array) means that no security restrictions are
     * applied
     * @return the produced result
     * @exception Exception detail error for the reason
     */
    public XNode execute(Object session, String qname, VariableTable vars,
        String[] roles) throws Exception {
        XQuery query = getQuery(qname);

        if(query == null) {
    	throw new IOException("Query not defined: " + qname);
        }

        return execute(session, query, vars, roles);
    }

    /**
     * Execute a query with no roles specified
     * @param query query definition.
     * @return the produced result
     * @exception Exception detail error for the reason
     */
    public XNode execute(Object session, XQuery query, VariableTable vars)
        throws Exception {
        return execute(session, query, vars, null);
    }

    /**
     * Execute a query and return the results
     * @param query query definition.
     * @param roles Roles the user is a member of.
     * A null array (not a empty array) means that no security restrictions are
     * applied
     * @return the produced result
     * @exception Exception detail error for the reason
     */
    public XNode execute(Object session, XQuery query, VariableTable vars,
			 String[] roles) throws Exception {
	long timer = System.currentTimeMillis();

	XDataSource xds = query.getDataSource();
	XHandler h = null;
	XQuery bquery;

	// only the handler lookup is synchronized, the query itself is
	// executed outside of the lock
	synchronized(sessionrun) {
	    h = (XHandler) sessionrun.get(new Pair(session, xds));

	    if(vars == null) {
	        vars = new VariableTable();
	    }

	    // no session handler available? create a new one
	    if(h == null) {
	        connect(session, xds, vars);
	        h = (XHandler) sessionrun.get(new Pair(session, xds));
    	    }

	    bquery = query;
	}

	// wrap the handler once for each level of derived query
	while(bquery.getType().equals("derived")) {
	    DerivedHandler dh = new DerivedHandler();

	    dh.setBaseHandler(h);
	    dh.setSession(session);
	    h = dh;
	    bquery = ((DerivedQuery) bquery).getBaseQuery();
	}

	// The original query is passed, not bquery, so the outermost wrapper sees the full derived
	// chain.
	XNode node = h.execute(query, vars, roles);

	XLog.print("Query " + query.getName(), timer);
	return node;
    }

    /**
     * Execute a query with no roles specified
     * @param xds data selection.
     * @return the produced result
     * @exception Exception detail error for the reason
     */
    public XNode execute(Object session, XDataSelection xds, VariableTable vars)
        throws Exception {
        return execute(session, xds, vars, null);
    }

    /**
     * Execute a query and return the results
     * @param xds data selection.
     * @param roles Roles the user is a member of.
     * A null array (not a empty array) means that no security restrictions are
     * applied
     * @return the produced result
     * @exception Exception detail error for the reason
     */
    public XNode execute(Object session, XDataSelection xds, VariableTable vars,
			 String[] roles) throws Exception {

	// An empty roles array is turned into a one-element default role, which keeps it apart from
	// null, the case where no security restrictions apply.
	if(roles != null && roles.length == 0) {
	    roles = new String[] {"{DEFAULT_ROLE}"};
	}

	// model no longer exist
	if(getDataModel(xds.getSource()) == null) {
	    throw new Exception("Data model \"" + xds.getSource() +
		"\" not found");
	}

	XDataModel model = getDataModel(xds.getSource(), roles);

	if(model == null) {
	    throw new Exception(
	    	"User does not have permission to access the data model: " +
		xds.getSource());
	}

	String type = getDataSource(model.getDatasource()).getType();
	String clzname = Config.getModelHandlerClass(type);
	String bclzname = Config.getHandlerClass(type);

	if(clzname == null || bclzname == null) {
	    throw new Exception("Data model not supported for " + type);
	}

	XHandler base = (XHandler) Class.forName(bclzname).newInstance();

	// The XHandler class is looked up once and kept in a static field for the model handler
	// constructor lookup; concurrent first calls may both load it, which yields the same class.
	if(cachedXHandlerClass == null) {
	    cachedXHandlerClass = loadClass("fendato.uql.service.XHandler");
	}

	// The model handler class must have a public constructor taking one XHandler; the freshly
	// created base handler is not connected through sessionrun.
	XModelHandler h = (XModelHandler)Class.forName(clzname).
				getConstructor(cachedXHandlerClass).
				newInstance(base);
	return h.execute(session, xds, model, vars);
    }

    /**
     * Get the meta data of the query from the handler connected for the
     * session and data source.
     */
    public XNode getMetaData(Object session, XDataSource xds, XNode query)
	throws Exception {
	XHandler h = (XHandler) sessionrun.get(new Pair(session, xds));

	if(h != null) {
	    return h.getMetaData(query);
	}
	// Metadata is available only after connect or testDatasource has registered a handler for this
	// session and data source.
	throw new Exception("Data source not connected: " + xds.getName());
    }

    /**
     * Hashtable key for sessionrun. hashCode and equals must stay consistent: both treat a null
     * member as equal only to null, and hashCode adds the member hashes, so the data source's own
     * equals and hashCode decide whether a lookup finds an existing handler.
     */
    class Pair {
	public Pair(Object session, Object xds) {
	    first = session; second = xds;
	}

	public int hashCode() {
	    return (first != null? first.hashCode() : 0) +
		(second != null? second.hashCode() : 0);
	}

	/**
	 * A non-Pair argument makes the cast throw, which is caught and reported as not equal rather
	 * than propagated.
	 */
	public boolean equals(Object obj) {
	    try {
		Pair pair = (Pair)obj;
		boolean f = false;
		boolean s = false;

		if((first == null && pair.first == null) ||
		   (first != null && pair.first != null &&
		    first.equals(pair.first)))
		    f = true;
		if((second == null && pair.second == null) ||
		   (second != null && pair.second != null &&
		    second.equals(pair.second)))
		    s = true;

		return f && s;
	    }
	    catch(Exception e) {
		return false;
	    }
	}

	/**
	 * Matches on the session member alone, so close can release every data source handler of one
	 * session.
	 */
	public boolean isSession(Object session) {
	    return first != null && first.equals(session);
	}

	Object first, second;
    }

    Hashtable sessionrun = new Hashtable();
    DataSourceRegistry dxreg;
    QueryRegistry qreg;

    static Class loadClass(String classname) {
        try {
            return Class.forName(classname);
        }
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // cache the XHandler class
    static Class cachedXHandlerClass;
}
