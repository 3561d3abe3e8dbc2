/*
 * Holds a ';'-separated value such as ORG as a list of unescaped components; setValue parses text
 * into the list, and output escapes each component and rejoins them with ';'.
 */
package edu.columbia.ais.portal.cms.editors.vcard.model;

public class VCardStructuredList extends VCardObject
{
	protected String[] list = emptyArray;
	
	public VCardStructuredList(String type, VCardObjectParameters parms,
			String value)
	{
		super(type, parms, value);
		setValue(value);
	}
	
	public String[] getList()
	{
		return list;
	}
	
	public void setList(String[] list)
	{
		this.list = list;
	}

	public void setValue(String value)
	{
		super.setValue(value);
		// Blank text leaves the list unchanged.
		if(value != null && value.trim().length() > 0)
		{
			list = split(value, ';');
			for(int i=0;i<list.length;i++)
				list[i] = unescape(list[i]);
		}
	}
	
	/**
	 * Components Acme, Inc. and Sales give Acme\, Inc.;Sales.
	 */
	protected String getRFC2426Value()
	{
		String[] escaped = new String[list.length];
		for(int i=0;i<list.length;i++)
		{
			escaped[i] = escape(list[i]);
		}
		return join(escaped, 0, ';', list.length);
	}
}
