package fendato.uql.erm;

import fendato.uql.XLog;
import fendato.uql.jdbc.XBinaryCondition;
import fendato.uql.jdbc.XFilterNode;
import fendato.uql.jdbc.XJoin;
import fendato.uql.jdbc.XSet;
import fendato.uql.jdbc.XTrinaryCondition;
import fendato.uql.jdbc.XUnaryCondition;
import fendato.uql.util.sqlparser.SQLLexer;
import fendato.uql.util.sqlparser.SQLParser;
import fendato.util.Tool;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * VirtualPrivateModel defines a attribute hiding view of a datamodel that
 * can be applied to a given role.
 */
public class VirtualPrivateModel extends XDataModel implements Cloneable {
    /**
     * Constructor, creates a private model from its parent.
     */
	public VirtualPrivateModel(XDataModel parent) {
		// The super name and datasource are a snapshot; the getters below read from the parent
		// instead, so later parent changes still show through.
		super(parent.getName(), parent.getDatasource());
	
		this.parent = parent;
		// Default private name, e.g. parent "Sales" gives "Sales_private"; parseXML replaces it
		// when a non-empty privateName element exists.
		this.privateName = parent.getName() + "_private";
	}
	
	/**
     * Get the name of the parent data model.
     */
	public String getName() {
		return parent.getName();
	}

	public String getPrivateName() {
		return privateName;
	}

	public void setPrivateName(String name) {
		this.privateName = name;
	}

	/**
	 * Get the data source name.
	 */
	public String getDatasource() {
	    return parent.getDatasource();
	}

    /**
     * Get the description of the data model.
     */
    public String getDescription() {
	return parent.getDescription();
    }

	/**
	 * Enumerate the entities in the data model.
	 * @return an enumeration of XEntity objects.
	 */
	public Enumeration getEntities() {
		// Returns clones of the parent's entities with hidden attributes removed, so the parent's
		// own entities are never modified here.
		Enumeration en = parent.getEntities();
		Vector nodes = new Vector();
		while(en.hasMoreElements()) {
			XEntity entity = (XEntity) en.nextElement();
			Object node = null;
		
			entity = (XEntity) entity.clone();
		
			// Attributes are enumerated while being removed from the same clone; whether every
			// hidden attribute is reached depends on how XEntity enumerates.
			Enumeration ena = entity.getAttributes();
		
			while(ena.hasMoreElements()){
				XAttribute attr = (XAttribute) ena.nextElement();
				if(isHidden(entity.getName(), attr.getName()))
					entity.removeAttribute(attr);
			}
		    
			nodes.addElement(entity);
		}
	
		return nodes.elements();
	}

	/**
	 * Get the number of entities in the data model.
	 */
	public int getEntityCount() {
		// This counts the parent's entities, which equals the filtered enumeration's size because
		// whole entities are never dropped.
		return parent.getEntityCount();
	}

	/**
	 * Find the relationship between two tables.
	 */
	public XRelationship findRelationship(String left, String right) {
		return parent.findRelationship(left, right);
	}

	/**
	 * Find relationships that connect the two tables.
	 */
	public XRelationship[] findRelationships(String tleft, String tright) {
	    return parent.findRelationships(tleft, tright);
	}

	/**
	 * Enumerate the relationships.
	 * @return an enumeration of XRelationship objects.
	 */
	public Enumeration getRelationships() {
		return parent.getRelationships();
	}

    /**
	 * Get the state of show system tables flag.
	 */
	public boolean isShowSystemTables() {
	    return parent.isShowSystemTables();
	}

	/**
	 * Set the state of show system tables flag.
	 */
	public void setShowSystemTables(boolean show) {
	    // Writes through to the parent, so the flag changes for every view sharing that parent.
	    parent.setShowSystemTables(show);
	}

	/**
	 * Mark that an attribute is hidden.
	 */
	public void hideAttribute(String entity, String attr) {
		// Duplicates are not checked; hiding the same attribute twice adds two refs.
		hiddenAttributes.addElement(new AttributeRef(entity, attr));
	}
    
	/**
	 * Removes only the first matching ref. A ref with a null entity makes this throw
	 * NullPointerException.
	 */
	public void showAttribute(String entity, String attr) {
		Enumeration en = hiddenAttributes.elements();
	    
		while(en.hasMoreElements()) {
			AttributeRef ref = (AttributeRef) en.nextElement();

			if(ref.getEntity().equals(entity) && 
			   ref.getAttribute().equals(attr)) {
				hiddenAttributes.remove(ref);
				break;
			}
		}
	}

	/**
	 * Relies on AttributeRef.equals, so null entities match each other.
	 */
	public boolean isHidden(String entity, String attr) {
		return hiddenAttributes.contains(new AttributeRef(entity, attr));
	}
    
	public int getHiddenColumnCount() {
		return hiddenAttributes.size();
	}

	public AttributeRef getHiddenColumn(int index) {
		return (AttributeRef) hiddenAttributes.elementAt(index);
	}

	/**
	 * Get the conditions in this model.
	 */
	public XFilterNode getConditions() {
		return conditions;
	}
	
	/**
	 * Set the conditions.
	 */
	public void setConditions(XFilterNode cond) {
		this.conditions = cond;
	}
	
	/**
	 * Add a role that this virtual model should be applied to.
	 */
	public void addRole(String role) {
		roles.addElement(role);
	}

	public void removeRole(String role) {
		roles.remove(role);
	}

	public void removeRole(int index) {
		roles.removeElementAt(index);
	}

	public void removeAllRoles() {
		roles.clear();
	}

	public Enumeration getRoles() {
		return roles.elements();
	}

	public int getRoleCount() {
		return roles.size();
	}

	/**
	 * Check if a role is assigned.
	 */
	public boolean isRoleAssigned(String role) {
		return roles.contains(role);
	}

	/**
	 * Get a text representation of the model.
	 */
	public String toString() {
		return "VirtualPrivateModel: " + getName();
	}

	/**
	 * Write this model to the output writer in XML format.
	 * @param out the print writer to write to.
	 */
	public void writeXML(PrintWriter out) throws IOException {
		// Parent name, private name, roles and attribute refs are escaped before being written.
		out.println("<virtualmodel parent=\"" + Tool.escape(getName()) + "\">");

		out.println("<privateName>" + Tool.escape(privateName) + "</privateName>");
	
		Enumeration ens = getRoles();

		while(ens.hasMoreElements()) {
			String role = (String) ens.nextElement();
			out.println("<role>" + Tool.escape(role) + "</role>");
		}
	
		if(conditions != null) {
			out.println("<conditions>");
			conditions.writeXML(out);
			out.println("</conditions>");
		}

		ens = hiddenAttributes.elements();
	
		while(ens.hasMoreElements()) {
			AttributeRef ref = (AttributeRef) ens.nextElement();
			out.println("<attributeref" +
						(ref.getEntity() == null ? "" :
						 " entity=\"" + Tool.escape(ref.getEntity()) + "\"") +
						(ref.getAttribute() == null ? "" :
						 " attribute=\"" + Tool.escape(ref.getAttribute()) + "\"") +
						" />");
		}

		out.println("</virtualmodel>");
	}

	/**
	 * Parse a virtual model element.
	 */
	public void parseXML(Element root)
		throws IOException, DOMException {
		// An empty or missing privateName leaves the default from the constructor.
		NodeList nl = Tool.getChildNodesByTagName(root, "privateName");
		if(nl != null && nl.getLength() > 0) {
			String name = Tool.getValue(nl.item(0));

			if(name != null && !name.equals(""))
				setPrivateName(name);
		}

		nl = Tool.getChildNodesByTagName(root, "role");
		if(nl != null && nl.getLength() > 0) {
			for(int i = 0; i < nl.getLength(); i++) {
				String name = Tool.getValue(nl.item(i));

				if(name != null && !name.equals(""))
					addRole(name);
			}
		}
	
		// backward compatibility for older xml files we need to read
		nl = Tool.getChildNodesByTagName(root, "condition");
		if(nl != null && nl.getLength() > 0) {
			String cond = Tool.getValue(nl.item(0));

			if(cond != null && !cond.equals(""))
				parseOldCondition(cond);
		}
	
		nl = Tool.getChildNodesByTagName(root, "conditions");

		if(nl != null && nl.getLength() > 0) {
			Element conds = (Element) nl.item(0);
			// Each recognised child element replaces conditions, so only the last one survives,
			// including any merged old-format condition. An unrecognised tag reparses the previous
			// object.
			nl = conds.getChildNodes();

			for(int i = 0; i < nl.getLength(); i++) {
				Node node = nl.item(i);

				if(node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) node;

					// filter nodes
					if(element.getTagName().equals("XSet"))
						conditions = new XSet();
					else if(element.getTagName().equals("XJoin"))
						conditions = new XJoin();
					else if(element.getTagName().equals("XUnaryCondition"))
						conditions = new XUnaryCondition();
					else if(element.getTagName().equals("XBinaryCondition"))
						conditions = new XBinaryCondition();
					else if(element.getTagName().equals("XTrinaryCondition"))
						conditions = new XTrinaryCondition();
				
					try {
						if(conditions != null)
							conditions.parseXML(element);
					}
					catch(Exception ex) {
						XLog.print(ex);
					}
				}	    
			}
		}

		// A missing entity or attribute is passed to hideAttribute as Tool.getAttribute returns
		// it.
		nl = Tool.getChildNodesByTagName(root, "attributeref");

		if(nl != null) {
			for(int i = 0; i < nl.getLength(); i++) {
				hideAttribute(Tool.getAttribute((Element) nl.item(i), "entity"),
							  Tool.getAttribute((Element) nl.item(i), "attribute"));
			}
		}
	}

	/**
	 * Parse old format condition.
	 */
	private void parseOldCondition(String cond) {
		// Loops while an "[entity].[attribute]" token appears past index 0. Each pass substitutes
		// the first bracket pair; e.g. "[Order].[Id] > 5" becomes "orders.id > 5" when Id maps to
		// orders.id.
		while(cond.indexOf("].[") > 0) {
			// extract entity
			int start = cond.indexOf("[") + 1;
			int end = cond.indexOf("]", start);
			String table = cond.substring(start, end);
			// extract attribute
			int astart = cond.indexOf("[", end) + 1;
			end = cond.indexOf("]", astart);
			String attr = cond.substring(astart, end);
			XEntity entity = getEntity(table);
			XAttribute xattr = entity == null ? null : entity.getAttribute(attr);

			// a name the model doesn't hold drops the condition, as a parse error does below
			if(xattr == null) {
				XLog.print("Condition names no attribute of the model: " + table + "." + attr);
				return;
			}
		    
			// replace [entity].[attribute] with the mapped table.column
			String pre = cond.substring(0, start - 1);
			String post = cond.substring(end + 1);
			cond = pre + xattr.getMappedTable() + "." + xattr.getMappedColumn()
				+ post ;
		}
	
		SQLParser parser = null;

		try {
			parser = new SQLParser(new SQLLexer(
								   new DataInputStream(
								   new ByteArrayInputStream(cond.getBytes()))));

			XFilterNode filter = parser.search_condition(); 

			// Merges the parsed filter: used as is when empty, appended to an existing XSet,
			// otherwise wrapped with the old node in a new "and" set.
			if(conditions == null) {
				conditions = filter;
			}
			else if(conditions instanceof XSet) {
				conditions.addChild(filter);
			}
			else {
				XFilterNode old = conditions;
			    
				conditions = new XSet("and");
				conditions.addChild(old);
				conditions.addChild(filter);
			}
		}
		catch(Exception ex) {
			XLog.print(ex);
		}
	}

	/**
	 * Create a copy of this object.
	 */
	public Object clone() {
		// Shares the same parent; hidden refs, conditions and roles are copied so edits to the
		// copy don't reach this model.
		VirtualPrivateModel npm = new VirtualPrivateModel(parent);
		npm.privateName = new String(privateName);

		Enumeration hiddens = hiddenAttributes.elements();
	
		while(hiddens.hasMoreElements()) {
			AttributeRef ref = (AttributeRef) hiddens.nextElement();
			// Any hidden ref with a null entity throws NullPointerException here.
			AttributeRef nref = new AttributeRef(new String(ref.getEntity()),
												 new String(ref.getAttribute()));
			npm.hiddenAttributes.addElement(nref);
		}
	
		if(conditions != null)
			npm.setConditions((XFilterNode) conditions.clone());
	
		Enumeration rs = roles.elements();
	
		while(rs.hasMoreElements()) {
			String role = new String((String) rs.nextElement());
			npm.roles.addElement(role);
		}

		return npm;
	}

	Vector hiddenAttributes = new Vector(); 

	XFilterNode conditions;

	Vector roles = new Vector();
	XDataModel parent;
	String privateName;
}
