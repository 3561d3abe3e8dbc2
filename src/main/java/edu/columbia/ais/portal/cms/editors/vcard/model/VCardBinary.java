package edu.columbia.ais.portal.cms.editors.vcard.model;

/**
 * A base64 (ENCODING=b) value such as PHOTO, LOGO, SOUND or KEY, held as the decoded bytes.
 */
public class VCardBinary extends VCardObject
{
	protected byte[] data;

	public VCardBinary(String type, VCardObjectParameters parameters,
			String value)
	{
		super(type, parameters, value);
		data = bDecodeBytes(value);
	}

	public byte[] getData()
	{
		return data;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}

	/**
	 * The value is base64 text; it is decoded, not escaped.
	 */
	public void setValue(String string)
	{
		data = bDecodeBytes(string);
	}

	protected String getRFC2426Value()
	{
		return bEncodeBytes(data);
	}
}
