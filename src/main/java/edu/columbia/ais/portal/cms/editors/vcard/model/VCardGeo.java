/*
 * Keeps a GEO value as latitude and longitude doubles, parsed once in the constructor; output is
 * rebuilt from those two numbers, not from the stored text.
 */
package edu.columbia.ais.portal.cms.editors.vcard.model;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class VCardGeo extends VCardObject {

	protected static final NumberFormat format = new DecimalFormat(
			"###.000000");

	protected double latitude;

	protected double longitude;

	public VCardGeo(String value) {
		super("GEO", new VCardObjectParameters(), value);

		// Needs at least two ';'-separated numbers, else an index or number-format exception
		// escapes; extra parts are ignored.
		String[] latlon = split(value, ';');
		latitude = Double.parseDouble(latlon[0]);
		longitude = Double.parseDouble(latlon[1]);
	}

	protected String getRFC2426Value() {
		StringBuffer buffer = new StringBuffer();

		// Six decimals each, e.g. 40.8075 is written 40.807500.
		buffer.append(format.format(latitude)).append(';').append(
				format.format(longitude));

		return buffer.toString();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLatitude(double value) {
		latitude = value;
	}

	public void setLongitude(double value) {
		longitude = value;
	}
}
