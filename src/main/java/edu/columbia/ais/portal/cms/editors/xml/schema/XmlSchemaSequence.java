package edu.columbia.ais.portal.cms.editors.xml.schema;

import java.util.ArrayList;
import java.util.Iterator;

import org.jasig.portal.services.LogService;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Items that follow one another in declaration order.
 */
public class XmlSchemaSequence
	extends XmlSchemaItem
	implements IXmlSchemaItemList
{
	
	private ArrayList items;

	public XmlSchemaSequence() {
		super();
		this.items = new ArrayList();
	}
	
	public void addItem(XmlSchemaItem item) {
		this.items.add(item);
	}
	
	public Iterator getItems() {
		return this.items.iterator();
	}
	
	/**
	 * Offers the items that may stand between the left and the right node: another one of the
	 * left node's item and of the right node's item while their runs are below maxOccurs, and
	 * every item declared between the two. A null left node stands before the first item, a
	 * null right node after the last one. Boundary nodes that no item matches, such as white
	 * space between elements or comments, are passed over to their next sibling outwards; a
	 * boundary element that no item matches leaves nothing to offer.
	 */
	public void getCandidates(XmlSchemaCandidates candidates) {
		Node left = candidates.leftNode;
		while (left != null && !(left instanceof Element) && getNodePosition(left, 0) < 0) {
			left = left.getPreviousSibling();
		}
		Node right = candidates.rightNode;
		while (right != null && !(right instanceof Element) && getNodePosition(right, 0) < 0) {
			right = right.getNextSibling();
		}
		
		int leftPos = -1;
		if (left != null) {
			leftPos = getNodePosition(left, 0);
			if (leftPos < 0) {
				return;
			}
			LogService.instance().log(
				LogService.DEBUG, 
				"sequence Found left def at position " + leftPos
			);
			candidates.setLeftNodeDef((XmlSchemaItem)this.items.get(leftPos));
		}
		
		int rightPos = this.items.size();
		if (right != null) {
			// The right node's item comes at or after the left node's, so a name declared twice
			// is found in its later place.
			rightPos = getNodePosition(right, (leftPos < 0 ? 0 : leftPos));
			if (rightPos < 0) {
				return;
			}
			LogService.instance().log(
				LogService.DEBUG, 
				"sequence Found right def at position " + rightPos
			);
			candidates.setRightNodeDef((XmlSchemaItem)this.items.get(rightPos));
		}
		
		if (leftPos >= 0) {
			if (leftPos == rightPos) {
				addBoundaryCandidates(leftPos, left, right, candidates);
			} else {
				addBoundaryCandidates(leftPos, left, null, candidates);
			}
		}
		for (int i = leftPos + 1; i < rightPos; i++) {
			addFreshCandidates((XmlSchemaItem)this.items.get(i), candidates);
		}
		if (right != null && rightPos != leftPos) {
			addBoundaryCandidates(rightPos, null, right, candidates);
		}
	}
	
	/**
	 * Offers what may stand beside a boundary node within the item at the given position: the
	 * item again while the node's run is below maxOccurs, or for a nested list what it offers
	 * beside the node, and a fresh repetition of the list while it may repeat.
	 */
	protected void addBoundaryCandidates(int position, Node left, Node right, XmlSchemaCandidates candidates) {
		XmlSchemaItem xsi = (XmlSchemaItem) this.items.get(position);
		if (xsi instanceof IXmlSchemaItemList) {
			XmlSchemaCandidates listCans = new XmlSchemaCandidates(left, right);
			xsi.getCandidates(listCans);
			candidates.addCandidates(listCans);
			if (xsi.getMaxOccurs() > 1) {
				addFreshCandidates(xsi, candidates);
			}
		} else {
			Node node = (left != null ? left : right);
			if (XmlSchemaCandidates.getNodeOccurences(node) < xsi.getMaxOccurs()) {
				candidates.addCandidate(xsi);
			}
		}
	}
	
	/**
	 * Offers an item where none of it stands yet; a nested list offers what it allows when empty.
	 */
	protected static void addFreshCandidates(XmlSchemaItem xsi, XmlSchemaCandidates candidates) {
		if (xsi instanceof IXmlSchemaItemList) {
			XmlSchemaCandidates listCans = new XmlSchemaCandidates(null, null);
			xsi.getCandidates(listCans);
			candidates.addCandidates(listCans);
		} else {
			candidates.addCandidate(xsi);
		}
	}
	
	/**
	 * Index of the first item, from the given one on, that matches the node: a data type
	 * wrapping an element of the node's name, text for a text node, or a nested list holding
	 * such an item. Returns -1 when none does.
	 */
	public int getNodePosition(Node node, int from) {
		for (int i = from; i < this.items.size(); i++) {
			if (matches((XmlSchemaItem) this.items.get(i), node)) {
				return i;
			}
		}
		return -1;
	}
	
	protected static boolean matches(XmlSchemaItem xsi, Node node) {
		boolean r = false;
		if (xsi instanceof XmlSchemaDataType) {
			XmlSchemaDataType xsdt = (XmlSchemaDataType) xsi;
			if (xsdt.getType() == XmlSchemaDataType.ELEMENT_TYPE && node instanceof Element) {
				r = ((XmlSchemaElement) xsdt.getContent()).getName().equals(node.getNodeName());
			} else if (xsdt.getType() == XmlSchemaDataType.TEXT_TYPE && node instanceof Text) {
				r = true;
			}
		} else if (xsi instanceof IXmlSchemaItemList) {
			Iterator it = ((IXmlSchemaItemList) xsi).getItems();
			while (!r && it.hasNext()) {
				r = matches((XmlSchemaItem) it.next(), node);
			}
		}
		return r;
	}
	
	/**
	 * Appends to the element one node for each item whose minOccurs is above zero; a nested
	 * sequence appends its own minimal items.
	 */
	public void generateMinimalSequence(Element element) {
		for (int i = 0; i < this.items.size(); i++) {
			XmlSchemaItem xsi = (XmlSchemaItem) this.items.get(i);
			if (xsi.getMinOccurs() > 0) {
				if (xsi instanceof XmlSchemaSequence) {
					((XmlSchemaSequence) xsi).generateMinimalSequence(element);
				} else {
					Node child = xsi.generateNode(element.getOwnerDocument());
					if (child != null) {
						element.appendChild(child);
					}
				}
			}
		}
	}
	
}
