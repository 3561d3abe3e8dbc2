package edu.columbia.ais.portal.cms.contentmanager;

import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.jasig.portal.ChannelRuntimeData;
import org.jasig.portal.ChannelStaticData;
import org.jasig.portal.security.provider.PersonImpl;

/**
 * Drives the content manager channel as the host does: static data for a user, then per request
 * runtime data with form fields and the page rendered to HTML.
 */
public class ChannelDriver {
	protected CContentManager channel = new CContentManager();

	public ChannelDriver(String user) throws Exception {
		ChannelStaticData sd = new ChannelStaticData();
		sd.setPerson(new PersonImpl(user));
		channel.setStaticData(sd);
	}

	/**
	 * Sends the form fields (name, value, name, value...) and returns the page.
	 */
	public String request(String[] fields) throws Exception {
		ChannelRuntimeData rd = new ChannelRuntimeData();
		for (int i = 0; i < fields.length; i += 2) {
			rd.setParameter(fields[i], fields[i + 1]);
		}
		return request(rd);
	}

	public String request(ChannelRuntimeData rd) throws Exception {
		channel.setRuntimeData(rd);
		StringWriter html = new StringWriter();
		TransformerHandler th = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
		th.getTransformer().setOutputProperty(OutputKeys.METHOD, "html");
		th.setResult(new StreamResult(html));
		channel.renderXML(th);
		return html.toString();
	}

	/**
	 * Runs a command that starts a publication request, then reloads the page (as its refresh
	 * does) until the report no longer offers to stop: the page with the finished report.
	 */
	public String publish(String[] fields) throws Exception {
		String page = request(fields);
		for (int i = 0; i < 600 && page.indexOf("CMStop") >= 0; i++) {
			Thread.sleep(100);
			page = request(new String[0]);
		}
		return page;
	}

	public String open(String key) throws Exception {
		return request(new String[] { "CMCommand", "OpenProject", "key", key });
	}

	public static void assertHas(String page, String text) {
		assertTrue(text + " not in " + page, page.indexOf(text) >= 0);
	}

	public static void assertHasNot(String page, String text) {
		assertTrue(text + " in " + page, page.indexOf(text) < 0);
	}
}
