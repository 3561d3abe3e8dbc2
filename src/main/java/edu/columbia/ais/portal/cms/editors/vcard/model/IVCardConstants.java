package edu.columbia.ais.portal.cms.editors.vcard.model;

/**
 * Marker shared by the vCard model classes and their testers; it declares no members.
 */
public interface IVCardConstants
{
}
