package edu.columbia.ais.portal.cms.editors.vcard.model;

import edu.columbia.ais.portal.cms.CMSException;

/**
 * A card: the content lines between BEGIN:VCARD and END:VCARD, in order. A card is itself an
 * object, the value of an AGENT line, where it is written as its escaped text.
 */
public class VCard extends VCardObject
{
	protected VCardObject[] objects = new VCardObject[0];

	public VCard()
	{
		super("AGENT", new VCardObjectParameters(), null);
	}

	/**
	 * Reads the first card of the text. Lines before BEGIN:VCARD are skipped and reading stops at
	 * END:VCARD; a text without BEGIN:VCARD is not a card.
	 */
	public static VCard parse(String text) throws CMSException
	{
		String[] lines = split(unfold(text), LF);

		int i = 0;
		while(i < lines.length && !lines[i].trim().equalsIgnoreCase("BEGIN:VCARD"))
			i++;
		if(i == lines.length)
			throw new CMSException(3);

		VCard card = new VCard();
		for(i++;i<lines.length;i++)
		{
			String line = lines[i].trim();
			if(line.equalsIgnoreCase("END:VCARD"))
				break;
			if(line.length() > 0)
				card.objects = add(card.objects, parseObject(line));
		}
		return card;
	}

	protected ICharSequence toCardSequence()
	{
		Buffer buffer = new Buffer();
		buffer.append("BEGIN:VCARD").append(CRLF);
		for(int i=0;i<objects.length;i++)
			buffer.append(objects[i].toRFC2426Sequence()).append(CRLF);
		buffer.append("END:VCARD").append(CRLF);
		return buffer;
	}

	/**
	 * The card's text, one unfolded line per object, each ended by CRLF.
	 */
	public String toString()
	{
		return toCardSequence().toString();
	}

	/**
	 * The card's text with its lines folded at 75 characters.
	 */
	public String toFoldedString()
	{
		return foldSequence(toCardSequence()).toString();
	}

	protected String getRFC2426Value()
	{
		return escape(toString());
	}

	public VCardObject[] getObjects()
	{
		return objects;
	}

	public VCardObject[] getObjects(String type)
	{
		VCardObject[] r = new VCardObject[0];
		for(int i=0;i<objects.length;i++)
		{
			if(objects[i].isType(type))
				r = add(r, objects[i]);
		}
		return r;
	}

	/**
	 * The first object of the type, or null when the card has none.
	 */
	public VCardObject getObject(String type)
	{
		for(int i=0;i<objects.length;i++)
		{
			if(objects[i].isType(type))
				return objects[i];
		}
		return null;
	}

	/**
	 * The card's name, added empty when the card has none.
	 */
	public VCardN getN()
	{
		VCardObject n = getObject("N");
		if(n == null)
			n = newObject("N");
		return (VCardN) n;
	}

	public VCardAdr[] getAdrs()
	{
		VCardObject[] a = getObjects("ADR");
		VCardAdr[] adrs = new VCardAdr[a.length];
		System.arraycopy(a, 0, adrs, 0, a.length);
		return adrs;
	}

	/**
	 * The first binary object of the type, or a new empty one (ENCODING=b) added to the card.
	 */
	public VCardBinary getBinary(String type)
	{
		VCardObject[] a = getObjects(type);
		for(int i=0;i<a.length;i++)
		{
			if(a[i] instanceof VCardBinary)
				return (VCardBinary) a[i];
		}
		VCardObjectParameters parms = new VCardObjectParameters();
		parms.add("ENCODING", "b");
		VCardBinary binary = new VCardBinary(type, parms, "");
		objects = add(objects, binary);
		return binary;
	}

	/**
	 * Adds an empty object of the type, of the class parseObject picks for that type without
	 * parameters; binary values are made by getBinary.
	 */
	public VCardObject newObject(String type)
	{
		VCardObjectParameters parms = new VCardObjectParameters();
		VCardObject object;
		if(type.equalsIgnoreCase("N"))
			object = new VCardN();
		else if(type.equalsIgnoreCase("NICKNAME")
				|| type.equalsIgnoreCase("CATEGORIES"))
			object = new VCardUnstructuredList(type, parms, "");
		else if(type.equalsIgnoreCase("BDAY") || type.equalsIgnoreCase("REV"))
			object = new VCardDate(type, parms, "");
		else if(type.equalsIgnoreCase("ADR"))
			object = new VCardAdr(parms, "");
		else if(type.equalsIgnoreCase("GEO"))
			object = new VCardGeo("0;0");
		else if(type.equalsIgnoreCase("ORG"))
			object = new VCardStructuredList(type, parms, "");
		else
			object = new VCardObject(type, parms, "");
		objects = add(objects, object);
		return object;
	}

	public VCardAdr newAdr()
	{
		return (VCardAdr) newObject("ADR");
	}

	/**
	 * Adds the object; with replace, the card's objects of its type are deleted first.
	 */
	public void setObject(VCardObject object, boolean replace)
	{
		if(replace)
			delete(getObjects(object.getType()));
		objects = add(objects, object);
	}

	/**
	 * Removes the object itself (not an equal one); an object not in the card is ignored.
	 */
	public void delete(VCardObject object)
	{
		VCardObject[] newa = new VCardObject[0];
		for(int i=0;i<objects.length;i++)
		{
			if(objects[i] != object)
				newa = add(newa, objects[i]);
		}
		objects = newa;
	}

	public void delete(VCardObject[] list)
	{
		for(int i=0;i<list.length;i++)
			delete(list[i]);
	}
}
