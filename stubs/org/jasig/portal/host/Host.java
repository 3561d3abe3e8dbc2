/*
 * Stand-in for the portal host: written for this project. It does the portal's part for the
 * content manager channel and no more: it serves the channel over HTTP on 127.0.0.1 to one user.
 * Usage: Host <port> <user key>   (users: /portal-users.properties)
 * The page is at http://127.0.0.1:<port>/ ; the "download" worker at http://127.0.0.1:<port>/download .
 * At start, ./sample is copied to ./cms-data when ./cms-data is missing.
 */
package org.jasig.portal.host;

import edu.columbia.ais.portal.cms.contentmanager.CContentManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jasig.portal.ChannelRuntimeData;
import org.jasig.portal.ChannelStaticData;
import org.jasig.portal.MultipartDataSource;
import org.jasig.portal.security.provider.PersonImpl;

public class Host {
	/**
	 * The user's channel, created once; requests reach it one at a time.
	 */
	protected CContentManager channel;

	public Host(String user) throws Exception {
		ChannelStaticData sd = new ChannelStaticData();
		sd.setPerson(new PersonImpl(user));
		channel = new CContentManager();
		channel.setStaticData(sd);
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: Host <port> <user key>");
			System.exit(2);
		}

		java.io.File data = new java.io.File("cms-data");
		if (!data.exists()) {
			copy(new java.io.File("sample"), data);
		}

		Host host = new Host(args[1]);

		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(Integer.parseInt(args[0]));
		server.addConnector(connector);

		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		ServletHolder page = new ServletHolder(host.new PageServlet());
		page.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
		context.addServlet(page, "");
		ServletHolder download = new ServletHolder(host.new DownloadServlet());
		download.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
		context.addServlet(download, "/download");
		// The projects' base URLs point into the data folder, so outputs are served from it.
		context.setResourceBase(".");
		context.addServlet(DefaultServlet.class, "/cms-data/*");
		server.setHandler(context);

		server.start();
		System.err.println("Content manager for " + args[1] + " at http://127.0.0.1:" + args[0] + "/");
		server.join();
	}

	protected static void copy(java.io.File from, java.io.File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			String[] names = from.list();
			for (int i = 0; i < names.length; i++) {
				copy(new java.io.File(from, names[i]), new java.io.File(to, names[i]));
			}
		} else {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			pipe(in, out);
			out.close();
		}
	}

	protected static void pipe(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
	}

	/**
	 * The request's form fields and uploaded files, as the channel's runtime data.
	 */
	protected static ChannelRuntimeData getRuntimeData(HttpServletRequest req) throws IOException, ServletException {
		ChannelRuntimeData rd = new ChannelRuntimeData();

		Enumeration names = req.getParameterNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			rd.setParameterValues(name, req.getParameterValues(name));
		}

		if (req.getContentType() != null && req.getContentType().startsWith("multipart/form-data")) {
			Iterator parts = req.getParts().iterator();
			while (parts.hasNext()) {
				Part part = (Part) parts.next();
				if (part.getSubmittedFileName() != null && part.getSize() > 0) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					pipe(part.getInputStream(), bytes);
					rd.setParameter(part.getName(), new MultipartDataSource(part.getContentType(), bytes.toByteArray()));
				}
			}
		}

		return rd;
	}

	/**
	 * The channel's page: the request goes to the channel, whose rendering is sent back as HTML.
	 */
	protected class PageServlet extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
			doPost(req, resp);
		}

		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
			ChannelRuntimeData rd = getRuntimeData(req);
			StringWriter html = new StringWriter();

			try {
				TransformerHandler th = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
				th.getTransformer().setOutputProperty(OutputKeys.METHOD, "html");
				th.setResult(new StreamResult(html));

				synchronized (channel) {
					channel.setRuntimeData(rd);
					channel.renderXML(th);
				}
			} catch (Exception e) {
				throw new ServletException(e);
			}

			resp.setContentType("text/html; charset=UTF-8");
			resp.getWriter().write("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>Content manager</title></head><body>\n"
				+ html + "\n</body></html>\n");
		}
	}

	/**
	 * The "download" worker: the request's runtime data goes to the channel (a form may name the
	 * editor command that chooses the download), then what the channel offers is streamed with its
	 * content type and name.
	 */
	protected class DownloadServlet extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
			doPost(req, resp);
		}

		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
			ChannelRuntimeData rd = getRuntimeData(req);
			String type, name;
			InputStream in;

			synchronized (channel) {
				try {
					channel.setRuntimeData(rd);
					type = channel.getContentType();
					name = channel.getName();
					in = channel.getInputStream();
				} catch (Exception e) {
					resp.sendError(HttpServletResponse.SC_NOT_FOUND, "Nothing to download");
					return;
				}
			}

			resp.setContentType(type);
			resp.setHeader("Content-Disposition", "attachment; filename=\"" + name + "\"");
			pipe(in, resp.getOutputStream());
		}
	}
}
