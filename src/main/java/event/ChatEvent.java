/*
 * The optional tag is kept as the event data, while toString shows only the source.
 */
package event;

import app.common.EpnsListener;

public class ChatEvent extends BaseEvent {

	public ChatEvent(EpnsListener source) {
		super(source);
	}
	
	public ChatEvent(EpnsListener source, Object tag){
		super(source, tag);
	}
	
	public String toString() {
		return new StringBuffer("ChatEvent: ").append(super.source).toString();
	}
}
