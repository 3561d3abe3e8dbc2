/*
 * An ICharSequence over a fixed String, which lets Buffer.append take plain strings as pieces;
 * each method hands its work to the string.
 */
package edu.columbia.ais.portal.cms.editors.vcard.model;

public class StringCharSequence implements ICharSequence
{
	protected String string;

	public StringCharSequence(String string)
	{
		this.string = string;
	}

	public int length()
	{
		return string.length();
	}

	public void getChars(char[] dst, int dstBegin)
	{
		string.getChars(0, string.length(), dst, dstBegin);
	}

	public char[] toCharArray()
	{
		return string.toCharArray();
	}

	public String toString()
	{
		return string;
	}
}
