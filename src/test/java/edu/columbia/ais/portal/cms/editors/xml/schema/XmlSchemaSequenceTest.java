package edu.columbia.ais.portal.cms.editors.xml.schema;

import static org.junit.Assert.assertEquals;

import edu.columbia.ais.portal.cms.DocumentFactory;

import java.io.ByteArrayInputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The candidates offered at each place of an element whose content is
 * (head, (a | b)*, c?, d+, (e, f)?), and the minimal content of a new one.
 */
public class XmlSchemaSequenceTest {
	private static XmlSchema schema;

	@BeforeClass
	public static void setUp() throws Exception {
		schema = XmlSchemaFactory.getSchema(
			XmlSchemaSequenceTest.class.getResource("sequence.dtd").toString(), null);
	}

	/**
	 * The names offered at each slot of the document's root, slots separated by "|".
	 */
	private static String candidates(String xml) throws Exception {
		Element root = DocumentFactory.getDocumentFromStream(
			new ByteArrayInputStream(xml.getBytes("UTF-8")), null).getDocumentElement();
		XmlSchemaElement def = schema.getElement("doc", false);
		StringBuffer sb = new StringBuffer();
		Node left = null;
		Node right = root.getFirstChild();
		do {
			XmlSchemaCandidates cans = new XmlSchemaCandidates(left, right);
			def.getCandidates(cans);
			XmlSchemaItem[] items = cans.getCandidates();
			sb.append('|');
			for (int i = 0; i < items.length; i++) {
				sb.append(' ').append(((XmlSchemaElement) ((XmlSchemaDataType) items[i]).getContent()).getName());
			}
			left = right;
			right = (right == null ? null : right.getNextSibling());
		} while (left != null);
		return sb.toString();
	}

	@Test
	public void candidatesFollowTheSequence() throws Exception {
		assertEquals("| head a b c d e f", candidates("<doc/>"));
		assertEquals("|| a b| a b c d| d e f", candidates("<doc><head/><a/><d/></doc>"));
		assertEquals("|| a b| a b| d| d||", candidates("<doc><head/><b/><c/><d/><e/><f/></doc>"));
		// white space between elements offers what the places beside it offer
		assertEquals("||| a b c d| a b c d| d| d| f| f", candidates("<doc>\n<head/>\n<d/>\n<e/>\n</doc>"));
	}

	@Test
	public void minimalContentHoldsTheRequiredItems() throws Exception {
		Document doc = DocumentFactory.newDocument(null);
		Element e = (Element) schema.getElement("doc", false).generateNode(doc);
		assertEquals("head", e.getFirstChild().getNodeName());
		assertEquals("(insert text here)", e.getFirstChild().getFirstChild().getNodeValue());
		assertEquals("d", e.getLastChild().getNodeName());
		assertEquals(2, e.getChildNodes().getLength());
	}
}
