package edu.columbia.ais.portal.cms.editors;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.IDataLoader;
import edu.columbia.ais.portal.cms.Project;

import java.util.Locale;
import java.util.ResourceBundle;

import org.jasig.portal.ChannelRuntimeData;
import org.w3c.dom.Document;

/**
 * The state of one editing session on one file. EditorFactoryLibrary clones a new session from
 * the editor's SessionData template for each servant, so the template's field values are every
 * session's starting values.
 */
public class BaseSessionData implements Cloneable {
	/**
	 * The file as edited so far; EditorServant.getResults() hands it back.
	 */
	public File file;
	public Project project;
	/**
	 * The document the editor's stylesheet renders.
	 */
	public Document xml;
	public Locale locale;
	public ResourceBundle localization;
	/**
	 * The runtime data of the latest request.
	 */
	public ChannelRuntimeData runtimeData;
	/**
	 * What the download worker sends: the data, its content type and its file name.
	 */
	public IDataLoader downloadLoader;
	public String downloadContentType;
	public String downloadFilename;

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
