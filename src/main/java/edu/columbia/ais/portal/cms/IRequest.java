/*
 * A runnable request with an ID that accepts a RequestTracker and offers cleanup.
 */
package edu.columbia.ais.portal.cms;

public interface IRequest extends Runnable {
	public void setRequestTracker(RequestTracker requestTracker);
	public String getID();	
	public void cleanup();
}
