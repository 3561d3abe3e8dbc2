/*
 * Container of child items that DTDReader fills for sequences and choices.
 */
package edu.columbia.ais.portal.cms.editors.xml.schema;

import java.util.Iterator;

public interface IXmlSchemaItemList
{
	void addItem(XmlSchemaItem item);
	Iterator getItems();
	void getCandidates(XmlSchemaCandidates candidates);
}
