/*
 * Builds each term once, when the class loads, through Jena's ResourceFactory, so no model is
 * needed. Each URI is NAMESPACE followed by the exact local name passed in the call. Terms are
 * compared by URI, so code using these constants matches only statements spelled and cased the
 * same way.
 */
package edu.columbia.ais.portal.cms.vocabulary;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

/**
 * RDF vocabulary of vCards: each vCard type is a property of the card, whose object holds the
 * value in the properties below.
 */
public class CUVCARD {
	/**
	 * Every constant below is derived from this string. Changing it changes all of their URIs, and
	 * statements already stored under the old URIs would then match none of them.
	 */
	public static final String NAMESPACE = "http://www.university.example/sws/xmlns/cuvcard#";

	// vCard types (RFC 2426); VCARD links a file's metadata to its card
	public static final Property VCARD = ResourceFactory.createProperty(NAMESPACE, "VCARD");
	/**
	 * The vCard type names take their local name from the constant's own upper-case name, so FN
	 * has the URI NAMESPACE followed by FN.
	 */
	public static final Property FN = ResourceFactory.createProperty(NAMESPACE, "FN");
	public static final Property N = ResourceFactory.createProperty(NAMESPACE, "N");
	public static final Property NICKNAME = ResourceFactory.createProperty(NAMESPACE, "NICKNAME");
	public static final Property PHOTO = ResourceFactory.createProperty(NAMESPACE, "PHOTO");
	public static final Property BDAY = ResourceFactory.createProperty(NAMESPACE, "BDAY");
	public static final Property ADR = ResourceFactory.createProperty(NAMESPACE, "ADR");
	public static final Property LABEL = ResourceFactory.createProperty(NAMESPACE, "LABEL");
	public static final Property TEL = ResourceFactory.createProperty(NAMESPACE, "TEL");
	public static final Property EMAIL = ResourceFactory.createProperty(NAMESPACE, "EMAIL");
	public static final Property MAILER = ResourceFactory.createProperty(NAMESPACE, "MAILER");
	public static final Property TZ = ResourceFactory.createProperty(NAMESPACE, "TZ");
	public static final Property GEO = ResourceFactory.createProperty(NAMESPACE, "GEO");
	public static final Property TITLE = ResourceFactory.createProperty(NAMESPACE, "TITLE");
	public static final Property ROLE = ResourceFactory.createProperty(NAMESPACE, "ROLE");
	public static final Property LOGO = ResourceFactory.createProperty(NAMESPACE, "LOGO");
	public static final Property AGENT = ResourceFactory.createProperty(NAMESPACE, "AGENT");
	public static final Property ORG = ResourceFactory.createProperty(NAMESPACE, "ORG");
	public static final Property CATEGORIES = ResourceFactory.createProperty(NAMESPACE, "CATEGORIES");
	public static final Property NOTE = ResourceFactory.createProperty(NAMESPACE, "NOTE");
	public static final Property PRODID = ResourceFactory.createProperty(NAMESPACE, "PRODID");
	public static final Property REV = ResourceFactory.createProperty(NAMESPACE, "REV");
	/**
	 * The local name uses an underscore, so its URI ends in SORT_STRING; data must use that exact
	 * spelling to match this term.
	 */
	public static final Property SORT_STRING = ResourceFactory.createProperty(NAMESPACE, "SORT_STRING");
	public static final Property SOUND = ResourceFactory.createProperty(NAMESPACE, "SOUND");
	public static final Property UID = ResourceFactory.createProperty(NAMESPACE, "UID");
	public static final Property URL = ResourceFactory.createProperty(NAMESPACE, "URL");
	public static final Property CLASS = ResourceFactory.createProperty(NAMESPACE, "CLASS");
	public static final Property KEY = ResourceFactory.createProperty(NAMESPACE, "KEY");
	/**
	 * Like SORT_STRING, the local name is the constant's name as written, underscore included.
	 */
	public static final Property X_OBJECT = ResourceFactory.createProperty(NAMESPACE, "X_OBJECT");

	// type parameters of a value, and the values' forms
	public static final Property type = ResourceFactory.createProperty(NAMESPACE, "type");
	/**
	 * From here the parameter and value-form names start in lower case. Because URIs are
	 * case-sensitive, a term written in the other case would be a different property.
	 */
	public static final Property value = ResourceFactory.createProperty(NAMESPACE, "value");
	public static final Property language = ResourceFactory.createProperty(NAMESPACE, "language");
	public static final Property encoding = ResourceFactory.createProperty(NAMESPACE, "encoding");
	/**
	 * Mixes an upper-case X and an underscore with a lower-case word, so no single naming pattern
	 * of the other terms predicts this URI; refer to it through the constant.
	 */
	public static final Property X_parameter = ResourceFactory.createProperty(NAMESPACE, "X_parameter");
	public static final Property xname = ResourceFactory.createProperty(NAMESPACE, "xname");
	/**
	 * text, binary and uri are three distinct properties rather than one property with a form
	 * marker, so a query for one form returns no values stored under another.
	 */
	public static final Property text = ResourceFactory.createProperty(NAMESPACE, "text");
	public static final Property binary = ResourceFactory.createProperty(NAMESPACE, "binary");
	public static final Property uri = ResourceFactory.createProperty(NAMESPACE, "uri");

	// parts of structured values
	public static final Property Date = ResourceFactory.createProperty(NAMESPACE, "Date");
	public static final Property Time = ResourceFactory.createProperty(NAMESPACE, "Time");
	public static final Property year = ResourceFactory.createProperty(NAMESPACE, "year");
	public static final Property month = ResourceFactory.createProperty(NAMESPACE, "month");
	public static final Property day = ResourceFactory.createProperty(NAMESPACE, "day");
	public static final Property hour = ResourceFactory.createProperty(NAMESPACE, "hour");
	public static final Property minute = ResourceFactory.createProperty(NAMESPACE, "minute");
	public static final Property second = ResourceFactory.createProperty(NAMESPACE, "second");
	public static final Property utcOffset = ResourceFactory.createProperty(NAMESPACE, "utcOffset");
	/**
	 * latitude and longitude are separate properties, each matched on its own.
	 */
	public static final Property latitude = ResourceFactory.createProperty(NAMESPACE, "latitude");
	public static final Property longitude = ResourceFactory.createProperty(NAMESPACE, "longitude");
	public static final Property phoneNumber = ResourceFactory.createProperty(NAMESPACE, "phoneNumber");

	// parts of ADR
	public static final Property poBox = ResourceFactory.createProperty(NAMESPACE, "poBox");
	public static final Property extendedAddress = ResourceFactory.createProperty(NAMESPACE, "extendedAddress");
	public static final Property streetAddress = ResourceFactory.createProperty(NAMESPACE, "streetAddress");
	public static final Property locality = ResourceFactory.createProperty(NAMESPACE, "locality");
	public static final Property region = ResourceFactory.createProperty(NAMESPACE, "region");
	public static final Property postalCode = ResourceFactory.createProperty(NAMESPACE, "postalCode");
	public static final Property countryName = ResourceFactory.createProperty(NAMESPACE, "countryName");

	// parts of N
	public static final Property familyName = ResourceFactory.createProperty(NAMESPACE, "familyName");
	public static final Property givenName = ResourceFactory.createProperty(NAMESPACE, "givenName");
	public static final Property additionalName = ResourceFactory.createProperty(NAMESPACE, "additionalName");
	public static final Property honorificPrefix = ResourceFactory.createProperty(NAMESPACE, "honorificPrefix");
	public static final Property honorificSuffix = ResourceFactory.createProperty(NAMESPACE, "honorificSuffix");
}
