/*
 * Vcard editor session state: the file's metadata resource and its model, the vcard with its RDF
 * resource, the screen being edited, and a one-shot feedback message.
 */
package edu.columbia.ais.portal.cms.editors.vcard;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;

import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.vcard.model.VCard;

public class SessionData extends BaseSessionData {
    public VCard card;
    public Resource metadata;
    public String vcardURI;
    public Resource cardRDF;

    public Model model;

    // name of screen currently being edited:
    public String screen;

    // feed back message:
    public String feedback;
}
