package edu.columbia.ais.portal.cms.engine.metrics;

import edu.columbia.ais.portal.cms.L10n;

import java.util.ResourceBundle;

/**
 * Maintains stats on a given publication resource. If total/divideBy &lt; threshold
 * it's assumed to be an outlier and tossed out.
 */
public class Metric {

	protected String key;
	protected String resource;

	protected long total = 0, min = 0, max = 0;
	protected int count = 0;
	protected int divideBy;
	protected long threshold;

	/**
	 * @param key as it will appear in the report
	 * @param resource as in Metrics.properties
	 * @param divideBy output will show total/divideBy, max/divideBy, etc.
	 * @param threshold only report the group if total/divideBy >= threshold
	 */
	public Metric(String key, String resource, int divideBy, long threshold) {
		this.key = key;
		this.resource = resource;
		this.divideBy = divideBy;
		this.threshold = threshold;
	}

	public void addToValue(long value) {
		total += value;
		if (value > max) max = value; 
		// The first value always replaces the initial min, so a sample of 0 stays the minimum.
		if (value < min || count == 0) min = value;
		count++;
	}

	/**
	 * Returns null when nothing was recorded or the truncated total/divideBy is below threshold;
	 * Metrics.toString drops null entries from the report.
	 */
	public String toString(ResourceBundle bundle) {
		String r = null;
		// Integer division truncates here and throws ArithmeticException when divideBy is 0. For
		// example, total 2000 with divideBy 1024 tests as 1, although the report shows about 1.95.
		if (count > 0 && total / divideBy >= threshold)
			r = L10n.getLocalizedString (bundle, resource,
				new Object[] { 
					div(total,divideBy), 
					new Integer(count), 
					div(total,(count*divideBy)), 
					div(min,divideBy), 
					div(max,divideBy),
					key }); 
		return r;
	}
	
	/**
	 * Divides as doubles so fractions survive: 2345/1024 gives about 2.29, not 2.
	 */
	public final static Double div(long val, long divisor) {
		return new Double((double)val / (double)divisor);		
	}
}
