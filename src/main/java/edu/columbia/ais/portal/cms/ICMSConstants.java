package edu.columbia.ais.portal.cms;

public interface ICMSConstants {
	/**
	 * Request types, telling preview, build and publish requests apart.
	 */
	public final static int 
		PREVIEW = 1, // request is for a preview
		BUILD = 2, // request is for a build
		PUBLISH = 3; //request is for an online publication

	public static final String ID_ATTR = "uid";
	
	public static final String 
		READ_PERMISSION = "Read",
		WRITE_PERMISSION = "Write",
		DELETE_PERMISSION = "Delete",
		CREATE_PERMISSION	= "Create",
		GRANT_PERMISSION = "Grant Permissions",
		BUILD_PERMISSION = "Build",
		PUBLISH_PERMISSION = "Publish";
		
	public static final String
		PROJECT_OWNER_PREFIX = "CMS_PROJECT::",
		PDF_TYPE = "application/pdf",
		HTML_TYPE = "text/html";
		
	public static final String SEPARATOR = "/";
	public static final char SEPARATOR_CHAR = '/';

	/**
	 * Size in bytes of the buffer FileHolder wraps around file input streams.
	 */
	public static final int BUFFER_SIZE = 4096;	
}
