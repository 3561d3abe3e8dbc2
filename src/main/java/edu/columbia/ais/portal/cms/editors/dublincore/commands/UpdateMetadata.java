/*
 * Copies fifteen Dublin Core form fields into the session's metadata resource, then re-renders it
 * and sets the success feedback.
 */
package edu.columbia.ais.portal.cms.editors.dublincore.commands;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.vocabulary.DC_10;

import edu.columbia.ais.portal.cms.DocumentFactory;
import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.dublincore.SessionData;

/**
 * Class UpdateMetadata
 * 
 */
public class UpdateMetadata implements ICommand {

	// constructor for class
	public UpdateMetadata() {}
	
	/**
	 * Reads the request parameter named name. A missing or blank value removes the property, so
	 * submitting "  " for title deletes the title. Any other value replaces the existing
	 * statement's object or adds one.
	 */
	protected static void setProperty(SessionData session, Property p, String name) {
		String value = session.runtimeData.getParameter(name);
		
		if (value != null && !value.trim().equals(""))
			if (session.metadata.hasProperty(p))
				session.metadata.getProperty(p).changeObject(value);
			else
				session.metadata.addProperty(p, value);
		else if (session.metadata.hasProperty(p))
			session.metadata.getProperty(p).remove();
	}
    
	public void execute(BaseSessionData baseSession) throws Exception {
		SessionData session = (SessionData)baseSession;
		
		setProperty(session, DC_10.title, "title");
		setProperty(session, DC_10.description, "description");
		setProperty(session, DC_10.creator, "creator");
		setProperty(session, DC_10.subject, "subject");
		setProperty(session, DC_10.publisher, "publisher");
		setProperty(session, DC_10.contributor, "contributor");
		setProperty(session, DC_10.date, "date");
		setProperty(session, DC_10.type, "type");
		setProperty(session, DC_10.source, "source");
		setProperty(session, DC_10.language, "language");
		setProperty(session, DC_10.relation, "relation");
		setProperty(session, DC_10.coverage, "coverage");
		setProperty(session, DC_10.identifier, "identifier");
		setProperty(session, DC_10.format, "format");
		setProperty(session, DC_10.rights, "rights");
		
		// Rebuilt after the edits so the next render shows them.
		session.xml = DocumentFactory.getRDFDocument(session.metadata, session.project.getResolver());
		session.feedback = session.localization.getString("UPDATE_SUCCESSFUL");
	}
}
