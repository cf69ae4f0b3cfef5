package fendato.uql.erm;

import fendato.util.Graph;
import fendato.util.Tool;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XDataModel defines a data model.
 * @see XEntity
 * @see XRelationship
 */
public class XDataModel implements Cloneable {
	/**
	 * Constructor.
	 */
	public XDataModel(String name, String ds) {
		this.name = name;
		this.datasource = ds;
	}

	/**
	 * Set the name of the data model.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get the name of the data model.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the data source name.
	 */
	public void setDatasource(String ds) {
		this.datasource = ds;
	}

	/**
	 * Get the data source name.
	 */
	public String getDatasource() {
		return datasource;
	}

    /**
     * Set the description of the data model.
     */
    public void setDescription(String description) {
		this.description = description;
    }

    /**
     * Get the description of the data model.
     */
    public String getDescription() {
		return description;
    }

	/**
	 * Add an entity.
	 * @return entity added.
	 */
	public XEntity addEntity(String name) {
		XEntity entity = new XEntity(name);

		entities.addElement(entity);
		return entity;
	}

	/**
	 * Add an entity.
	 */
	public void addEntity(XEntity entity) {
		entities.addElement(entity);
	}

	/**
	 * Remove an entity by its name.
	 */
	public void removeEntity(String name) {
		XEntity entity = getEntity(name);
		entities.remove(entity);
	}

	/**
	 * Remove an entity.
	 */
	public void removeEntity(XEntity entity) {
		entities.remove(entity);
	}

	/**
	 * Find an entity by name.
	 */
	public XEntity getEntity(String name) {
		Enumeration en = getEntities();
		XEntity entity;

		while(en.hasMoreElements()) {
			entity = (XEntity) en.nextElement();

			if(entity.getName().equals(name))
				return entity;
		}

		return null;
	}

	/**
	 * Enumerate the entities in the data model.
	 * @return an enumeration of XEntity objects.
	 */
	public Enumeration getEntities() {
		return entities.elements();
	}

	/**
	 * Get the number of entities in the data model.
	 */
	public int getEntityCount() {
		return entities.size();
	}

	/**
	 * Find a free table name in the model by appending a number.
	 */
	public String findFreeEntityName(String name) {
	    // Returns name itself when free, else the first free name+1..name+999; e.g. "T", with "T"
	    // and "T1" taken, gives "T2". If all are taken the original, already used name is
	    // returned.
	    if(getEntity(name) == null)
		return name;

	    for(int i = 1; i < 1000; i++) {
		if(getEntity(name + i) == null)
		    return name + i;
	    }

	    return name;
	}

	/**
	 * Add a new relationship.
	 */
	public XRelationship addRelationship(String lcolumn, String ltable, 
					     String rtable, String rcolumn) 
	{
		XRelationship relationship = new XRelationship(ltable, lcolumn, rtable, rcolumn);
		relationships.addElement(relationship);
		graph = null;
		return relationship;
	}

	/**
	 * Add a relationship.
	 */
	public void addRelationship(XRelationship relationship) {
		relationships.addElement(relationship);
		graph = null;
	}

	/**
	 * Remove a relationship.
	 */
	public void removeRelationship(XRelationship rel) {
		relationships.remove(rel);
		graph = null;
	}

	/**
	 * Remove all relationships.
	 */
	public void removeAllRelationships() {
	    relationships.clear();
	    graph = null;
	}

	/**
	 * Find the relationship between two tables.
	 */
	public XRelationship findRelationship(String ltable, String rtable) {
		Enumeration en = getRelationships();
		XRelationship rel;

		while(en.hasMoreElements()) {
			rel = (XRelationship) en.nextElement();

			// Matches in either direction and returns the first hit; && binds tighter than ||, so
			// each side is one orientation.
			if(rel.getLeftTable().equals(ltable) &&
			   rel.getRightTable().equals(rtable) ||
			   rel.getLeftTable().equals(rtable) &&
			   rel.getRightTable().equals(ltable))
				return rel;
		}

		return null;
	}

	/**
	 * Find relationships that connect the two tables.
	 */
	public XRelationship[] findRelationships(String tleft, String tright) {
		// The graph is built on demand and cached; adding or removing relationships resets it.
		if(graph == null) {
			buildGraph();
		}
	
		// Path holds table names from tleft to tright; null means unreachable, length 1 means both
		// are the same table, and both return null.
		Object[] path = graph.breadthFirstSearch(tleft, tright);

		if(path == null) {
			return null;
		}

		if(path.length == 1) {
			return null;
		}

		Vector v = new Vector();
		int index = 0;

		// Each consecutive pair of path nodes maps to one relationship, so a path of n tables
		// yields n-1 relationships, e.g. A,B,C gives A-B and B-C.
		for(int i = 1; i < path.length; i++) {
			XRelationship rel = findRelationship(
				(String) path[index], (String) path[i]); 

			v.addElement(rel);
			index++;
		}
	
		XRelationship[] rels = new XRelationship[v.size()];
		v.toArray(rels);

		return rels;
	}

	/**
	 * Enumerate the relationships.
	 * @return an enumeration of XRelationship objects.
	 */
	public Enumeration getRelationships() {
		return relationships.elements();
	}

	/**
	 * Get the number of relationships.
	 */
	public int getRelationshipCount() {
		if(relationships == null)
			return 0;

		return relationships.size();
	}

    /**
	 * Get the state of show system tables flag.
	 */
	public boolean isShowSystemTables() {
	    return showSystemTables;
	}

	/**
	 * Set the state of show system tables flag.
	 */
	public void setShowSystemTables(boolean show) {
	    this.showSystemTables = show;
	}

	/**
	 * Write this model to the output writer in XML format.
	 * @param out the print writer to write to.
	 */
	public void writeXML(PrintWriter out) throws IOException {
	    // Name, datasource and description are escaped.
	    out.println("<datamodel name=\"" + Tool.escape(name) + "\" " +
			"datasource=\"" + Tool.escape(datasource) + "\" " +
			"showSystemTables=\"" + showSystemTables + "\">");
	
		// write description
		out.println("<description>" + (description == null ? "" : Tool.escape(description))
						+ "</description>");
	
		Enumeration en = getEntities();

		while(en.hasMoreElements()) {
			XEntity entity = (XEntity) en.nextElement();
			entity.writeXML(out);
		}

		en = getRelationships();

		while(en.hasMoreElements()) {
			XRelationship rel = (XRelationship) en.nextElement();
			rel.writeXML(out);
		}

		out.println("</datamodel>");
	}

	/**
	 * Parse a datamodel element.
	 */
	public void parseXML(Element root)
		throws IOException, DOMException {
		setName(Tool.getAttribute(root, "name"));
		setDatasource(Tool.getAttribute(root, "datasource"));
		String show = Tool.getAttribute(root, "showSystemTables");

		// Only the exact string "true" enables the flag; missing or other values give false.
		setShowSystemTables(show != null && show.equals("true"));
	
		NodeList entities, relationships;
	
		NodeList nl = Tool.getChildNodesByTagName(root, "description");
		if(nl != null && nl.getLength() > 0) {
			String description = Tool.getValue(nl.item(0));

			if(description != null && !description.equals(""))
				setDescription(description);
		}

		entities = Tool.getChildNodesByTagName(root, "entity");

		for(int i = 0; entities != null && i < entities.getLength(); i++) {
		    XEntity entity = new XEntity(null);
			entity.parseXML((Element) entities.item(i));
			addEntity(entity);
		}

		relationships = Tool.getChildNodesByTagName(root, "relationship");

		for(int i = 0; relationships != null && i < relationships.getLength();
			i++) 
			{
				XRelationship rel = new XRelationship(null, null, null, null);

				rel.parseXML((Element) relationships.item(i));
				addRelationship(rel);
			}
	}

	/**
	 * Get a text representation of the model.
	 */
	public String toString() {
		return "XDataModel: " + name;
	}

	/**
	 * Create a copy of this object.
	 */
	public Object clone() {
		// Entities and relationships are cloned per element.
		XDataModel npm = new XDataModel(getName(), getDatasource());
		Enumeration en = getEntities();

		while(en.hasMoreElements()) {
		    npm.addEntity((XEntity) ((XEntity) en.nextElement()).clone());
		}

		en = getRelationships();

		while(en.hasMoreElements()) {
		    npm.addRelationship((XRelationship) ((XRelationship)
							 en.nextElement()).clone());
		}

		npm.setDescription(getDescription());
		npm.setShowSystemTables(isShowSystemTables());
		return npm;
	}

	/**
	 * Synchronized with a recheck so concurrent first calls build the graph only once; the graph
	 * is undirected.
	 */
	private synchronized void buildGraph() {
		if(graph != null)
			return;

		graph = new Graph(false);

		for(int i = 0; i < relationships.size(); i++) {
			XRelationship rel = (XRelationship) relationships.elementAt(i);
			graph.addEdge(rel.getLeftTable(), rel.getRightTable(), false);
		}
	}

	private Graph graph = null;
	private String name;
	private String datasource;
    private String description;
	private Vector entities = new Vector(); 
	private Vector relationships = new Vector(); 
    private boolean showSystemTables = false;
}
