/*
 * Per-session state for this editor: display mode, edited metadata resource and pending feedback.
 */
package edu.columbia.ais.portal.cms.editors.dublincore;

import com.hp.hpl.jena.rdf.model.Resource;

import edu.columbia.ais.portal.cms.editors.BaseSessionData;

/**
 * Class SessionData
 * 
 */
public final class SessionData extends BaseSessionData {
	/**
	 * Sent to the stylesheet on every render.
	 */
	public String mode = "basic";
	public Resource metadata;
	public String feedback;

}
