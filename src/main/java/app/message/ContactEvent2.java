package app.message;

import app.common.EpnsListener;

/**
 * Contact events.
 * 
 */
public final class ContactEvent2 implements EpnsListener {
	
	private static int instanceCount = 0;
	
	/** Name of this event. */
	private final String name;
	
	/** A new suggested contact arrived. */
	private static ContactEvent2 MSG_CONTACT_SUGGESTED = new ContactEvent2("MSG_CONTACT_SUGGESTED");
	
	public static final ContactEvent2 CONTACT_MUTED = new ContactEvent2("CONTACT_MUTED");
	
	public static final ContactEvent2 CONTACT_UNMUTED = new ContactEvent2("CONTACT_UNMUTED");
	
	static {
		ContactEvent2[] values = {MSG_CONTACT_SUGGESTED, CONTACT_MUTED, CONTACT_UNMUTED};
	}
	
	/**
	 * Constructor.
	 */
	private ContactEvent2(final String name) {
		
		instanceCount++;
		this.name = name;
	}
	
	public final String getName2() {
		
		return this.name;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public final String toString() {
		
		return this.name;
	}
}
