package fendato.uql.erm;

import java.io.Serializable;

/**
 * Identifies one attribute by entity name and attribute name. Entity may be null; attribute is
 * assumed non-null by clone, equals and hashCode.
 */
public class AttributeRef implements Cloneable, Serializable {
    /**
     * Constructor.
     */
    public AttributeRef(String entity, String attribute) {
		this.entity = entity;
		this.attribute = attribute;
    }

    /**
     * Set to a different attribute.
     */
    public void setAttribute(String entity, String attribute) {
		this.entity = entity;
		this.attribute = attribute;
    }

    /**
     * Get the name of the entity this attribute refers to.
     */
    public String getEntity() {
		return this.entity;
    }

    /**
     * Get the referred attribute.
     */
    public String getAttribute() {
		return this.attribute;
    }

    /**
     * Serialize to a string.
     */
    public String toString() {
		return "[" + entity + "].[" + attribute + "]";
    }

    /**
     * Clone the object, this should use a deep copy.
     */
    public Object clone() {
		return new AttributeRef(entity == null ? null : new String(entity),
			new String(attribute));
    }

    /**
     * Two refs are equal when both entities are null or equal, and the attribute names are equal.
     * A null attribute here throws NullPointerException.
     */
    public boolean equals(Object obj) {
		if(!(obj instanceof AttributeRef))
		    return false;
	
		AttributeRef attr = (AttributeRef) obj;
	
		return ((entity == null && attr.getEntity() == null) || 
			(entity != null && attr.getEntity() != null &&
			 entity.equals(attr.getEntity()))) && 
			attribute.equals(attr.getAttribute());
    }

    /**
     * Consistent with equals: a null entity contributes 0, so ["a"].["b"] hashes to "a".hashCode()
     * + "b".hashCode().
     */
    public int hashCode() {
		int hash = entity == null ? 0 : entity.hashCode();
		return hash + attribute.hashCode();
    }

    private String entity;
    private String attribute;
}
