/*
 * Carries one private list field, possibleValues, and no methods beyond the default constructor.
 */
package edu.columbia.ais.portal.cms.editors.xml.schema;

import java.util.ArrayList;

public class XmlSchemaRestriction {

	private ArrayList possibleValues;
	

}
