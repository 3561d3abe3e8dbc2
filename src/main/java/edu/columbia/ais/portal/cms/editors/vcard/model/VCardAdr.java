package edu.columbia.ais.portal.cms.editors.vcard.model;

/**
 * An ADR value has seven ';'-separated components in a fixed order. Missing components are
 * empty, and components after the seventh are dropped.
 */
public class VCardAdr extends VCardObject
{
	public String poBox = "";
	public String extendedAddress = "";
	public String streetAddress = "";
	public String locality = "";
	public String region = "";
	public String postalCode = "";
	public String countryName = "";

	public VCardAdr(VCardObjectParameters parameters, String value)
	{
		super("ADR", parameters, value);

		String[] s = split(value, ';');
		String[] c = new String[7];
		for(int i=0;i<c.length;i++)
		{
			if(i < s.length)
				c[i] = unescape(s[i]);
			else
				c[i] = "";
		}
		poBox = c[0];
		extendedAddress = c[1];
		streetAddress = c[2];
		locality = c[3];
		region = c[4];
		postalCode = c[5];
		countryName = c[6];
	}

	/**
	 * Built from the public fields, so edits to them show up here.
	 */
	protected String getRFC2426Value()
	{
		String[] c = {poBox, extendedAddress, streetAddress, locality, region,
				postalCode, countryName};
		for(int i=0;i<c.length;i++)
			c[i] = escape(c[i]);
		return join(c, 0, ';', c.length);
	}
}
