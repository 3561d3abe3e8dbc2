/*
 * Named element definition with one content item, a list of attribute definitions and an optional
 * ID attribute. getCandidates inspects the content to decide which items may be inserted near the
 * boundary nodes of a candidate set. generateNode builds a DOM element filled with the content's
 * minimal form.
 */
package edu.columbia.ais.portal.cms.editors.xml.schema;

import java.util.ArrayList;

import org.jasig.portal.services.LogService;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class XmlSchemaElement
	extends XmlSchemaItem
{
	
	protected String name;
	private XmlSchemaItem content;
    protected ArrayList attributes;
    /**
     * Set only through setIDAttribute; newAttribute does not fill it.
     */
    protected XmlSchemaElementAttribute idattr = null;
	
	public XmlSchemaElement() {
		super();
		this.attributes = new ArrayList();
	}
	
	public XmlSchemaElement(String name) {
		super();
		this.name = name;
		this.attributes = new ArrayList();
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setContent(XmlSchemaItem content) {
		this.content = content;
	}
	
	public XmlSchemaItem getContent() {
		return this.content;
	}
    
    public XmlSchemaElementAttribute newAttribute(String name) {
        XmlSchemaElementAttribute att = new XmlSchemaElementAttribute(name);
        // Copies the current name, so an attribute created before the name is set keeps a null
        // element name.
        att.setElementName(this.getName());
        this.attributes.add(att);
        return att;
    }
    
    public XmlSchemaElementAttribute[] getAttributes() {
        return (
            (XmlSchemaElementAttribute[]) this.attributes.toArray(
                new XmlSchemaElementAttribute[0]
            )
        );
    }
    
    public XmlSchemaElementAttribute getIDAttribute() {
        return this.idattr;
    }
    
    public void setIDAttribute(XmlSchemaElementAttribute attr) {
        this.idattr = attr;
    }
	
	/**
	 * Generate a list of candidates for an element that is at either boundary of a
	 * selection, as indicated by (candidates.leftNode and candidates.rightNode). Several
	 * types of content are possible, but we're interested in element content and
	 * text content, the rest may contain one of these 2 at some depth.
	 */
	public void getCandidates(XmlSchemaCandidates candidates) {
		// Content that is neither a list nor a data type, including null content, adds no
		// candidates.
		if (this.content instanceof IXmlSchemaItemList) {
			this.content.getCandidates(candidates);
			
			// For a repeatable group, also collects the group's candidates with no boundary nodes.
			// For a choice, these are all its alternatives, so items that open another repetition
			// are offered too.
			if (this.content.getMaxOccurs() > 1) {
			    XmlSchemaCandidates repeatCans = new XmlSchemaCandidates(null, null);
			    this.content.getCandidates(repeatCans);
			    candidates.addCandidates(repeatCans);
			}
			
		} else if (this.content instanceof XmlSchemaDataType) {
            LogService.instance().log(
                LogService.DEBUG, 
                "content not a list - no need to look for child candidates, but check for repeating self"
            );

	        if (((XmlSchemaDataType)this.content).getType() == XmlSchemaDataType.ELEMENT_TYPE) {
	            
	            XmlSchemaElement xse = (XmlSchemaElement) ((XmlSchemaDataType)this.content).getContent();
	            
				if (candidates.leftNode != null && xse.getName().equals(candidates.leftNode.getNodeName())) {
					candidates.setLeftNodeDef(this.content);
					// Example: with maxOccurs 3 and two adjacent same-named siblings, 2 < 3, so
					// another may be inserted. With three siblings it is not offered, though the
					// definition is still recorded.
					if (candidates.leftNodeOccurs < this.content.getMaxOccurs()) {
				        LogService.instance().log(LogService.DEBUG, "Left node match");
					    candidates.addCandidate(this.content);
					}
				} 

				if (candidates.rightNode != null && xse.getName().equals(candidates.rightNode.getNodeName())) {
					candidates.setRightNodeDef(this.content);
					if (candidates.rightNodeOccurs < this.content.getMaxOccurs()) {
				        LogService.instance().log(
				            LogService.DEBUG, 
				            "Right node match for " + xse.getName() + 
				            ": " + candidates.rightNodeOccurs + " < " + this.content.getMaxOccurs() 
				        );
					    candidates.addCandidate(this.content);
					}
				}
				
				// Adds the content when no non-null boundary node has a definition recorded in the
				// set; this includes a set whose two nodes are both null.
				if (
					(candidates.leftNode == null || !candidates.foundLeftDef()) 
					&& (candidates.rightNode == null || !candidates.foundRightDef())
				) {
			        LogService.instance().log(
			            LogService.DEBUG, 
			            "no node match, adding candidate "
			        );
					
					candidates.addCandidate(this.content);
				}
			} else if (((XmlSchemaDataType)this.content).getType() == XmlSchemaDataType.TEXT_TYPE) {
			    /*
			     * Text is offered only when neither boundary node is already text.
			     */
                if(
                    !(candidates.leftNode instanceof Text) 
                    && !(candidates.rightNode instanceof Text)
                ){			    
	                candidates.addCandidate(content);
	            }
	        } 
        } 
	}
	
	
    
    public Node generateNode(Document doc) {
        Element element = doc.createElement(this.name);
        // Optional content (minOccurs 0) and missing content leave the element empty. A sequence
        // fills the element itself through generateMinimalSequence.
        if (this.content != null && this.content.getMinOccurs() > 0) {
            if (this.content instanceof XmlSchemaSequence) {
                ((XmlSchemaSequence)this.content).generateMinimalSequence(element);
            } else {
                Node child = this.content.generateNode(doc);
                LogService.instance().log(
                    LogService.DEBUG, 
                    "generateNode() child " + child
                );			
                // Skipped when the content yields null, such as a data type whose code is neither
                // element nor text.
                if (child != null) {                
                    element.appendChild(child);
                }
            }
        }
        return element;
    }
    

}
