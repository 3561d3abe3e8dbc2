/*
 * Static operations on the editor's working XML in session.xml. openDocument imports the edited
 * file under a cucms:document wrapper. Nodes are then addressed by dotted strings of child indexes
 * counted from the document element; getNodePosition produces these strings and getNodeAtPosition
 * resolves them. Expanded and editable state live as cucms:expanded and cucms:editable attributes
 * on the elements themselves, and most recursions stop at html elements. With a schema loaded,
 * setCandidates lists what may be inserted at each gap of expanded, editable elements,
 * processInsert inserts an item by its candidate uid, and newElementID and fixIDs keep ID
 * attributes unique.
 */
package edu.columbia.ais.portal.cms.editors.xml;

import edu.columbia.ais.portal.cms.CMSException;
import edu.columbia.ais.portal.cms.DocumentFactory;
import edu.columbia.ais.portal.cms.L10n;
import edu.columbia.ais.portal.cms.editors.xml.schema.XmlSchemaCandidates;
import edu.columbia.ais.portal.cms.editors.xml.schema.XmlSchemaDataType;
import edu.columbia.ais.portal.cms.editors.xml.schema.XmlSchemaElement;
import edu.columbia.ais.portal.cms.editors.xml.schema.XmlSchemaElementAttribute;
import edu.columbia.ais.portal.cms.editors.xml.schema.XmlSchemaItem;
import edu.columbia.ais.portal.cms.vocabulary.CUCMS;

import java.util.ArrayList;
import java.util.Collection;

import org.jasig.portal.services.LogService;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XmlEditorModel {
	
    //How deep are we going to expand by default?
    protected static final int initDepth = 1;

    /**
     * Writes getNodePosition into cucms:position on e and on every descendant element, including
     * those inside html elements.
     */
    private static void setPositionRecursive(Element e) {
        e.setAttributeNS(CUCMS.NAMESPACE, "position", getNodePosition(e));
        NodeList nl = e.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                setPositionRecursive((Element) nl.item(i));
            }
        }
    }
    
    /**
     * Removes cucms:expanded and cucms:editable from e and its descendant elements. An html
     * element is cleaned itself, but its content is not visited.
     */
    protected static void cleanupAttributesRecursive(Element e) {
        e.removeAttributeNS(CUCMS.NAMESPACE, "expanded");
        e.removeAttributeNS(CUCMS.NAMESPACE, "editable");
        if (!"html".equals(e.getNodeName())) {
            NodeList nl = e.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                Node n = nl.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    cleanupAttributesRecursive((Element) n);
                }
            }
        }
    }

	/**
	 * Drops every existing cucms:document wrapper, then imports a deep copy of doc's root element
	 * into session.xml. The copy goes inside a new wrapper appended to the root and is recorded as
	 * session.documentElement.
	 */
	public static void replaceDocument(Document doc, SessionData session) {
		Element root = session.xml.getDocumentElement();
		NodeList dl = root.getElementsByTagNameNS(CUCMS.NAMESPACE, "document");
        // Removal runs from the end because the NodeList is live and shrinks with each removal.
        for (int i = dl.getLength() - 1; i >= 0; i--) {
            dl.item(i).getParentNode().removeChild(dl.item(i));
        }
        Element d = session.xml.createElementNS(CUCMS.NAMESPACE, "document");
        session.documentElement = (Element) session.xml.importNode(doc
                .getDocumentElement(), true);
		d.appendChild(session.documentElement);
		root.appendChild(d);
		// With initDepth 1, expandElement runs on the document element and on each of its child
		// elements.
		setAttributesRecursive(session.documentElement, initDepth);
        // Only the document element itself is marked editable here.
        session.documentElement.setAttributeNS(CUCMS.NAMESPACE, "editable",
                "true");
	}
	
	/**
	 * Calls expandElement on e and, while depth stays positive, on child elements one level deeper
	 * each time. It never goes below an html element.
	 */
	protected static void setAttributesRecursive(Element e, int depth) {
		expandElement(e);
		if (depth > 0 && !"html".equals(e.getNodeName())) {
			NodeList children = e.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node ni = children.item(i);
                if (ni.getNodeType() == Node.ELEMENT_NODE) {
                    setAttributesRecursive((Element) ni, depth - 1);
                }
            }
		}
	}

	public static void openDocument(Document doc, SessionData session) {
		replaceDocument(doc, session);
  
		// Create our template document
		session.template = (Document) doc.cloneNode(true);
		// The template keeps the parsed document without its root element.
		session.template.removeChild(session.template.getDocumentElement());
		// The constraints of an earlier document are removed. Without a schema no constraints element
		// is added.
		NodeList old = session.xml.getDocumentElement().getElementsByTagName("constraints");
		// getElementsByTagName searches all descendants, including the edited document, so only
		// constraints elements directly under the root are removed.
		for(int x = old.getLength() - 1; x >= 0; x--)
			if(old.item(x).getParentNode() == session.xml.getDocumentElement())
				session.xml.getDocumentElement().removeChild(old.item(x));
		if(session.schema != null) {
			Element constraints = session.xml.createElement("constraints");
			// Every attribute of every schema element is flattened into one list, and each entry
			// names its element.
			XmlSchemaElement[] xses = session.schema.getElements();
			for(int i = 0; i < xses.length; i++) {
				XmlSchemaElementAttribute[] xseas = xses[i].getAttributes();
				for(int j = 0; j < xseas.length; j++) {
					constraints.appendChild(getAttributeXml(xseas[j], session.xml));
				}
			}
			session.xml.getDocumentElement().appendChild(constraints);
		}
		
		}

	
	/**
	 * ID, CDATA and list are the only types written; any other type leaves the type attribute off.
	 * A list type also gets one listitem child per allowed value.
	 */
	protected static Element getAttributeXml(XmlSchemaElementAttribute attribute, Document doc) {
		Element att = doc.createElement("attribute");
		att.setAttribute("name", attribute.getName());
		att.setAttribute("element", attribute.getElementName());
		att.setAttribute("use", attribute.getUse());
		att.setAttribute("default", attribute.getDefaultValue());
		switch(attribute.getType()) {
		case XmlSchemaElementAttribute.ID_TYPE:
				att.setAttribute("type", "ID");
			break;
		case XmlSchemaElementAttribute.CDATA_TYPE:
				att.setAttribute("type", "CDATA");
			break;
		case XmlSchemaElementAttribute.LIST_TYPE:
			att.setAttribute("type", "list");
			String[] lis = attribute.getValueList();
			for(int q = 0; q < lis.length; q++) {
				Element lie = doc.createElement("listitem");
				lie.setAttribute("value", lis[q]);
				att.appendChild(lie);
			}
			break;
		}
		return att;
	}

	
		
	/**
	 * Positions count every child node, text included. Gap i of an expanded, editable element lies
	 * before child i. For example, an element at position "1" with two children yields candidate
	 * positions "1.0", "1.1" and "1.2", and the recursion passes "1." as the prefix for child 1.
	 * Nodes with no schema definition, and html elements, get neither candidates nor recursion.
	 */
	protected static void recurseCandidates(SessionData session, String position, Node root, Element candidates) {
		XmlSchemaElement dRoot = session.schema.getElement(root.getNodeName(), false);
		if (dRoot != null && !"html".equals(root.getNodeName())) {
		    Element e = (Element) root;
		    if (e.getAttributeNS(CUCMS.NAMESPACE, "expanded").equals("true")) {
		        NodeList nl = root.getChildNodes();
		        ArrayList al = new ArrayList();
		        for (int i = 0; i < nl.getLength(); i++)
		            al.add(nl.item(i));
		        // Sizing the array one past the list makes toArray set the extra slot to null.
		        // That null is the right neighbour of the final gap after the last child.
		        Node[] children = (Node[]) al.toArray(new Node[al.size() + 1]);
		        if (e.getAttributeNS(CUCMS.NAMESPACE, "editable").equals(
		                "true")) {
		            Node left = null;
		            Node right = null;
		            for (int i = 0; i < children.length; i++) {
		                right = children[i];
		                XmlSchemaCandidates cans = new XmlSchemaCandidates(left,
		                        right);
		                dRoot.getCandidates(cans);
		                getCandidatesXML(session, cans, position + i,
		                        candidates);
		                left = right;
		            }
		        }
		        // Children are visited whenever this element is expanded, even if it is not
		        // editable, so deeper editable elements still get candidates.
		        for (int i = 0; i < children.length; i++) {
		            Node tn = children[i];
		            if (tn != null)
		                recurseCandidates(session, position + i + ".", tn,
		                        candidates);
		        }
		    }
		} else {
            LogService.instance().log(
                    LogService.DEBUG,
                    "Unable to find Document Element Definition for "
                            + root.getNodeName());
		}
	}
	
	/**
	 * Does nothing when the position resolves to no node.
	 */
	public static void setAttribute(String name, String value, String position, SessionData session) {
		Node el = null;
		el = getNodeAtPosition(position, session);
        LogService.instance().log(
                LogService.DEBUG,
                "setAttribute(): " + name + "=" + value + " in element " + el
                        + " at pos " + position);
		if(el != null)
			((Element)el).setAttribute(name, value);
	}
	
	/**
	 * A Text node gets the new data. A plain element has only its first text child replaced, and
	 * nothing happens if it has none. An html element has all its children replaced by the text
	 * parsed as an HTML fragment. normalize merges adjacent text nodes, which can shift the
	 * positions of later siblings.
	 */
	public static void setText(String text, String position, SessionData session) throws CMSException {
		Node el = getNodeAtPosition(position, session);
		if(el != null) { 
			el.normalize();
			if(el instanceof Text) {
				((Text) el).setData(text);
			}
			else if(el instanceof Element) {
				NodeList nl = el.getChildNodes();
				if (!"html".equals(el.getNodeName())) {
                    for (int i = 0; i < nl.getLength(); i++) {
                        if (nl.item(i) instanceof Text) {
                            ((Text) nl.item(i)).setData(text);
                            break;
                        }
                    }
                } else {
                    DocumentFragment docfrag = session.xml.createDocumentFragment();
                    DocumentFactory.parseHTMLFragment(docfrag, text);
                    for (int i = nl.getLength() - 1; i >= 0; i--) {
                        el.removeChild(nl.item(i));
                    }
                    el.appendChild(docfrag);
                }
			}
			el.normalize();
		}
	}
	
	/**
	 * Walks up to the cucms:document wrapper, counting all previous siblings at each level. For
	 * example, the third child node of the document element's second child gives "1.2", and the
	 * document element itself gives the empty string. The node must lie inside the wrapper for the
	 * walk to end.
	 */
	public static String getNodePosition(Node node) {
		String position = "";
		boolean addDot = false;
		while(!node.getParentNode().getNodeName().equals("document") || !CUCMS.NAMESPACE.equals(node.getParentNode().getNamespaceURI())) {
			if(addDot)
				position = prepend(".", position);
			int pos = 0;
			while(node.getPreviousSibling() != null) {
				pos++;
				node = node.getPreviousSibling();
			}
			position = prepend(String.valueOf(pos), position);
			node = node.getParentNode();
			addDot = true;
		}	
		return position;
	}
	
	public static String prepend(String prepend, String to) {
		return new StringBuffer(prepend).append(to).toString();	
    }
	
/**
 * An empty position resolves to the document element, which is then removed from its wrapper. An
 * unresolved position does nothing.
 */
public static void deleteElement(String position, SessionData session) {
	Node del = getNodeAtPosition(position, session);
	if(del != null)
		del.getParentNode().removeChild(del);
 }

/**
 * The inverse of getNodePosition: each dot-separated index selects a child node of any type,
 * starting from the document element. Null or blank gives the document element, and an index past
 * the end gives null.
 */
public static Node getNodeAtPosition(String position, SessionData session) {
	Node parent = getDocumentElement(session); // Position begins at the document element
	String pos;
	Node el = null;
	if (position == null || position.trim().equals("")) {
	    el = parent;
	} else {
        pos = position;
        while (pos.indexOf('.') > 0) {
            parent = getChildNode(parent, Integer.parseInt(pos.substring(0,
                    pos.indexOf('.'))));
            pos = pos.substring(pos.indexOf('.') + 1);
        }
        // Only the last segment is parsed inside this try. A bad final index is logged and returns
        // null, while a bad earlier index throws NumberFormatException.
        try {
            int finalPos = Integer.parseInt(pos);
            el = getChildNode(parent, finalPos);
        } catch (Exception e) {
            LogService.instance().log(
                    LogService.ERROR,
                    "Error parsing position " + pos + " from " + position);
            LogService.instance().log(LogService.ERROR, e);
        }
	}
	return el;
}


/**
 * Collects the ID attribute of every element whose schema definition names one, in schema order
 * and then document order. A missing attribute whose use is #REQUIRED is created empty and
 * attached, so this call can change the document.
 */
public static Attr[] getIDAttrs(SessionData session) {
	ArrayList attrs = new ArrayList();
	Element de = getDocumentElement(session);
	XmlSchemaElement[] elements = session.schema.getElements();
	for(int i = 0; i < elements.length; i++) {
		XmlSchemaElementAttribute idAttribute = elements[i].getIDAttribute();
		if(idAttribute != null) {
			// Searched from the document wrapper so that the document element itself is found too.
			NodeList els = ((Element) de.getParentNode()).getElementsByTagName(elements[i].getName());
			for(int j = 0; j < els.getLength(); j++) {
				Element el = (Element) els.item(j);
				if(el.hasAttribute(idAttribute.getName()))
					attrs.add(el.getAttributeNode(idAttribute.getName()));
				else if(idAttribute.getUse().equals("#REQUIRED")) {
					Attr att = session.xml.createAttribute(idAttribute.getName());
					el.setAttributeNode(att);
					attrs.add(att);
				}
			}
		}
	}
	return (Attr[]) attrs.toArray(new Attr[0]);
}

public static Collection getIDAttrValues(SessionData session) {
	ArrayList list = new ArrayList();
	Attr[] attrs = getIDAttrs(session);
	for(int i = 0; i < attrs.length; i++) {
		list.add(attrs[i].getValue());
	}
	return list;
}

/**
 * Returns the first of _1, _2 and so on that is not in use; with _1 and _3 taken it returns _2.
 * Each call rescans the document.
 */
public static String newElementID(SessionData session) {
	Collection vals = getIDAttrValues(session);
	String newID = null;
	int i = 1;
	while(newID == null) {
		String test = "_" + (i++);
		if(!vals.contains(test))
			newID = test;
	}
	return newID;
}

/**
 * The first occurrence of a value keeps it, while later duplicates and blank values are
 * renumbered. Each new value is written before the next newElementID call, so two _1 values and
 * one empty value end as _1, _2 and _3.
 */
public static void fixIDs(SessionData session) {
	Attr[] attrs = getIDAttrs(session);
	ArrayList vals = new ArrayList();
	for(int i = 0; i < attrs.length; i++) {
		String val = attrs[i].getValue();
		if(vals.contains(val) || val == null || val.trim().length() == 0){
			val = newElementID(session);
			attrs[i].setValue(val);
		}
		vals.add(val);
	}
	
}

/**
 * Inserts before the node at position, under the node at the prefix before the last dot. For "1.2"
 * the parent is the node at "1", and if it has no child 2 the new node is appended. Without a dot
 * the parent is the document element.
 */
public static void processInsert(String position, String uid, SessionData session) {
	Node parent = getDocumentElement(session);
	Node nextSibling = null;
	
	LogService.instance().log(LogService.DEBUG,
			"processInsert(): uid " + uid + " at pos " + position);
	
	synchronized (session.xml) {
	if(position.lastIndexOf(".") >= 0) 
		parent = getNodeAtPosition(position.substring(0, position.lastIndexOf(".")), session);
	nextSibling = getNodeAtPosition(position, session);
	XmlSchemaItem xsi = session.schema.getItem(uid);
	Node newNode = null;
	// Nothing is inserted when the uid is unknown or the item generates no node.
	if(xsi != null)
		newNode = xsi.generateNode(session.xml);
	if(newNode != null) {
		Node el;
		
		if (newNode.getNodeType() == Node.ELEMENT_NODE) {
		    el = newNode;
			if(xsi instanceof XmlSchemaElement) {
				XmlSchemaElement xel = (XmlSchemaElement) xsi;
				XmlSchemaElementAttribute id = xel.getIDAttribute();
				// A required ID is filled with an unused value before insertion.
				if(id != null && id.getUse().equals("#REQUIRED"))
					((Element)el).setAttribute(id.getName(), newElementID(session));
			}
			// The new element is fully expanded. toggleElementMode then marks its subtree
			// editable, unless the generated node already carries cucms:editable, in which case
			// the flag is cleared instead.
			expandRecursive((Element)el);
			toggleElementMode((Element)el);
        }
		parent.insertBefore(newNode, nextSibling);
	}
	}
}

/**
 * Counts every child node regardless of type. Returns null when position is negative or not below
 * the child count.
 */
protected static Node getChildNode(Node parent, int position) {
	Node r = null;
	NodeList nl = parent.getChildNodes();
	int count = 0;
	for(int i = 0; i < nl.getLength(); i++) {
			if(count == position) {
				r = nl.item(i);
				break;
			}
			else
				count++;
	}
	return r;
}

/**
 * Appends one candidate element per schema item. Elements are labelled with their name. Text data
 * types get a localized label and type text, and element data types get the content element's name
 * and type element.
 */
protected static void getCandidatesXML(SessionData session, XmlSchemaCandidates candidates, String position, Element root) {
	XmlSchemaItem[] cans = candidates.getCandidates();
	for(int i = 0; i < cans.length; i++) {
		XmlSchemaItem xsi = cans[i];
		Element c = session.xml.createElement("candidate");
		c.setAttribute("minOccurs", String.valueOf(xsi.getMinOccurs()));
		c.setAttribute("maxOccurs", String.valueOf(xsi.getMaxOccurs()));
		c.setAttribute("position", position);
		c.setAttribute("uid", xsi.uid());
		if(xsi instanceof XmlSchemaElement)
			c.setAttribute("label", ((XmlSchemaElement)xsi).getName());
		else if(xsi instanceof XmlSchemaDataType)
			switch(((XmlSchemaDataType)xsi).getType()) {
		case XmlSchemaDataType.TEXT_TYPE:
			c.setAttribute("type", "text");
			c.setAttribute("label", L10n.getLocalizedString(session, "TEXTAREA_LABEL"));
			break;
		case XmlSchemaDataType.ELEMENT_TYPE:
			c.setAttribute("label", ((XmlSchemaElement)((XmlSchemaDataType)xsi).getContent()).getName());
			c.setAttribute("type", "element");
			break;
			}
		root.appendChild(c);
	}
}

/**
 * If any child element has element children of its own, only e is marked expanded; otherwise the
 * whole subtree is. So <a><b>t</b></a> expands both elements, while <a><b><c/></b></a> marks only
 * a. An html element is only marked.
 */
protected static void expandElement(Element e) {
    boolean openChildren = true;
    if ("html".equals(e.getNodeName())) {
        openChildren = false;
    } else {
        NodeList nl = e.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                NodeList cl = nl.item(i).getChildNodes();
                for (int c = 0; c < cl.getLength(); c++) {
                    if (cl.item(c).getNodeType() == Node.ELEMENT_NODE) {
                        openChildren = false;
                        break;
                    }
                }
            }
        }
    }
    if (openChildren) {
        expandRecursive(e);
    } else {
        e.setAttributeNS(CUCMS.NAMESPACE, "expanded", "true");
    }
}


public static void expandElement(SessionData session, String position) {
    Element e = (Element) getNodeAtPosition(position, session);
    expandElement(e);
}

/**
 * Removes the flag from this element only; its descendants keep theirs.
 */
public static void collapseElement(SessionData session, String position) {
    Element e = (Element) getNodeAtPosition(position, session);
    e.removeAttributeNS(CUCMS.NAMESPACE, "expanded");
}

/**
 * Any non-empty cucms:expanded value counts as expanded. Expanding goes through expandElement.
 */
public static void toggleElement(SessionData session, String position) {
    Element e = (Element) getNodeAtPosition(position, session);
    if (!e.getAttributeNS(CUCMS.NAMESPACE, "expanded").equals("")) {
        e.removeAttributeNS(CUCMS.NAMESPACE, "expanded");
    } else {
        expandElement(e);
    }
}

/**
 * Needs both the working XML and a schema. Candidates elements directly under the root are
 * replaced, then regenerated from the document element with an empty position prefix.
 */
public static void setCandidates(SessionData session) {
	if(session.xml != null && session.schema != null) {
		Element root = session.xml.getDocumentElement();
		NodeList nl = root.getElementsByTagName("candidates");
		for(int x = nl.getLength() - 1; x >= 0; x--)
			if(nl.item(x).getParentNode() == root)
				root.removeChild(nl.item(x));


		Element docRoot = getDocumentElement(session);
		Element candidates = session.xml.createElement("candidates");
		root.appendChild(candidates);
		recurseCandidates(session, "", docRoot, candidates);
	}
}

public static Element getDocumentElement(SessionData session) {
	return session.documentElement;
}

  public static void toggleElementMode(SessionData session, String position) {
      Element e = (Element) getNodeAtPosition(position, session);
      toggleElementMode(e);
  }

  /**
   * If e carries cucms:editable, the flag is cleared; otherwise e is expanded through
   * expandElement and marked editable. Both changes reach only the descendants reachable through
   * expanded elements.
   */
  private static void toggleElementMode(Element e) {
      if (!e.getAttributeNS(CUCMS.NAMESPACE, "editable").equals("")) {
          setEditableRecursive(e, null);
      } else {
          expandElement(e);
          setEditableRecursive(e, "true");
      }
  }
  
public static void markEditableRecursive(SessionData session, String position) {
    Element e = (Element) getNodeAtPosition(position, session);
    setEditableRecursive(e, "true");
}

/**
 * Descends only through expanded, non-html elements, so collapsed subtrees keep their editable
 * state.
 */
private static void setEditableRecursive(Element e, String value) {
    if (value != null) {
        e.setAttributeNS(CUCMS.NAMESPACE, "editable", value);
    } else {
        e.removeAttributeNS(CUCMS.NAMESPACE, "editable");
    }
    if (e.getAttributeNS(CUCMS.NAMESPACE, "expanded").equals("")
            || "html".equals(e.getNodeName())) {
        // don't go any deeper
    } else {
        NodeList nl = e.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node ni = nl.item(i);
            if (ni.getNodeType() == Node.ELEMENT_NODE) {
                setEditableRecursive((Element) ni, value);
            }
        }
    }
}

public static void expandAll(SessionData session, String position) {
    expandRecursive((Element) getNodeAtPosition(position, session));
}

public static void collapseAll(SessionData session, String position) {
    collapseRecursive((Element) getNodeAtPosition(position, session));
}

/**
 * An html element is marked, but its content is not visited.
 */
private static void expandRecursive(Element e) {
    e.setAttributeNS(CUCMS.NAMESPACE, "expanded", "true");
    if (!"html".equals(e.getNodeName())) {
        NodeList nl = e.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node ni = nl.item(i);
            if (ni.getNodeType() == Node.ELEMENT_NODE) {
                expandRecursive((Element) ni);
            }
        }
    }
}

/**
 * Clears cucms:expanded from descendant elements only, so e itself keeps its flag. Content inside
 * html elements is not visited.
 */
private static void collapseRecursive(Element e) {
    if (!"html".equals(e.getNodeName())) {
        NodeList nl = e.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node ni = nl.item(i);
            if (ni.getNodeType() == Node.ELEMENT_NODE) {
                Element n = (Element) ni;
                n.removeAttributeNS(CUCMS.NAMESPACE, "expanded");
                collapseRecursive(n);
            }
        }
    }
}

}
