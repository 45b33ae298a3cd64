package app.message;

import event.ContactIdentity;

/**
 * Service events.
 * 
 */
public final class ServiceEvent extends ContactIdentity {
	
	/** Discovery listener has found a service that has to be added. */
	public static final ServiceEvent DISCOVERY_RESULT = new ServiceEvent("DISCOVERY_RESULT");
	
	/** Last chunk is uploaded. */
	public static final ServiceEvent LAST_CHUNK_UPLOAD = new ServiceEvent("LAST_CHUNK_UPLOAD");
	
	static {
		ServiceEvent[] values = {DISCOVERY_RESULT, LAST_CHUNK_UPLOAD};
	}
	
	/**
	 * Constructor.
	 */
	private ServiceEvent(final String name) {
		
		// The constructor is private, so DISCOVERY_RESULT and LAST_CHUNK_UPLOAD are the only
		// instances.
		super(name);
	}
}
