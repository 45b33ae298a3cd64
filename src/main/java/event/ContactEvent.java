package event;

import app.common.EpnsListener;

import chat.Contact2;

public final class ContactEvent extends BaseEvent {

	public ContactEvent(EpnsListener source, Contact2 contact) {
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
