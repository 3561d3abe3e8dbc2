package edu.columbia.ais.portal.cms.editors;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.portal.cms.EditorFactoryLibrary;
import edu.columbia.ais.portal.cms.Project;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Locale;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.jasig.portal.ChannelRuntimeData;
import org.jasig.portal.ChannelStaticData;
import org.jasig.portal.IServant;

/**
 * Drives an editor as the content manager does: its servant from EditorFactoryLibrary on a copy
 * of a repository file, then one request at a time, each followed by the page it renders.
 */
public class EditorDriver {
	public static IServant open(Project project, String key, String path) throws Exception {
		File file = Project.getInMemoryCopy(project.getRepositoryManager().getFile(path));
		IServant servant = EditorFactoryLibrary.getFactory(key).getEditorServant(file, project, Locale.ENGLISH);
		servant.setStaticData(new ChannelStaticData());
		return servant;
	}

	/**
	 * Sends a request with the given fields (name, value, name, value...) and renders the page.
	 */
	public static String request(IServant servant, Object[] fields) throws Exception {
		ChannelRuntimeData rd = new ChannelRuntimeData();
		for (int i = 0; i < fields.length; i += 2) {
			rd.setParameter((String) fields[i], fields[i + 1]);
		}
		servant.setRuntimeData(rd);

		StringWriter page = new StringWriter();
		TransformerHandler th = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
		th.setResult(new StreamResult(page));
		servant.renderXML(th);
		return page.toString();
	}

	public static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			out.write(c);
		}
		in.close();
		return out.toByteArray();
	}
}
