/*
 * Closed set of named contact event constants; the private constructor allows no others, and
 * getName2() and toString() both return the name given at creation.
 */
package app.message;

import app.common.EpnsListener;

/**
 * Contact events.
 * 
 */
public final class ContactEventType implements EpnsListener {
	
	/**
	 * Declared before the constants, so its zeroing runs before their constructors increment it;
	 * it ends at three.
	 */
	private static int instanceCount = 0;
	
	/** Name of this event. */
	private final String name;
	
	/** A new suggested contact arrived. */
	private static ContactEventType MSG_CONTACT_SUGGESTED = new ContactEventType("MSG_CONTACT_SUGGESTED");
	
	public static final ContactEventType CONTACT_MUTED = new ContactEventType("CONTACT_MUTED");
	
	public static final ContactEventType CONTACT_UNMUTED = new ContactEventType("CONTACT_UNMUTED");
	
	static {
		ContactEventType[] values = {MSG_CONTACT_SUGGESTED, CONTACT_MUTED, CONTACT_UNMUTED};
	}
	
	/**
	 * Constructor.
	 */
	private ContactEventType(final String name) {
		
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
