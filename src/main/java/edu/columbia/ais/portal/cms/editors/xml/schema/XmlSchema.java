/*
 * Registry of schema items keyed by string uid. createItem builds an element, data type, sequence
 * or choice from one of the four type codes, stamps it with the next value of a per-schema counter
 * and stores it. The getters read back all items, only the elements, or the element with a given
 * name. getElement can create a missing element through createItem, so any element it returns is
 * registered in this schema.
 */
package edu.columbia.ais.portal.cms.editors.xml.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class XmlSchema {
	
	public static final int ELEMENT = 0;
	public static final int DATA_TYPE = 1;
	public static final int SEQUENCE = 2;
	public static final int CHOICE = 3; 
	
	/**
	 * Next uid to hand out; createItem uses it and then increments it, so a fresh schema issues 0,
	 * 1, 2 and so on.
	 */
	protected int uid;
	private HashMap items = new HashMap();
	
	
	public XmlSchema() {
		super();
		this.uid = 0;
	}
	
	public void addItem(XmlSchemaItem item) {
		// An item whose uid is already present replaces the earlier one.
		this.items.put(item.uid(), item);
	}
	
	public XmlSchemaItem getItem(String uid) {
		return (XmlSchemaItem) this.items.get(uid);
	}

	/**
	 * Returns all items registered in this schema.
	 */
	public XmlSchemaItem[] getItems() {
		return (XmlSchemaItem[]) this.items.values().toArray(
			new XmlSchemaItem[0]
		);
	}
	
	/**
	 * Get all element items registered in this schema.
	 */
	public XmlSchemaElement[] getElements() {
		ArrayList els = new ArrayList();
		Iterator it = this.items.values().iterator();
		Object x;
		while(it.hasNext()) {
			x = it.next();
			if (x instanceof XmlSchemaElement) {
				els.add(x);
			}
		}
		return (XmlSchemaElement[]) els.toArray(new XmlSchemaElement[0]);
	}
	
	/**
	 * Returns an element from this schema whose name matches the
	 * given one, creating it if none exists and autoCreate is set.
	 */
	public synchronized XmlSchemaElement getElement(String name, boolean autoCreate) {
		XmlSchemaElement rEl = null;
		Iterator it = this.items.values().iterator();
		Object x;
		while(it.hasNext()) {
			x = it.next();
			if (x instanceof XmlSchemaElement) {
				// Linear scan in the map's unspecified order, so if two elements share a name,
				// either may be returned.
				if (((XmlSchemaElement)x).getName().equals(name)) {
					rEl = (XmlSchemaElement) x;
					break;
				}
			}
		}
		if (rEl == null && autoCreate) {
			rEl = (XmlSchemaElement) this.createItem(XmlSchema.ELEMENT);
			// The name is set directly after createItem has already registered the element under
			// its uid.
			rEl.name = name;
		}
		return rEl;
	}
	
	public XmlSchemaItem createItem(int type) {
		XmlSchemaItem xsi = null;
		switch(type) {
			case ELEMENT:
				xsi = new XmlSchemaElement();
				break;
			case DATA_TYPE:
				xsi = new XmlSchemaDataType();
				break;
			case SEQUENCE:
				xsi = new XmlSchemaSequence();
				break;
			case CHOICE:
				xsi = new XmlSchemaChoice();
				break;
		}
		xsi.setUid(String.valueOf(this.uid++));
		this.addItem(xsi);
		return xsi;
	}

}
