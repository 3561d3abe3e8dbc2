/*
 * Base class for schema items, holding occurrence bounds and a uid. The candidate and
 * node-generation hooks do nothing here, and subclasses override them.
 */
package edu.columbia.ais.portal.cms.editors.xml.schema;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class XmlSchemaItem {
	
	private int minOccurs, maxOccurs;
	/**
	 * Because this is Integer.MAX_VALUE, any occurrence count compares below an unbounded maximum.
	 */
	public static final int UNBOUNDED = Integer.MAX_VALUE;
	
	private String uid;

	public XmlSchemaItem(int minOccurs, int maxOccurs) {
		super();
		this.minOccurs = minOccurs;
		this.maxOccurs = maxOccurs;
	}
	
	/**
	 * Defaults to exactly one occurrence.
	 */
	public XmlSchemaItem() {
		super();
		this.minOccurs = 1;
		this.maxOccurs = 1;
	}

	public int getMinOccurs() {
		return this.minOccurs;
	}
	
	public int getMaxOccurs() {
		return this.maxOccurs;
	}

	public void setMinOccurs(int i) {
		this.minOccurs = i;
	}

	public void setMaxOccurs(int i) {
		this.maxOccurs = i;
	}
	
	public boolean isUnbounded() {
		return ((this.maxOccurs == XmlSchemaItem.UNBOUNDED) ? true : false);
	}
	
	public void getCandidates(XmlSchemaCandidates candidates) {
	}

	/**
	 * Unique identification of the item. Strategies for
	 * achieving uniqueness will depend on the source implementation.
	 */
	public String uid() {
		return this.uid;
	}
	
	/**
	 * XmlSchema.createItem assigns these from its counter.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public Node generateNode(Document doc){
	    return null;
	}
	
	
	
	
	

}
