package edu.columbia.ais.portal.cms;

import java.util.Map;

/**
 * Filters that are applied to files in order to produce
 * meta-data when publishing
 */
public interface IPublicationFilter {
	/**
	 * getFilter creates a new filter for each call, so parameters set here reach only that
	 * instance.
	 */
	public void setParameters(Map parameters);
	public void filter(FileHolder holder) throws CMSException;
}
