/*
 * Contract for producing an XmlSchema; DTDReader builds one from a DTD.
 */
package edu.columbia.ais.portal.cms.editors.xml.schema;

public interface ISchemaReader
{
	XmlSchema getSchema() throws Exception;
}
