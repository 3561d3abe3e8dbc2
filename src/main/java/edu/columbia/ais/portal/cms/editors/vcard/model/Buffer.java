package edu.columbia.ais.portal.cms.editors.vcard.model;

/**
 * A sequence built from the pieces appended to it, in order; their characters are copied only
 * when the whole is asked for.
 */
public class Buffer implements ICharSequence
{
	protected ICharSequence[] pieces = new ICharSequence[0];

	public Buffer append(String string)
	{
		return append(new StringCharSequence(string));
	}

	public Buffer append(ICharSequence sequence)
	{
		ICharSequence[] newa = new ICharSequence[pieces.length + 1];
		System.arraycopy(pieces, 0, newa, 0, pieces.length);
		newa[pieces.length] = sequence;
		pieces = newa;
		return this;
	}

	public int length()
	{
		int length = 0;
		for(int i=0;i<pieces.length;i++)
			length += pieces[i].length();
		return length;
	}

	public void getChars(char[] dst, int dstBegin)
	{
		int position = dstBegin;
		for(int i=0;i<pieces.length;i++)
		{
			pieces[i].getChars(dst, position);
			position += pieces[i].length();
		}
	}

	public char[] toCharArray()
	{
		char[] chars = new char[length()];
		getChars(chars, 0);
		return chars;
	}

	public String toString()
	{
		return new String(toCharArray());
	}
}
