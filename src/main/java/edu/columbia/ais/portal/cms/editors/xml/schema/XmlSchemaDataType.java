/*
 * Wraps a type code and, for element types, an item holding the element, and can build a DOM node
 * that matches.
 */
package edu.columbia.ais.portal.cms.editors.xml.schema;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XmlSchemaDataType
	extends XmlSchemaItem
{
	
	public final static int ANY_TYPE = 1;
	public final static int ELEMENT_TYPE = 2;
	public final static int TEXT_TYPE = 3;
	public final static int DATE_TYPE = 4;
	public final static int DATE_TIME_TYPE = 5;
	public final static int TIME_TYPE = 6;
	public final static int INTEGER_TYPE = 7;
	
	protected int type;
	protected XmlSchemaItem content;

	/**
	 * Leaves type at 0, which equals none of the codes, so generateNode returns null.
	 */
	public XmlSchemaDataType() {
		super();
	}
	
	public XmlSchemaDataType(int type) {
		super();
		this.type = type;
	}
	
	public int getType() {
		return this.type;
	}
	
	public void setContent(XmlSchemaItem content) {
		this.content = content;
	}
	
	public XmlSchemaItem getContent() {
		return this.content;
	}
	
	public Node generateNode(Document doc) {
		
		Node result = null;
		// Element types delegate to the wrapped content, which must be set. Text types get a
		// placeholder text node. All other codes yield null.
		switch(this.type) {
			case(XmlSchemaDataType.ELEMENT_TYPE):
				result = this.content.generateNode(doc);
				break;
			case(XmlSchemaDataType.TEXT_TYPE):
				result = doc.createTextNode("(insert text here)");
				break;
		}
		return result;
	}
	
	
}
