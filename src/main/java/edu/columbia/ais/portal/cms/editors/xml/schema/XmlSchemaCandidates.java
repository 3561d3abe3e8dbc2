/*
 * Collects the schema items that may be inserted next to two DOM nodes marking the edges of a
 * selection; either node may be null. Schema items fill it through their getCandidates methods:
 * they record which definitions match the left and right nodes and add insertable items.
 * getCandidates then drops duplicate uids, and getCandidatesXML writes the list as a candidates
 * element. Occurrence counts for both nodes are fixed in the constructor, so they reflect the DOM
 * as it was at construction time.
 */
package edu.columbia.ais.portal.cms.editors.xml.schema;

import java.util.ArrayList;

import org.jasig.portal.services.LogService;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlSchemaCandidates {
	
	protected XmlSchemaItem leftDef = null;
	protected XmlSchemaItem rightDef = null;
	protected Node leftNode;
	protected Node rightNode;
	/**
	 * Length of the same-named sibling run around each node, or -1 when the node is null; element
	 * definitions compare it against maxOccurs.
	 */
	public int leftNodeOccurs;
	public int rightNodeOccurs;
	protected ArrayList candidates;
	
	public XmlSchemaCandidates(Node left, Node right) {
		super();
	
		this.leftNode = left;
		this.rightNode = right;
		this.leftNodeOccurs = getNodeOccurences(left);
		this.rightNodeOccurs = getNodeOccurences(right);
		
		this.candidates = new ArrayList();
		
        LogService.instance().log(
            LogService.DEBUG, 
            "New candidates between left: " + 
            (left != null ? left.getNodeName() : "null") + " and right: " + 
            (right != null ? right.getNodeName() : "null")
        );
	}
	
	public void setLeftNodeDef(XmlSchemaItem def) {
		this.leftDef = def;
	}
	
	public XmlSchemaItem getLeftNodeDef() {
		return this.leftDef;
	}
	
	public void setRightNodeDef(XmlSchemaItem def) {
		this.rightDef = def;
	}
	
	public XmlSchemaItem getRightNodeDef() {
		return this.rightDef;
	}
	
	public void addCandidate(XmlSchemaItem candidate) {
		
        LogService.instance().log(
            LogService.DEBUG, 
            "Adding candidate"
        );
		
		this.candidates.add(candidate);
	}
	
	public void addCandidates(XmlSchemaCandidates candidates) {
		// Appends the other set's raw list, duplicates included; its boundary definitions are not
		// merged.
		this.candidates.addAll(candidates.candidates);
	}
	
	public boolean foundLeftDef() {
		if (this.leftDef != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean foundRightDef() {
		if (this.rightDef != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Filters the candidate list so that each uid appears only once,
	 * then returns it.
	 */
	public XmlSchemaItem[] getCandidates() {
		ArrayList temp = new ArrayList();
		XmlSchemaItem[] cans = (XmlSchemaItem[]) this.candidates.toArray(
			new XmlSchemaItem[0]
		);
		for(int i = 0; i < cans.length; i++) {
			// Duplicates are removed from the stored list itself, keeping the first item seen for
			// each uid, so later calls to getCandidatesXML see the filtered list.
			if (temp.contains(cans[i].uid())) {
				this.candidates.remove(cans[i]);
			} else {
				temp.add(cans[i].uid());
			}
		}
		return (XmlSchemaItem[]) this.candidates.toArray(new XmlSchemaItem[0]);
	}
	
	public Element getCandidatesXML(Document doc) {
		Element candidatesElement = doc.createElement("candidates");
		// Writes whatever the list holds now; duplicates are gone only if getCandidates ran first.
		for(int i = 0; i < this.candidates.size(); i++) {
			XmlSchemaItem xsi = (XmlSchemaItem) this.candidates.get(i);
			Element candidate = doc.createElement("candidate");
			candidate.setAttribute("minOccurs", String.valueOf(xsi.getMinOccurs()));
			candidate.setAttribute("maxOccurs", String.valueOf(xsi.getMaxOccurs()));
			// A plain element gives only a name. A data type adds a type of element or text. Other
			// data type codes and other item kinds leave just the occurrence bounds.
			if (xsi instanceof XmlSchemaElement) {
				candidate.setAttribute("name", ((XmlSchemaElement)xsi).getName());
			} else if (xsi instanceof XmlSchemaDataType) {
				switch(((XmlSchemaDataType)xsi).getType()) {
				    case XmlSchemaDataType.ELEMENT_TYPE:
						// Assumes an element-type data type wraps an XmlSchemaElement as its
						// content.
						candidate.setAttribute("name", ((XmlSchemaElement)((XmlSchemaDataType)xsi).getContent()).getName());
						candidate.setAttribute("type", "element");
						break;
					case XmlSchemaDataType.TEXT_TYPE:
					    candidate.setAttribute("type", "text");
					    break;
				}
			}
			candidatesElement.appendChild(candidate);
		}
		return candidatesElement;
	}
	
	/**
	 * Find out how many times this node appears in the run of same-named
	 * adjacent siblings it belongs to. The count is compared against
	 * maxOccurs to decide whether another one may be inserted.
	 */
	public static int getNodeOccurences(Node n){
		int following = 0;
		// Starts at -1 because the backward walk also counts n itself. Example: for siblings a, a,
		// a with n the middle one, following is 2 and preceding is 1, giving 3. A null n skips
		// both loops and returns -1.
		int preceding = -1;
		
		Node sibling = n;
		// Counts n and each following sibling with the same node name until the run breaks, so a
		// text node between two elements ends the run.
		while(sibling != null && sibling.getNodeName().equals(n.getNodeName())) {
			following++;
			sibling = sibling.getNextSibling();
		}

		sibling = n;
		
		while(sibling != null && sibling.getNodeName().equals(n.getNodeName())) {
			preceding++;
			sibling = sibling.getPreviousSibling();
		}
		
		if (n != null) {
	        LogService.instance().log(
	            LogService.DEBUG, 
	            "Node " + n.getNodeName() + 
	            " occurs " + (following + preceding) + " times"
	        );			
		}
        
		return (following + preceding);
	}

	
}
