/*
 * Applies a compiled XSLT stylesheet to the file in a FileHolder and puts the result back into the
 * holder as a new file with the same path, creator and date and the holder's metadata. If the
 * output type is "application/pdf", the transform output is treated as XSL-FO and rendered to PDF
 * with FOP. `initialize` must run before `filter`, because `filter` reads the properties, base
 * URL, output type and templates it stores. `clone` makes a shallow copy, so copies share the
 * templates, resolver, listener and metric. Each successful call adds its elapsed milliseconds to
 * the metric.
 */
package edu.columbia.ais.portal.cms.filters;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.IDataLoader;
import edu.columbia.ais.filesystem.impl.ByteArrayDataLoader;
import edu.columbia.ais.filesystem.impl.ResourceMetaDataLoader;
import edu.columbia.ais.portal.cms.CMSException;
import edu.columbia.ais.portal.cms.DocumentFactory;
import edu.columbia.ais.portal.cms.FileHolder;
import edu.columbia.ais.portal.cms.ICMSConstants;
import edu.columbia.ais.portal.cms.IPublicationFilter;
import edu.columbia.ais.portal.cms.RequestTracker;
import edu.columbia.ais.portal.cms.Resolver;
import edu.columbia.ais.portal.cms.engine.metrics.Metric;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.Templates;

import org.apache.fop.apps.Driver;
import org.xml.sax.InputSource;

public class XslTransformFilter
	implements IPublicationFilter, Cloneable, ICMSConstants {

	protected Properties props;
	protected Templates templates;
	protected String baseurl;
	protected String outputType;
	/**
	 * One formatter shared by all instances: medium date style with full time style.
	 */
	protected static final DateFormat dateformat =
		DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL);
	protected Resolver resolver;
	protected Metric metric;
	protected RequestTracker.Errors listener;

	static {
		dateformat.setLenient(true);
	}

	public void initialize(
		Templates templates,
		Resolver resolver,
		RequestTracker.Errors listener,
		Properties props,
		String baseurl,
		String outputType,
		Metric metric) {
		this.props = props;
		this.baseurl = baseurl;
		this.resolver = resolver;
		this.metric = metric;
		this.listener = listener;
		if (baseurl.lastIndexOf("/") == baseurl.length() - 1 && baseurl.length() > 0)
			this.baseurl = baseurl.substring(0, baseurl.length() - 1);
		this.templates = templates;
		this.outputType = outputType;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * The map is ignored; transform parameters come only from the properties given to
	 * `initialize`.
	 */
	public void setParameters(Map parms) {

	}
	
	public void filter(FileHolder holder) throws CMSException {
		long time1 = System.currentTimeMillis();
		File input = holder.getFile();
		File output = input;
		try {
			// need to convert props to a Map
			HashMap parms = new HashMap();
			Enumeration e = props.propertyNames();
			while (e.hasMoreElements()) {
				// For the two special keys, the property value names the stylesheet parameter and
				// the parameter value is computed. For example, with-filedate=fdate passes the
				// formatted file date as parameter "fdate". Every other property is passed through
				// under its own name.
				String name = (String) e.nextElement();
				// file date, formatted by a copy: the shared DateFormat is not thread-safe
				if (name.equals("with-filedate"))
					parms.put(props.getProperty(name), ((DateFormat) dateformat.clone()).format(input.getDate()));
				// cms relative url conventions
				else if (name.equals("with-baseurl"))
					parms.put(props.getProperty(name), baseurl);
				else
					parms.put(name, props.getProperty(name));
			}
			byte[] result = DocumentFactory.transform(
				templates,
				new InputSource(holder.getFileInputStream()),
				resolver, listener, parms);
			IDataLoader data = null;
			// An exact string match; any other type keeps the raw transform bytes.
			if (outputType.equals("application/pdf")) {
				// render the transformed XSL-FO to PDF
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				Driver driver =
					new Driver(
						new InputSource(new ByteArrayInputStream(result)),
						baos);
				driver.setRenderer(Driver.RENDER_PDF);
				driver.run();
				data = new ByteArrayDataLoader(baos.toByteArray());				
			} else {
				data = new ByteArrayDataLoader(result);
			}
			// Only the content changes; the new file keeps the input's path, creator and date.
			output =
				new File(
					input.getPath(),
					data,
					new ResourceMetaDataLoader(holder.getMetaData()),
					input.getCreator(),
					input.getDate());
			holder.setFile(output);
		} catch (Exception e) {
			// Every failure, including FOP rendering errors, is wrapped with code 3. No time is
			// recorded for a failed call.
			throw new CMSException(3, e);
		}
		long time2 = System.currentTimeMillis();
		// The elapsed time covers parameter setup, the transform and any PDF rendering; the metric
		// is optional.
		if (metric != null) metric.addToValue(time2-time1);
	}
}
