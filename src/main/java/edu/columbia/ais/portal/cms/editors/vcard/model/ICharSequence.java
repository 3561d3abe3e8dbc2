package edu.columbia.ais.portal.cms.editors.vcard.model;

/**
 * Text that can be handed on in pieces, so a card's lines are copied only once, when the whole
 * is asked for.
 */
public interface ICharSequence
{
	public int length();

	/**
	 * Copies the characters into dst, starting at dstBegin.
	 */
	public void getChars(char[] dst, int dstBegin);

	public char[] toCharArray();

	public String toString();
}
