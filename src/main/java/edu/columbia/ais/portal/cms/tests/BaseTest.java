/*
 * Static console helpers for the test programs. Text and objects are printed and flushed at once.
 * An exception's stack trace is printed between marker lines. A DOM document can be turned into a
 * string.
 */
package edu.columbia.ais.portal.cms.tests;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public abstract class BaseTest {

	public static void main(String[] args) {
	}

	protected static void echo(Exception e) {
		echo("------------ Exception ");
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(bs);
		e.printStackTrace(ps);
		echo(bs.toString());
		echo("------------ End of Exception");
	}

	protected static void echo(String string) {
		System.out.println(string);
		System.out.flush();
	}

	protected static void echo(Object o) {
		echo(String.valueOf(o));
	}

	/**
	 * Serializes with an identity transformer, that is, one made without a stylesheet. On failure
	 * it prints the exception and returns whatever was written so far, which may be empty.
	 */
	public static String serializeDoc(Document doc) {
		StringWriter sw = new StringWriter();
		try {
			Transformer serializer =
				TransformerFactory.newInstance().newTransformer();
			serializer.transform(new DOMSource(doc), new StreamResult(sw));
		} catch (Exception e) {
			echo(e);
		}
		return sw.toString();
	}
}
