/*
 * Choice group whose alternatives are kept in insertion order. When both boundary nodes of a
 * candidate set are absent or already resolved, every alternative becomes a candidate. Otherwise
 * the choice only tries to resolve the boundaries, mapping the left node to the first matching
 * alternative and the right node to the last one through the two position methods.
 */
package edu.columbia.ais.portal.cms.editors.xml.schema;

import java.util.ArrayList;
import java.util.Iterator;

import org.jasig.portal.services.LogService;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class XmlSchemaChoice
	extends XmlSchemaItem
	implements IXmlSchemaItemList
{
	
	private ArrayList items;

	public XmlSchemaChoice() {
		super();
		this.items = new ArrayList();
	}
	
	public void addItem(XmlSchemaItem item) {
		this.items.add(item);
	}
	
	public Iterator getItems() {
		return this.items.iterator();
	}
	
	public void getCandidates(XmlSchemaCandidates candidates) {
		// A null node counts as resolved, so a set built with two null nodes receives all
		// alternatives; XmlSchemaElement relies on this to offer a repeated group's options.
		if ((candidates.leftNode == null || candidates.foundLeftDef()) 
			&& (candidates.rightNode == null || candidates.foundRightDef())
		) {
		    for(int i = 0; i < this.items.size(); i++) {
		        candidates.addCandidate((XmlSchemaItem)this.items.get(i));
		    }
		    
		} else {
			// This branch adds no candidates; it only records the matched definitions for the
			// caller.
			int leftPos = getFirstNodePosition(candidates.leftNode);
			if (leftPos >= 0) {
                LogService.instance().log(
                    LogService.DEBUG, 
                    "choice Found left def at position " + leftPos
                );			    
			    candidates.setLeftNodeDef((XmlSchemaItem)this.items.get(leftPos));
			}
			
 			int rightPos = getLastNodePosition(candidates.rightNode);
			if (rightPos >= 0) {
                LogService.instance().log(
                    LogService.DEBUG, 
                    "choice Found right def at position " + rightPos
                );			    
			    candidates.setRightNodeDef((XmlSchemaItem)this.items.get(rightPos));
			}
		
		}
	}
	
	/**
	 * Only data-type alternatives are matched. An Element matches an element-type alternative by
	 * the name of its wrapped element, and a Text node matches the first text-type alternative.
	 * Returns -1 for a null node, another node kind, or no match.
	 */
	public int getFirstNodePosition(Node node) {
		XmlSchemaItem xsi;
		int position = -1;
		if (node != null) {
			if (node instanceof Element) {
			    LogService.instance().log(
			        LogService.DEBUG,
			        "Getting Element " + node.getNodeName() + " position"
			    );
				String nodeName = node.getNodeName();
				for(int i = 0; i < this.items.size(); i++) {
					xsi = (XmlSchemaItem) this.items.get(i);
					if (xsi instanceof XmlSchemaDataType) {
						if (((XmlSchemaDataType)xsi).getType() == XmlSchemaDataType.ELEMENT_TYPE) {
							XmlSchemaElement xe = (XmlSchemaElement) ((XmlSchemaDataType)xsi).getContent();
							if (xe.getName().equals(nodeName)) {
								position = i;
								break;
							}
						}
					}
				}
			} else if (node instanceof Text) {
				for(int i = 0; i < this.items.size(); i++) {
					xsi = (XmlSchemaItem) this.items.get(i);
					if (xsi instanceof XmlSchemaDataType) {
						if (((XmlSchemaDataType)xsi).getType() == XmlSchemaDataType.TEXT_TYPE) {
							position = i;
							break;
						}
					}
				}
				
			}
		}

		return position;
	}
	
	public int getLastNodePosition(Node node) {
		XmlSchemaItem xsi;
		int position = -1;
		
		if (node != null) {
			if (node instanceof Element) {
				String nodeName = node.getNodeName();
				// Scanning from the end picks the last match. Example: alternatives [text, element
				// a, element a] give a first position of 1 and a last position of 2 for an element
				// named a.
				for(int i = (this.items.size() - 1); i >= 0; i--) {
					xsi = (XmlSchemaItem) this.items.get(i);
					if (xsi instanceof XmlSchemaDataType) {
						if (((XmlSchemaDataType)xsi).getType() == XmlSchemaDataType.ELEMENT_TYPE) {
							XmlSchemaElement xe = (XmlSchemaElement) ((XmlSchemaDataType)xsi).getContent();
							if (xe.getName().equals(nodeName)) {
								position = i;
								break;
							}
						}
					}
				}
			} else if (node instanceof Text) {
				for(int i = (this.items.size() - 1); i >= 0; i--) {
					xsi = (XmlSchemaItem) this.items.get(i);
					if (xsi instanceof XmlSchemaDataType) {
						if (((XmlSchemaDataType)xsi).getType() == XmlSchemaDataType.TEXT_TYPE) {
							position = i;
							break;
						}
					}
				}
				
			}
		}
		return position;
	}
	
}
