/*
 * Hands each publication request to a new RequestTracker and returns that tracker to the caller.
 */
package edu.columbia.ais.portal.cms;

public class PublicationService implements ICMSConstants {
	public static final String REQUEST = "PublicationServiceRequest";
	
	protected static PublicationService _instance;
	
	protected PublicationService() {
	}
	
	protected static synchronized PublicationService instance() {
		if (_instance == null) {
			_instance = new PublicationService();
		}
		
		return _instance;
	}		
	
	public static RequestTracker processRequest(IRequest request) 
      throws Exception {

		RequestTracker requestTracker = new RequestTracker();
		// The tracker is set on the request before prepareRequest, so the request can reach its
		// tracker during preparation.
		request.setRequestTracker(requestTracker);
		requestTracker.prepareRequest(request);
		
		return requestTracker;
	}
}
