/*
 * The event data is a Contact, a String or null, depending on the constructor chosen, so readers
 * of getData must check its type before casting.
 */
package event;

import app.common.EpnsListener;

import chat.Contact;

public final class ContactEvent extends BaseEvent {

	public ContactEvent(EpnsListener source, Contact contact) {
		super(source, contact);
	}

	public ContactEvent(EpnsListener source) {
		super(source);
	}


	public ContactEvent(EpnsListener source, String data) {
		super(source, data);
	}

	public final String toString() {
		return new StringBuffer("ContactEvent: ").append(super.source).toString();
	}
}
