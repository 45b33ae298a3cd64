package app.message;

import event.AuthenticationResult;

/**
 * The private constructor limits instances to the four constants declared here.
 */
public final class PushFbStatus extends AuthenticationResult {
	/** Event for Facebook login page access. */
	public final static PushFbStatus PUSH_FB_PAGE_ACCESS = new PushFbStatus("PUSH_FB_PAGE_ACCESS");
	public final static PushFbStatus ERROR_FB_TOKEN_REQUEST_ERROR = new PushFbStatus("ERROR_FB_TOKEN_REQUEST_ERROR");
	/**
	 * Private, so other classes cannot reference it, but it is still created with the others when
	 * the class loads.
	 */
	private static PushFbStatus ERROR_FB_TOKEN_REQUEST_ERROR_DENIED = new PushFbStatus("ERROR_FB_TOKEN_REQUEST_ERROR_DENIED");
	/** User has performed a Facebook login but its phone number had been purged. */
	public static final PushFbStatus ERROR_PHONE_NUMBER_PURGED = new PushFbStatus("ERROR_PHONE_NUMBER_PURGED");
	
	static {
		// Static initializers run in textual order, so all four constants are already set here.
		PushFbStatus[] values = {PUSH_FB_PAGE_ACCESS, ERROR_FB_TOKEN_REQUEST_ERROR,
				ERROR_FB_TOKEN_REQUEST_ERROR_DENIED, ERROR_PHONE_NUMBER_PURGED};
	}
	
	private PushFbStatus(final String label) {
		
		super(label);
	}
}
