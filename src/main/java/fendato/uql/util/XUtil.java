package fendato.uql.util;

import fendato.report.ReportEnv;
import fendato.uql.VariableTable;
import fendato.uql.XDataService;
import fendato.uql.XDataSource;
import fendato.uql.XFactory;
import fendato.uql.XLog;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.uql.XSequenceNode;
import fendato.uql.XTableNode;
import fendato.uql.builder.VariableEntry;
import fendato.uql.erm.AttributeRef;
import fendato.uql.erm.XAttribute;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XEntity;
import fendato.uql.schema.BooleanValue;
import fendato.uql.schema.ByteValue;
import fendato.uql.schema.CharacterValue;
import fendato.uql.schema.DoubleValue;
import fendato.uql.schema.EnumValue;
import fendato.uql.schema.FloatValue;
import fendato.uql.schema.IntegerValue;
import fendato.uql.schema.LongValue;
import fendato.uql.schema.ShortValue;
import fendato.uql.schema.StringValue;
import fendato.uql.schema.TimeInstantValue;
import fendato.uql.schema.UserVariable;
import fendato.uql.schema.XTypeNode;
import fendato.uql.schema.XValueNode;
import fendato.util.Tool;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The XUtil class provides some utilities for dealing with an XNode
 * tree.
 */
public class XUtil {
	/**
	 * Cache of looked up methods.
	 */
	static Hashtable methodmap = new Hashtable();

    /**
     * Select maximum flag.
     */
    public static final boolean SELECT_MAX = true;
	
    /**
     * Select minimum flag.
     */
    public static final boolean SELECT_MIN = false;
    
	/**
	 * SQL keywords.
	 */
	static final String[] keywords = {
        "select", "from", "or", "and", "not", "between", "like", "escape",
        "null", "group", "by", "order", "having", "asc", "desc", "is", "in",
        "any", "all", "exists", "some", "distinct", "avg", "min", "max", "sum",
        "count", "indicator", "user", "parameter", "as"
    };
	
    /**
     * Cache class.
     */
	static Class xQueryClass;

	/**
	 * Write a query to the passed in PrintWriter.
	 * @param query query to be written
	 * @param writer PrintWriter
	 */
	public static void writeXQuery(XQuery query, PrintWriter writer)
		throws Exception
	{
		writer.println("<query name=\"" + Tool.escape(query.getName()) +
					   "\" type=\"" + query.getType() +
					   "\" datasource=\"" +
					   Tool.escape(query.getDataSource().getName()) + "\">");
		query.writeXML(writer);
		writer.println("</query>");
	}
	
	/**
	 * Expand *(columns) to all columns 
	 * @param root the root XTypeNode of sql query result.
	 * @param queryName the name which will call the query.
	 * @param dx the data source which contains the query.
	 * @param conn current connection.
	 */
    public static void expandSQLColumns(XTypeNode root, String queryName, XDataSource dx,
		Object conn)
	{
		try {
			expandSQLColumns(XFactory.getRepository(), root, queryName, dx, conn);
		}
		catch(Exception exc) {
			XLog.print(exc);
		}
    }

	/**
	 * Expand *(columns) to all columns 
	 * @param root the root XTypeNode of sql query result.
	 * @param query the sql query.
	 * @param dx the data source which contains the query.
	 * @param conn current connection.
	 */
	public static void expandSQLColumns(XTypeNode root, XQuery query, XDataSource dx,
										Object conn)
	{
		try {
			expandSQLColumns(XFactory.getRepository(), root, query, dx, conn);
		}
		catch(Exception exc) {
			XLog.print(exc);
		}
	}

	/**
	 * Expand *(columns) to all columns
	 * @param repository the xRepository which contains database connection.
	 * @param root the root XTypeNode of sql query result.
	 * @param queryName the name which will call the query.
	 * @param dx the data source which contains the query.
	 * @param conn current connection.
	 */
	public static void expandSQLColumns(XRepository repository, XTypeNode root,
										String queryName, XDataSource dx,
										Object conn)
	{
		try {
			expandSQLColumns(repository, root,
							 repository.getQuery(queryName), dx, conn);
		}
		catch(Exception exc) {
			XLog.print(exc);
		}
	}

	/**
	 * Expand *(columns) to all columns
	 * @param repository the xRepository which contains database connection.
	 * @param root the root XTypeNode of sql query result.
	 * @param query the sql query.
	 * @param dx the data source which contains the query.
	 * @param conn current connection.
	 */
	public static void expandSQLColumns(XRepository repository, XTypeNode root,
										XQuery query,
										XDataSource dx,
										Object conn)
	{
		try {
			// The loop bound is re-read each pass because expanding a star column changes the
			// child count.
			for(int i = 0; i < root.getChildCount(); i++) {
				String name = root.getChild(i).getName();
	
				// e.g "select E.ENAME, E.*, E.DEPTNO from EMP E"
				if(name.endsWith(".*")) {
					VariableTable vars = new VariableTable();
					UserVariable[] params =
						repository.getConnectionParameters(conn, query);
					
					// When the connection needs parameters the user is prompted; a cancelled
					// prompt skips this column and leaves it unexpanded.
					if(params != null && params.length > 0) {
						vars = VariableEntry.show(null, params);
						
						if(vars == null) {
							continue;
						}
					}
					
					repository.connect(conn, query.getDataSource(), vars);

					// Drops the trailing ".*", then splits from the right into table, schema and
					// catalog; e.g. "CAT.SCH.EMP" gives names {EMP, SCH, CAT}, and "E" gives {E,
					// null, null}.
					String path = name.substring(0, name.length() - 2);
					String[] names = new String[3];

					for(int k = 0; k < 3; k++) {
						int idx = path.lastIndexOf(".");

						// An index below 1 also covers a leading dot, keeping the remaining path
						// as one name.
						if(idx < 1) {
							names[k] = path;
							break;
						}

						names[k] = path.substring(idx + 1);
						path = path.substring(0, idx);
					}

					XNode tblNode = new XNode(names[0]);
					tblNode.setAttribute("schema", names[1]);
					tblNode.setAttribute("catalog", names[2]);
					XNode columnsNode =
						repository.getMetaData(conn, dx,
											   tblNode).getChild("Result");

					if(columnsNode != null) {
						// The star column is replaced in place by the table's result columns,
						// preserving the order of the other columns.
						root.removeChild(i);

						for(int c = 0; c < columnsNode.getChildCount(); c++) {
							root.insertChild(i++, columnsNode.getChild(c));
						}

						// After insertion i points past the new columns; the decrement cancels the
						// loop increment so the next original column is examined next.
						i--;
					}
				}
			}
		}
		catch(Exception exc) {
			XLog.print(exc);
		}
	}

	/**
	 * Create an object from the tree node.
	 */
	public static Object createObject(XNode node, Class kclass,
									  VariableTable vars)
		throws Exception
	{
		XNode cnode;

		if(kclass.isArray()) {
			Class comp = kclass.getComponentType();

			if(node instanceof XSequenceNode) {
				Object arr = Array.newInstance(comp,
														node.getChildCount());

				for(int i = 0; i < Array.getLength(arr); i++) {
					Array.set(arr, i, createObject(node.getChild(i), comp, vars));
				}

				return arr;
			}
			else {
				Object arr = Array.newInstance(comp, 1);
				Array.set(arr, 0, createObject(node, comp, vars));
				
				return arr;
			}
		}

		// leaf node?
		if(node.getChildCount() == 0) {
			// value bound to a variable
			if(node instanceof XValueNode &&
			   ((XValueNode) node).getVariable() != null)
			{
				// A variable-bound leaf takes its value from the variable table instead of the
				// node; an XNode stored there is unwrapped to its value.
				Object obj = vars.get(((XValueNode) node).getVariable());

				return obj instanceof XNode ? ((XNode) obj).getValue() : obj;
			}

			// enumeration value names a static field of the class
			if(node instanceof EnumValue && node.getValue() != null) {
				// The enum value is the name of a public static field of kclass, so getField
				// throws NoSuchFieldException when no such field exists.
				Field field = kclass.getField((String) node.getValue());

				return field.get(null);
			}

			return node.getValue();
		}

		Object obj = null;

		// convert node into object
		try {
			obj = kclass.newInstance();
		}
		catch(Exception ex) {
			// no default constructor, use the first public constructor
			Constructor[] cons = kclass.getConstructors();
			// Every argument is passed as null, so a first constructor with primitive parameters
			// makes newInstance throw IllegalArgumentException; a class with no public constructor
			// makes cons[0] throw ArrayIndexOutOfBoundsException.
			Object[] objs = new Object[cons[0].getParameterTypes().length];
			obj = cons[0].newInstance(objs);
		}

		// set field or property
		for(int i = 0; i < node.getChildCount(); i++) {
			cnode = node.getChild(i);
			Field fd = null;

			try {
				// A public field with the child's name wins; only when none exists is a
				// one-argument "set" + name method looked up, and the first match in getMethods
				// order is used.
				fd = kclass.getField(cnode.getName());
				Object val = createObject(cnode, fd.getType(), vars);

				// A null result leaves the field's default untouched rather than overwriting it
				// with null.
				if(val != null) {
					fd.set(obj, val);
				}
			}
			catch(NoSuchFieldException ex) {
				// Children matching neither a field nor a setter are silently skipped.
				Method[] methods = kclass.getMethods();

				for(int j = 0; j < methods.length; j++) {
					Class[] params = methods[j].getParameterTypes();

					if(methods[j].getName().equals("set" + cnode.getName()) &&
					   params.length == 1)
					{
						Object val = createObject(cnode, params[0], vars);

						if(val != null) {
							methods[j].invoke(obj, val);
						}

						break;
					}
				}
			}
		}

		return obj;
	}

	/**
	 * Create a tree from the object.
	 */
	public static XNode createTree(String name, Object obj, int type)
			throws Exception {
		return createTree(name, obj, type, new Hashtable());
	}

	/**
	 * Create a tree from the object.
	 */
	private static XNode createTree(String name, Object obj, int type,
									Hashtable cache)
		throws Exception
	{
		// leaf node?
		if(obj instanceof Boolean) {
			return new BooleanValue(name, obj);
		}
		else if(obj instanceof Character) {
			// A Character always matches this branch, so the CharacterValue branch below is never
			// reached.
			return new StringValue(name, obj.toString());
		}
		else if(obj instanceof Character) {
			return new CharacterValue(name, obj);
		}
		else if(obj instanceof Byte) {
			return new ByteValue(name, obj);
		}
		else if(obj instanceof Short) {
			return new ShortValue(name, obj);
		}
		else if(obj instanceof Integer) {
			return new IntegerValue(name, obj);
		}
		else if(obj instanceof Long) {
			return new LongValue(name, obj);
		}
		else if(obj instanceof Float) {
			return new FloatValue(name, obj);
		}
		else if(obj instanceof Double) {
			return new DoubleValue(name, obj);
		}
		else if(obj instanceof Date) {
			return new TimeInstantValue(name, obj);
		}
		else if(obj instanceof String || obj == null) {
			return new StringValue(name, obj);
		}

        Class kclass = obj.getClass();

		// array object?
		if(kclass.isArray()) {
			XNode node = new XSequenceNode(name);

			for(int i = 0; i < Array.getLength(obj); i++) {
				Object o = Array.get(obj, i);
				node.addChild(createTree(name, o, type, cache));
			}

			return node;
		}

		XNode node = new XNode(name);

		// property tree?
		if((type & 2) != 0) {
			Method[] methods = kclass.getMethods();
			Object[] args = {};

			for(int i = 0; i < methods.length; i++) {
            	String mname = methods[i].getName();
				Class mkclass = methods[i].getDeclaringClass();
				String pname = mkclass.getName();

				// Only public no-argument getters declared outside java., javax. and weblogic.rjvm
				// classes are walked, and bean-container accessors are skipped, so platform
				// internals do not become tree nodes.
				if(!mname.startsWith("get") ||
				   pname.startsWith("java.") || pname.startsWith("javax.") ||
                   pname.startsWith("weblogic.rjvm") ||
				   mname.endsWith("getPrimaryKey") ||
				   mname.endsWith("getEJBHome") ||
				   mname.endsWith("getHandle") ||
				   methods[i].getParameterTypes().length != 0 ||
				   mname.endsWith("get_weblogic_methods") ||
                   mname.endsWith("getEJBContext"))
				{
					continue;
				}

				// invoke the method
				Object o = methods[i].invoke(obj, args);
				// The cache maps each visited object either to a Vector of parents still waiting
				// for its node (while it is being built) or to its finished XNode.
				Object ncache = o == null ? null : cache.get(o);

				if(ncache == null) {
					// associate cache entry so recursive reference will find
					// the object in the chain to set itself
					if(o != null) {
						// The entry is registered before recursing so that a cycle back to o finds
						// the Vector and queues its parent instead of recursing forever.
						Vector list = new Vector();
						list.add(node);
						cache.put(o, list);
					}

					// The node name is the getter name without "get", e.g. getTotal gives "Total",
					// which matches the "set" + name lookup in createObject.
					XNode child = createTree(mname.substring(3), o, type,
											 cache);

					if(o != null) {
						Vector list = (Vector) cache.get(o);

						// Every parent queued during the recursion, including this node, receives
						// the same child node once it exists.
						for(int j = 0; j < list.size(); j++) {
							((XNode) list.get(j)).addChild(child);
						}

						// Replacing the Vector with the finished node lets later references clone
						// it instead of rebuilding the subtree.
						cache.put(o, child);
					}
				}
				else if(ncache instanceof XNode) {
					// clone the node with requested name in case the same
					// node exists for multiple parents with different names
					XNode child = (XNode) ((XNode) ncache).clone();
					child.setName(mname.substring(3));
					node.addChild(child);
				}
				else {
					// recursive reference found for the object, add the node
					// to list ready to be set when object is created
					((Vector) ncache).add(node);
				}
			}
		}

		// field tree?
		if((type & 1) != 0) {
			Field[] fields = kclass.getFields();

			for(int i = 0; i < fields.length; i++) {
				if(!Modifier.isStatic(fields[i].getModifiers()) &&
				   !Modifier.isFinal(fields[i].getModifiers()))
				{
					Object o = fields[i].get(obj);
					Object ncache = o == null ? null : cache.get(o);

					if(ncache == null) {
						// associate cache entry so recursive reference will
						// find the object in the chain to set itself
						if(o != null) {
							Vector list = new Vector();
							list.add(node);
							cache.put(o, list);
						}

						XNode child =
							createTree(fields[i].getName(), o, type, cache);

						if(o != null) {
							Vector list = (Vector) cache.get(o);

							for(int j = 0; j < list.size(); j++) {
								((XNode) list.get(j)).addChild(child);
							}

							cache.put(o, child);
						}
					}
					else if(ncache instanceof XNode) {
						// clone the node with requested name in case the same
						// node exists for multiple parents with different names
						XNode child = (XNode) ((XNode) ncache).clone();
						child.setName(fields[i].getName());
						node.addChild(child);
					}
					else {
						// recursive reference found for the object, add the node
						// to list ready to be set when object is created
						((Vector) ncache).add(node);
					}
				}
				// static or final
				else {
					// A static or final field equal to obj names obj's value, e.g. a constant
					// instance is recorded by its field name so createObject can map it back
					// through EnumValue.
					if(obj.equals(fields[i].get(obj))) {
						node.setValue(fields[i].getName());
					}
				}
			}
		}

		return node;
	}

	/**
	 * Get all paths of the columns in the tree.
	 * @param anode the path node.
	 * @param hasAttr indicate whether include attribute or not.
	 * @param hasSubNode indicate whether include sub node or not.
	 * @param allSubTblAttr indicate whether include sub table's attribute.
	 * @return the vector containing all path information.
	 */
	public static Vector getAllColumnPaths(XTypeNode anode, boolean hasAttr, boolean hasSubNode,
										   boolean allSubTblAttr) {
		Vector v = new Vector();
		getAllColumnPaths(anode,"", v, hasAttr, hasSubNode, allSubTblAttr, new Hashtable());
		return v;
	}

	/**
	 * Collect the column paths recursively, visiting each node once.
	 */
	private static void getAllColumnPaths(
		XTypeNode anode, String path, Vector v, boolean hasAttr, boolean hasSubNode,
		boolean allSubTblAttr, Hashtable pcache)
	{
		int i;

		if (hasSubNode && anode != null) {
			for (i = 0; i < anode.getChildCount();i++) {
				// Paths are built with "." separators and "@" before attribute names, e.g.
				// "Order.Item@id".
				v.addElement(path+anode.getChild(i).getName());
			}
		}

		if (hasAttr && anode != null) {
			for (i = 0; i < anode.getAttributeCount(); i++) {
				v.addElement(path+"@"+anode.getAttribute(i).getName());
			}
		}

		if (allSubTblAttr && anode != null) {
			for (i = 0; i < anode.getChildCount();i++) {
				XTypeNode node = (XTypeNode) anode.getChild(i);
				// The cache makes each type node visited only once, which stops recursion on
				// cyclic type trees.
				Object o = pcache.get(node);

				if(o == null) {
					pcache.put(node, node);

					String path2 = path + node.getName() + ".";

					getAllColumnPaths(node, path2, v, hasAttr, hasSubNode,
									  allSubTblAttr, pcache);
				}
			}
		}
	}

	/**
	 * Merge two sequence node.
	 * @param tree tree to be merged.
	 * @param tree2 tree gathering second object.
	 */
    public static void merge(XSequenceNode tree, XSequenceNode tree2) {
        tree.setName(tree2.getName());
        tree.setValue(tree2.getValue());

        for(int i = 0; i < tree2.getChildCount(); i++) {
            tree.addChild(tree2.getChild(i));
        }

        for(Enumeration attrs = tree2.getAttributeNames();
            attrs.hasMoreElements(); ) {
            String attr = (String) attrs.nextElement();
            tree.setAttribute(attr, tree2.getAttribute(attr));
        }
    }

	/**
	 * Check whether the node is recursive.
	 * @param stub the root node.
	 * @param node the node needs to be checked whether recursive.
	 * @return true if it is recursive, false otherwise.
	 */
	public static boolean isRecursive(XNode stub, XNode node) {
		boolean recursive = false;
		XNode last = node;

        // The walk stops at stub, so an ancestor of stub with the same name does not count as
        // recursion.
        for(XNode parent=last.getParent();
			parent!=null && last!=stub;
			parent=parent.getParent())
        {
            if(parent.getName().equals(node.getName())) {
				recursive = true;
				break;
			}

			last = parent;
        }

		return recursive;
	}

	/**
	 * Check valid selected columns.
	 * @param dm data model.
	 * @param attrs the AttributeRef[] array selected.
	 * @return true if it's valid, false otherwise.
	 */
	public static boolean checkSelection(XDataModel dm, AttributeRef[] attrs) {
		HashSet mappedTbls = new HashSet();

		for(int i = 0; i < attrs.length; i++) {
			if(attrs[i].getEntity() == null) {
				continue;
			}
			
			XEntity entity = dm.getEntity(attrs[i].getEntity());
			
			if(entity == null) {
				continue;
			}
			
			XAttribute attr = entity.getAttribute(attrs[i].getAttribute());

			if(attr != null) {
				mappedTbls.add(attr.getMappedTable());
			}
		}

		String[] arr = new String[mappedTbls.size()];
		mappedTbls.toArray(arr);
		boolean manyToMany = true;

		// Returns true only if every mapped table, except the last in the set's iteration order,
		// has a relationship with itself or with some table after it; fewer than two tables always
		// gives true.
		for(int i = 0; i < arr.length - 1; i++) {
			boolean relationship = false;

			// j starts at i, so a table's relationship with itself is checked as well.
			for(int j = i; j < arr.length; j++) {
				if(dm.findRelationships(arr[i], arr[j]) != null) {
					relationship = true;
					break;	
				}
			}
			
			if(!relationship) {
				manyToMany = false;
				break;
			}
		}
		
		return manyToMany;
	}

	/**
	 * Get a input stream from a file.
	 */
	public static InputStream getInputStream(String file) throws IOException {
		if(file == null || file.length() == 0) {
			return null;
		}

		File f = new File(file);

		// file exists
		if(f.exists()) {
			return new FileInputStream(f);
		}

		// try sree.home/file, but don't resolve file.separator
		String homedir = ReportEnv.getProperty("sree.home");

		if(homedir == null) {
			homedir = ReportEnv.getProperty("uql.home");
		}

		// The home-directory lookup applies only to relative paths not starting with '/'; a
		// leading '/' goes straight to the classpath lookup.
		if(homedir != null && !f.isAbsolute() && file.charAt(0) != '/') {
			file = homedir + File.separator + file;
			f = new File(file);

			if(f.exists()) {
				return new FileInputStream(f);
			}
		}

		InputStream input = null;

		// Classpath lookups are relative to the package of XQuery, then the classpath root, then
		// the bare file name at the root, e.g. "conf/jdbc.properties" last tries
		// "/jdbc.properties".
		if(!f.isAbsolute() || file.charAt(0) == '/') {
			if(xQueryClass == null) {
				xQueryClass = XUtil.classForName("fendato.uql.XQuery");
			}

			// try same path as this class resides
			input = xQueryClass.getResourceAsStream(file);

			// try adding a / in case the file starts with ../ or ./, which
			// will not work for getResourceAsStream
			if(input == null) {
				if (xQueryClass == null) {
					xQueryClass = classForName("fendato.uql.XQuery");
				}

				input = xQueryClass.getResourceAsStream("/" + file);
			}

			// try relative path (jdbc.properties)
			if(input == null) {
				if (xQueryClass == null) {
					xQueryClass = classForName("fendato.uql.XQuery");
				}

				input = xQueryClass.getResourceAsStream("/" + f.getName());
			}
		}

		// Returns null when no file or resource is found, and for an absolute path that does not
		// exist.
		return input;
	}

	/**
	 * Get all the leaf nodes from the given node.
	 */
	public static Vector getLeafNodes(XNode node) {
		Vector leafs = new Vector();
		getLeafNodes(node, leafs);

		return leafs;
	}

	private static void getLeafNodes(XNode node, Vector leafs) {
		if(node.getChildCount() == 0) {
			leafs.addElement(node);
			return;
		}

		for(int i = 0; i < node.getChildCount(); i++) {
			XNode child = node.getChild(i);
			getLeafNodes(child, leafs);
		}
	}

	/**
	 * Add an array into an vector.
	 * @param vector the vector where array added.
	 * @param elements the array object.
	 * @return vector the concatenated vector.
	 */
	public static Vector append(Vector vector, Object[] elements) {
		if(elements != null) {
			for(int i = 0; i < elements.length; i++) {
				vector.addElement(elements[i]);
			}

			return vector;
		}

		return vector;
	}

    public static String encodeHttp(String tmpStr) {
		if (tmpStr == null) {
			return "";
		}

        char a;
        StringBuffer encodedTmpStr = new StringBuffer();

        for (int i = 0; i < tmpStr.length(); i++) {
            a = tmpStr.charAt(i);

            if (a == ' ') {
                encodedTmpStr.append("+");
            }
			else if (!Character.isLetterOrDigit(a)) {
				// Each non-alphanumeric char becomes %xx using only its low two hex digits, e.g.
				// '&' (38) gives "%26"; characters above 0xFF lose their high byte.
				String b = "00" + Integer.toString((int) a, 16);
				encodedTmpStr.append("%" +
				b.substring(b.length() - 2));
			}
			else {
				encodedTmpStr.append(a);
			}
        }

        return new String(encodedTmpStr);
    }

	/**
	 * Get the last component of the directory/file path.
	 */
	public static String getLastComponent(String path, char sep) {
		// A path containing both parentheses is returned whole, since it is not treated as a plain
		// path.
		if(path.indexOf('(') >= 0 && path.indexOf(')')  >= 0) {
			return path;
		}

		int pos = path.lastIndexOf(sep);
		path = pos >= 0 ? path.substring(pos + 1) : path;

		return path;
	}

	/**
	 * Invoke a method looked up by class and method name.
	 */
	public static Object call(Object obj, String cname, String method,
							  Class[] params, Object[] args) {
		try {
			// Methods are cached by class and method name only, so two calls with different
			// parameter types share whichever method was looked up first.
			String key = cname + "." + method;
			Method m = (Method) methodmap.get(key);

			if(m == null) {
				Class cls = Class.forName(cname);
				m = cls.getMethod(method, params == null ? new Class[0] : params);
				methodmap.put(key, m);
			}

			return m.invoke(obj, args == null ? new Object[0] : args);
		}
		catch(Throwable ex) {
			return null;
		}
	}

	/**
	 * Get a field value.
	 * @param obj the field object.
	 * @param name the the field name.
	 * @return the field value.
	 */
	public static Object field(Object obj, String name) {
		try {
			Field field = obj.getClass().getField(name);
			return field.get(obj);
		}
		catch(Throwable ex) {
			return null;
		}
	}

	/**
	 * Get a field value of a class.
	 * @param cls the field class.
	 * @param name the the field name.
	 * @return the field value.
	 */
	public static Object field(Class cls, String name) {
		try {
			Field field = cls.getField(name);
			return field.get(null);
		}
		catch(Throwable ex) {
			return null;
		}
	}

	/**
	 * Get a field value of a class.
	 * @param name1 the class name.
	 * @param name2 the field name.
	 * @return the field value.
	 */
	public static Object field(String name1, String name2) {
		try {
			return field(Class.forName(name1), name2);
		}
		catch(Throwable ex) {
			return null;
		}
	}

	/**
	 * Check if assignable.
	 */
	public static boolean isAssignableFrom(String name, Class cls) {
		try {
			return Class.forName(name).isAssignableFrom(cls);
		}
		catch(Throwable ex) {
			return false;
		}
	}

	/**
	 * Test if a string needs to be quoted in SQL.
	 */
	private static boolean isSpecial(String str) {
		// Keyword matching is case-insensitive, so "Order" is quoted the same as "order".
		str = str.toLowerCase();

		for(int i = 0; i < keywords.length; i++) {
			if(str.equals(keywords[i])) {
				return true;
			}
		}

		for(int i = 0; i < str.length(); i++) {
			switch (str.charAt(i)) {
			case '$':
			case '#':
			case '-':
			case '/':
			case '(':
			case ')':
			case '\'':
			case ' ':
				return true;
			}
		}

		return false;
	}

	/**
	 * Quote a string if necessary.
	 */
	public static String quoteName(String str) {
		if(!isSpecial(str) && str.indexOf('.') < 0) {
			return str;
		}

		// Only the dot-separated parts that are special get quoted, e.g. "dbo.order" becomes
		// dbo."order".
		String[] names = Tool.split(str, '.');
		StringBuffer buf = new StringBuffer();

		for(int i = 0; i < names.length; i++) {
			if(i > 0) {
				buf.append(".");
			}

			if(isSpecial(names[i])) {
				buf.append('"' + names[i] + '"');
			}
			else {
				buf.append(names[i]);
			}
		}

		return buf.toString();
	}

	/**
	 * Quote a alias string if necessary.
	 */
	public static String quoteAlias(String str) {
		// Unlike quoteName, an alias containing a dot is quoted whole, e.g. "a.b" becomes "a.b" in
		// double quotes.
		if(!isSpecial(str) && str.indexOf('.') < 0) {
			return str;
		}

		return "\"" + str + "\"";
	}

	/**
	 * Execute user defined chooser query
	 * @param parent parent frame.
	 * @param queryName chooser query name
	 * @param param user variable
	 * @param info user info
	 * @return parameter
	 */
	public static UserVariable executeChoiceQuery(
		Frame parent, String queryName, UserVariable param, Object info)
		throws Exception
	{
		XDataService dx = XFactory.getDataService();
		UserVariable[] params = dx.getQueryParameters(info,
			XFactory.getRepository().getQuery(queryName), true);
		VariableTable table = null;

		// execute parameter has query
		if(params != null && params.length > 0) {
			// Parameters with their own choice query are filled first, recursively, so the prompt
			// can offer their choices.
			for(int i = 0; i < params.length; i++) {
				String query = params[i].getChoiceQuery();

				if(query == null || query.equals("")) {
					continue;
				}

				executeChoiceQuery(parent, query, params[i], info);
			}

			table = VariableEntry.show(parent, params);

			// no values entered
			if(table == null) {
				return null;
			}
		}

		// evaluate query
		XNode solution = dx.execute(info, queryName, table);

		// filter first 2 columns
		if(solution == null || !(solution instanceof XTableNode)) {
			return param;
		}

		XTableNode table2 = (XTableNode) solution;
		Vector displays = new Vector();
		Vector choices = new Vector();

		while(table2.next()) {
			int colcnt= table2.getColCount();

			// Column 0 is the value and column 1 the display text; a single-column result uses the
			// value as its display too.
			for(int i = 0; i < 2 && i < colcnt; i++) {
				if(i == 0) {
					Object val =  table2.getObject(i);
					choices.addElement(val);
					
					if(colcnt == 1) {
						displays.addElement(val);
					}
				}
				else if(i == 1) {
					displays.addElement(table2.getObject(i));
				}
			}
		}

		Object[] choicesarr = new Object[displays.size()];
		Object[] valuesarr = new Object[choices.size()];
		displays.copyInto(choicesarr);
		choices.copyInto(valuesarr);

		param.setChoices(choicesarr);
		param.setValues(valuesarr);
		return param;
	}

    /**
     * Select minimum/maximum from dates.
     * @param dates dates.
     * @param flag true for maximum, false for minimum.
     */
    public static Object selectDate(Object[] dates, boolean flag) {
        if(dates == null || dates.length == 0) {
            return null;
        }

        // Elements must all be Dates; the first wins on ties, and a null element throws
        // NullPointerException.
        Date n = (Date) dates[0];

        for(int i = 1; i < dates.length; i++) {
            if(flag == SELECT_MAX && ((Date) dates[i]).getTime() > n.getTime()
				|| flag == SELECT_MIN &&
				((Date) dates[i]).getTime() < n.getTime()) {
                n = (Date) dates[i];
            }
        }

        return n;
    }

    /**
     * Select minimum/maximum from string.
	 * @param strs string array.
     * @param flag true for maximum, false for minimum.
     */
    public static Object selectString(Object[] strs, boolean flag) {
        if(strs == null || strs.length == 0) {
            return null;
        }

        // Elements must all be Strings and are compared by compareTo, which is case-sensitive; the
        // first wins on ties.
        String n = (String) strs[0];

        for(int i = 1; i < strs.length; i++) {
            if(flag == SELECT_MAX && ((String) strs[i]).compareTo(n) > 0
				|| flag == SELECT_MIN &&
				((String) strs[i]).compareTo(n) < 0) {
                n = (String) strs[i];
            }
        }

        return n;
    }

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		}
		catch(ClassNotFoundException ex) {
			// A missing class is turned into an unchecked error so callers need no checked
			// exception handling.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
