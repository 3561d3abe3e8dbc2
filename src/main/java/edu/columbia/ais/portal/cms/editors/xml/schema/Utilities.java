/*
 * Turns a resource path, looked up relative to this class, into the file part of its URL.
 */
package edu.columbia.ais.portal.cms.editors.xml.schema;

public class Utilities
{
	public static void main(String[] args)
	{
		new Utilities();
	}
	
	public String getFile(String path) throws Exception
	{
		return this.getClass().getResource(path).getFile();
	}
}
