/*
 * Per-session state for this editor: the metadata resource being edited and a pending feedback
 * message.
 */
package edu.columbia.ais.portal.cms.editors.buildoptions;

import com.hp.hpl.jena.rdf.model.Resource;

import edu.columbia.ais.portal.cms.editors.BaseSessionData;

/**
 * Class SessionData
 * 
 */
public class SessionData extends BaseSessionData {
	public Resource resource;
	public String feedback;
}
