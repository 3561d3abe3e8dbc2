package edu.columbia.ais.portal.cms.engine.metrics;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * For a given request, collects the average length of time various resources took
 * to publish.
 * NB each Metric is NOT thread safe, so if the same cms engine server instance may 
 * be published by multiple threads, may need to wrap each addToValue with a synchronized
 * block.
 */
public class Metrics {

	public final static String bundleName = "edu.columbia.ais.portal.cms.locale.Metrics";
	
	protected Metric[] metrics = new Metric[0];

	public Metrics() {
	}

	/**
	 * Copies into an array one slot longer, so report order is insertion order. Adding the same
	 * key twice keeps both entries.
	 */
	public void addMetric(Metric m) {
		Metric[] newm = new Metric[metrics.length+1];
		int i;
		for (i=0; i<metrics.length; i++) {
			newm[i] = metrics[i];
		}
		newm[metrics.length] = m;
		metrics = newm;
	}
	
	/**
	 * Returns the internal array itself, so changes to its elements are seen by this Metrics.
	 */
	public Metric[] getMetrics() {
		return metrics;
	}
	
	/**
	 * Linear scan where the first match wins. Returns null when no metric has this key.
	 */
	public Metric getMetric(String key) {
		for (int i=0; i<metrics.length; i++) {
			Metric m = metrics[i];
			if (m.key.equals(key)) return m;
		}
		return null;
	}

	public String toString(Locale locale) {
		// Throws MissingResourceException when no bundle exists for bundleName.
		ResourceBundle bundle = ResourceBundle.getBundle(bundleName, locale);
		StringBuffer r = new StringBuffer();
		for (int i=0; i<metrics.length; i++) {
			Metric m = metrics[i];
			String str = m.toString(bundle);
			// Metrics under their threshold or with no samples return null and add no line.
			if (str != null) r.append(str).append("\r\n");
		}
		return r.toString();
	}
	
    public static void main(String[] args) {
		ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
		// Two samples give total 9134 and average 9134/(2*1024), about 4.46. Min is about 2.29 and
		// max about 6.63.
		Metric m = new Metric("test","KILOBYTES", 1024, 0);
		m.addToValue(2345l);
		System.out.println(m.toString(bundle));
		m.addToValue(6789l);
		System.out.println(m.toString(bundle));
		
		m = new Metric("test","COMPACT", 1, 0);
		m.addToValue(1l);
		System.out.println(m.toString(bundle));
		m.addToValue(3l);
		System.out.println(m.toString(bundle));

		m = new Metric("test","INDEX", 1, 0);
		m.addToValue(1l);
		System.out.println(m.toString(bundle));
		m.addToValue(1l);
		System.out.println(m.toString(bundle));

		m = new Metric("/me/*","PATTERN", 1000, 0);
		m.addToValue(2024l);
		System.out.println(m.toString(bundle));
		m.addToValue(5096l);
		System.out.println(m.toString(bundle));
    }
}
