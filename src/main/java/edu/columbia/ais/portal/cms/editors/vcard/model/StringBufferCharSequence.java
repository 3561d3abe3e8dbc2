/*
 * An ICharSequence over a StringBuffer held by reference, so its length and characters are read at
 * each call and later appends to the buffer are included.
 */
package edu.columbia.ais.portal.cms.editors.vcard.model;

public class StringBufferCharSequence implements ICharSequence
{
	protected StringBuffer buffer;

	public StringBufferCharSequence(StringBuffer buffer)
	{
		this.buffer = buffer;
	}

	public int length()
	{
		return buffer.length();
	}

	public void getChars(char[] dst, int dstBegin)
	{
		// Copies the whole buffer, so dst needs room for length() characters from dstBegin.
		buffer.getChars(0, buffer.length(), dst, dstBegin);
	}

	public char[] toCharArray()
	{
		char[] chars = new char[buffer.length()];
		getChars(chars, 0);
		return chars;
	}

	public String toString()
	{
		return buffer.toString();
	}
}
