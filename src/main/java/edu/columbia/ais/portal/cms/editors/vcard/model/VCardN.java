/*
 * Models the N property as five lists of name parts: parsing splits the value on unescaped ';'
 * into five groups and each group on unescaped ',', unescaping every part; output escapes the
 * parts and rejoins them the same way.
 */
package edu.columbia.ais.portal.cms.editors.vcard.model;

public class VCardN extends VCardObject
{
	public String[] familyName = emptyArray;
	public String[] givenName = emptyArray;
	public String[] additionalNames = emptyArray;
	public String[] honorificPrefixes = emptyArray;
	public String[] honorificSuffixes = emptyArray;
	
	/**
	 * Builds an empty name; the ";;;;" text is only stored, and all five lists stay empty.
	 */
	public VCardN()
	{
		super("N", new VCardObjectParameters(), ";;;;");
	}
	
	public VCardN(String type, VCardObjectParameters parms, String value)
	{
		super(type, parms, value);
		parseValue(value);
	}
	
	protected void parseValue(String value)
	{
		String[] s = split(value, ';');
		// Any count other than five leaves every list empty. An empty group still gives one empty
		// part, e.g. "Doe;John;;;" sets additionalNames to {""}.
		if(s.length == 5)
		{
			familyName = parseSub(s[0]);
			givenName = parseSub(s[1]);
			additionalNames = parseSub(s[2]);
			honorificPrefixes = parseSub(s[3]);
			honorificSuffixes = parseSub(s[4]);
		}
	}

	protected static String[] parseSub(String sub)
	{
		String[] s = split(sub, ',');
		for(int i=0;i<s.length;i++)
			s[i] = unescape(s[i]);
		return s;
	}
	
	/**
	 * The lists must not be null. Example: family {"Doe"}, given {"John","Q"} and three empty
	 * lists give "Doe;John,Q;;;".
	 */
	protected String getRFC2426Value()
	{
		StringBuffer buffer = new StringBuffer();
		
		for(int i=0;i<familyName.length;i++)
		{
			String a = familyName[i];
			buffer.append(escape(a));
			if(i < familyName.length - 1)
				buffer.append(",");
		}
		buffer.append(";");
		
		
		for(int i=0;i<givenName.length;i++)
		{
			String a = givenName[i];
			buffer.append(escape(a));
			if(i < givenName.length - 1)
				buffer.append(",");
		}
		buffer.append(";");
		
		
		for(int i=0;i<additionalNames.length;i++)
		{
			String a = additionalNames[i];
			buffer.append(escape(a));
			if(i < additionalNames.length - 1)
				buffer.append(",");
		}
		buffer.append(";");
		
		
		for(int i=0;i<honorificPrefixes.length;i++)
		{
			String a = honorificPrefixes[i];
			buffer.append(escape(a));
			if(i < honorificPrefixes.length - 1)
				buffer.append(",");
		}
		buffer.append(";");
		
		
		for(int i=0;i<honorificSuffixes.length;i++)
		{
			String a = honorificSuffixes[i];
			buffer.append(escape(a));
			if(i < honorificSuffixes.length - 1)
				buffer.append(",");
		}
	
		return buffer.toString();
	}
}
