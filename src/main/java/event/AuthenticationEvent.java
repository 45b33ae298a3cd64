/*
 * Carries the outcome of an authentication step, with an AuthenticationResult as its source. Each
 * constructor leads either to the boolean one, which fixes succeeded, or to the ProtocolException
 * one, which stores the error as the event data and marks failure.
 */
package event;

import com.ralnerex.sdk.ProtocolException;

import java.util.Hashtable;

public final class AuthenticationEvent extends BaseEvent {

	/**
	 * Final, so exactly one constructor sets it; it is true only through the byte overload or an
	 * explicit true.
	 */
	public final boolean succeeded;
	
	/**
	 * Stays null unless the Hashtable overload is used, so getProperties returns null otherwise.
	 */
	private Hashtable properties;
	
	public AuthenticationEvent(AuthenticationResult source, Hashtable properties) {
		this(source, false);
		this.properties = properties;
	}
	
	public AuthenticationEvent(AuthenticationResult source) {
		this(source, false);
	}
	
	/**
	 * The byte value is not stored; choosing this overload is what marks the event as succeeded.
	 */
	public AuthenticationEvent(AuthenticationResult source, byte authenticationID) {
		this(source, true);
	}
	
	public AuthenticationEvent(AuthenticationResult source, char currentDomain) {
		this(source, false);
	}

	/**
	 * The exception becomes BaseEvent.data, so getData returns it.
	 */
	public AuthenticationEvent(AuthenticationResult source, ProtocolException error) {
		super(source, error);
		this.succeeded = false;
	}

	public AuthenticationEvent(AuthenticationResult source, boolean succeeded) {
		super(source);
		this.succeeded = succeeded;
	}

	public final Hashtable getProperties() {
		return properties;
	}

	public final String toString() {
		return new StringBuffer("AuthenticationEvent: ").append(super.source).toString();
	}
}
