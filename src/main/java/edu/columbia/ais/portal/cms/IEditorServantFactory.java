package edu.columbia.ais.portal.cms;

import edu.columbia.ais.filesystem.File;

import java.util.Locale;

import org.jasig.portal.IServant;

/**
 * This interface defines the public view of an editor servant factory --
 * the class in charge of producing data-driven editor servants.
 * 
 * In general, the implementation will be the inner class EditorLoader
 * in EditorFactoryLibrary.
 */
public interface IEditorServantFactory {
	
	/**
	 * Return an editor servant for the specified file, with the desired locale.
	 */
	public IServant getEditorServant(File file, Project project, Locale locale) throws CMSException;
	
	/**
	 * Return a localized label for the editor. 
	 * The label is used when displaying editor choices in editing palettes, for example.
	 */
	public String getServantLabel(Locale locale) throws CMSException;
}
