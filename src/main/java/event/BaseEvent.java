package event;

import app.common.EpnsListener;

/**
 * Pairs the source that raised an event with an optional payload, which is null when the
 * one-argument constructor is used.
 */
public class BaseEvent {
	public final EpnsListener source;
	public final Object data;

	public BaseEvent(EpnsListener source, Object data) {
		this.source = source;
		this.data = data;
	}

	public BaseEvent(EpnsListener source) {
		this(source, null);
	}

	public final EpnsListener getSource() {
		return source;
	}
	
	public final Object getData(){
		return data;
	}
}
