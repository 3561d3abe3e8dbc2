/*
 * Applies one submitted editor form to the session's document. execute sorts request parameters by
 * name prefix into Attribute, Text, Insert and Delete records, then applies them in a fixed order:
 * attribute values, texts, insertions, deletions. Each Delete resolves its node while the form's
 * positions still match the tree, and inserts are sorted by dotted position with sortInserts and
 * isGreater and then run from the greatest down. Afterwards the tree is normalized,
 * XmlEditorModel.fixIDs is called, and a localized success message is stored as feedback.
 */
package edu.columbia.ais.portal.cms.editors.xml.commands;

import edu.columbia.ais.portal.cms.CMSException;
import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.xml.SessionData;
import edu.columbia.ais.portal.cms.editors.xml.XmlEditorModel;
import edu.columbia.ais.portal.cms.editors.xml.schema.XmlSchemaElementAttribute;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import org.jasig.portal.services.LogService;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Processes all updates to text, attributes, and structure.
 */
public class UpdateDoc implements ICommand {
	/**
	 * Splits the parts of a parameter name, e.g. "attribute:::href:::2.1", and also begins insert
	 * values, e.g. "uid:::abc".
	 */
	private static final String SEPARATOR = ":::";

	public void execute(BaseSessionData baseSession) throws Exception {
		SessionData session = (SessionData)baseSession;
		// collect update data
		ArrayList attributes = new ArrayList();
		ArrayList texts = new ArrayList();
		ArrayList inserts = new ArrayList();
		ArrayList deletes = new ArrayList();
		Enumeration parms = session.runtimeData.getParameterNames();
		while (parms.hasMoreElements()) {
			String name = (String)parms.nextElement();
			if (name.startsWith("attribute" + SEPARATOR)) {
				Attribute att = new Attribute(name,session.runtimeData.getParameter(name));
				attributes.add(att);
			}
			if (name.startsWith("text" + SEPARATOR)) {
				Text text = new Text(name,session.runtimeData.getParameter(name));
				texts.add(text);
			}
           if (name.startsWith("insert" + SEPARATOR)) {
                // if there's no value, insert checkbox was not clicked, so skip
                String value = session.runtimeData.getParameter(name);
                if (value != null && value.startsWith("uid" + SEPARATOR)) {
                    inserts.add(new Insert(name,value));
                }
            }
			if (name.startsWith("delete" + SEPARATOR)) {
				deletes.add(new Delete(name, session));
			}
		}

		// process updates to attributes
		Iterator atts = attributes.iterator();
		while (atts.hasNext()) {
			Attribute att = (Attribute)atts.next();
			att.update(session);
		}

		// process updates to texts
		Iterator txts = texts.iterator();
		while (txts.hasNext()) {
			Text text = (Text)txts.next();
			text.update(session);
		}

		// process insertions
		Insert[] is = (Insert[])inserts.toArray(new Insert[0]);
		sortInserts(is);
		// Walking from the last index to the first runs the insert with the greatest position
		// first and the least one last.
		for (int i=is.length-1;i>=0;i--) {
			is[i].update(session);
		}

		// process deletions
		Iterator dels = deletes.iterator();
		while (dels.hasNext()) {
			Delete d = (Delete)dels.next();
			d.update(session);
		}
		// texts left side by side are joined, as the stylesheet sees them, so positions agree
		XmlEditorModel.getDocumentElement(session).normalize();

		// make sure all element IDs are unique
		XmlEditorModel.fixIDs(session);
		// Reached only when every update, the normalization and fixIDs finished without throwing,
		// so a failure leaves the feedback as it was.
		session.feedback = session.localization.getString("UPDATE_SUCCESSFUL");
	}
	
	/**
	 * Sorts the whole array in place into ascending position order as judged by isGreater; an
	 * empty array gives hi of -1 and returns at once.
	 */
	protected static void sortInserts(Insert[] inserts) {
		sortInserts(inserts, 0, inserts.length - 1);
	}
	
	/**
	 * Compares dotted positions number by number, e.g. "1.2.5" is greater than "1.2.3" at the
	 * third number. When one is a prefix of the other the shorter is not greater, so "1.2" sorts
	 * before "1.2.3"; equal positions count as greater.
	 */
	protected static boolean isGreater(Insert compare, Insert to) {
		int[] c = splitPosition(compare.position);
		int[] t = splitPosition(to.position);
		
		for (int i=0; i<c.length && i<t.length; i++) {
			if (c[i] < t[i]) {
				return false;
			} else if (c[i] > t[i]) {
				return true;
			}
		}
		
		if (c.length < t.length) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Turns "3.2.1" into {3, 2, 1}; a part that is empty or not a decimal integer, as in "3..1",
	 * makes Integer.valueOf throw NumberFormatException.
	 */
	protected static final int[] splitPosition(String input) {
		ArrayList output = new ArrayList();
		int i, from = 0;
		
		while ((i = input.indexOf('.',from)) >= 0) {
			output.add(Integer.valueOf(input.substring(from, i)));
			from = i + 1;
		}
		
		output.add(Integer.valueOf(input.substring(from)));
		
		int[] pos = new int[output.size()];
		Integer[] ints = (Integer[])output.toArray(new Integer[0]);
		for (int j=0; j<ints.length; j++) {
			pos[j] = ints[j];
		}
		
		return pos;
	}
	
	/**
	 * Recursive quicksort over lo0..hi0 inclusive, with two-element ranges ordered by one compare
	 * and swap. The middle element is moved to hi0 as pivot, lo and hi scan toward each other
	 * swapping misplaced pairs, and the pivot is put at hi before each side is sorted.
	 */
	protected static void sortInserts(Insert[] inserts, int lo0, int hi0) {
		int lo = lo0;
		int hi = hi0;
		if (lo >= hi) {
			return;
		} else if (lo == hi - 1) {
			if (isGreater(inserts[lo], inserts[hi])) {
				Insert t = inserts[lo];
				inserts[lo] = inserts[hi];
				inserts[hi] = t;
			}
			return;
		}

		Insert pivot = inserts[(lo + hi) / 2];
		inserts[(lo + hi) / 2] = inserts[hi];
		inserts[hi] = pivot;

		while (lo < hi) {
			while (isGreater(pivot, inserts[lo]) && lo < hi) { lo++; }
			while (isGreater(inserts[hi], pivot) && lo < hi) { hi--; }
			if (lo < hi) {
				Insert T = inserts[lo];
				inserts[lo] = inserts[hi];
				inserts[hi] = T;
			}
		}

		inserts[hi0] = inserts[hi];
		inserts[hi] = pivot;

		sortInserts(inserts, lo0, lo - 1);
		sortInserts(inserts, hi + 1, hi0);
	}
	
	/**
	 * Sorts seven sample positions and prints them one per line to show the order sortInserts
	 * produces.
	 */
	public static void main(String[] args) {
		try {
			String val = "uid" + SEPARATOR + "abc";
			Insert[] inserts = new Insert[7];
			inserts[0] = new Insert("insert" + SEPARATOR + "3.2.1.2",val);
			inserts[1] = new Insert("insert" + SEPARATOR + "3.2.1.4",val);
			inserts[2] = new Insert("insert" + SEPARATOR + "3.2.1",val);
			inserts[3] = new Insert("insert" + SEPARATOR + "1.2.3",val);
			inserts[4] = new Insert("insert" + SEPARATOR + "1.2.3.5",val);
			inserts[5] = new Insert("insert" + SEPARATOR + "1.2.3.4",val);
			inserts[6] = new Insert("insert" + SEPARATOR + "1",val);
			sortInserts(inserts);
			for (int i=0; i<inserts.length; i++) {
				System.out.println(inserts[i].position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected static class Attribute {
		String name;
		String value;
		String position;

		protected Attribute(String name, String value) {
			// 9 is the length of "attribute"; for "attribute:::href:::2.1" the rest is
			// "href:::2.1", giving name "href" and position "2.1".
			String att = name.substring(9 + SEPARATOR.length());
			this.value = value.trim();
			this.name = att.substring(0,att.indexOf(SEPARATOR));
			this.position = att.substring(att.indexOf(SEPARATOR) + SEPARATOR.length());
		}

		protected void update(SessionData session) {
			Element n = (Element)XmlEditorModel.getNodeAtPosition(position, session);

			XmlSchemaElementAttribute[] atts = session.schema.getElement(n.getNodeName(), false).getAttributes();
			XmlSchemaElementAttribute att = null;
			for (int i=0; i<atts.length; i++) {
				if (atts[i].getName().equals(name)) {
					att = atts[i];
					break;
				}
			}

			// A name the schema does not declare for this element leaves the element unchanged.
			if (att != null) {
				// fixed attributes aren't editable, cannot trust form field 
				if (att.getUse().equals("#FIXED")) {
					value = att.getDefaultValue();
				}
				LogService.instance().log(LogService.DEBUG, "Deciding what do do with " + att.getUse() + " attribute with " + value.trim().length() + "-length value");
				if (att.getUse().equals("#IMPLIED") && (value == null || value.trim().length() == 0)) {
					LogService.instance().log(LogService.DEBUG, "Removing attribute " + name + " from element " + n.getNodeName() + " at position " + position);
					n.removeAttribute(name);
				} else {
					LogService.instance().log(LogService.DEBUG, "Setting attribute " + name + " on element " + n.getNodeName() + " at position " + position + " to " + value);
					// Setting only on change keeps an unchanged ID from being matched against its
					// own value in the ID check below.
					if (!n.hasAttribute(name) || !n.getAttribute(name).equals(value)) {
						// ID attributes (type 3) must stay unique
						if (att.getType() == XmlSchemaElementAttribute.ID_TYPE
								&& XmlEditorModel.getIDAttrValues(session).contains(value)) {
							value = XmlEditorModel.newElementID(session);
						}
						n.setAttribute(name, value);
					}
				}
			}
		}
	}

	protected static class Text {
		String text;
		String position;

		protected Text(String name, String value) {
			// 4 is the length of "text", so "text:::3.1" gives position "3.1".
			position = name.substring(4 + SEPARATOR.length());
			text = value;
		}

		protected void update(SessionData session) throws CMSException {
			XmlEditorModel.setText(text,position,session);
		}
	}

	protected static class Insert {
		String position;
		String uid;

		protected Insert(String name, String value) {
			if (value != null && value.startsWith("uid" + SEPARATOR)) {
				// 6 is the length of "insert" and 3 of "uid", so "insert:::2.4" with "uid:::abc"
				// gives position "2.4" and uid "abc"; any other value leaves both fields null.
				position = name.substring(6 + SEPARATOR.length());
				uid = value.substring(3 + SEPARATOR.length());
			}
		}

		protected void update(SessionData session) {
			XmlEditorModel.processInsert(position, uid, session);
		}
	}

	protected static class Delete {
		Node node;

		// The node is found before any insertion or deletion moves the positions the form gave.
		protected Delete(String name, SessionData session) {
			node = XmlEditorModel.getNodeAtPosition(name.substring(6 + SEPARATOR.length()), session);
		}

		protected void update(SessionData session) {
			// A position that resolved to no node when this Delete was built makes the call do
			// nothing.
			if (node != null)
				node.getParentNode().removeChild(node);
		}
	}
}
