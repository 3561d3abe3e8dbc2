/*
 * Per-session state of the XML editor: the edited document element inside the working XML, its
 * schema when one loaded, a template copy of the parsed file, and feedback that is shown once.
 */
package edu.columbia.ais.portal.cms.editors.xml;

import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.xml.schema.XmlSchema;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SessionData  extends BaseSessionData {

    public String feedback;
	public Element documentElement;
	public XmlSchema schema;
	public Document template;
	
}
