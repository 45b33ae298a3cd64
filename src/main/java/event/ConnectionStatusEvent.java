/*
 * Records a connection state change, for example printing "ConnectionStatus: A -> B". The new
 * state is passed to BaseEvent as the source, so getSource and newStatus are the same object, and
 * the event data is null.
 */
package event;

import app.account.ConnectionState;

public final class ConnectionStatusEvent extends BaseEvent {

	public final ConnectionState oldStatus, newStatus;
	
	public ConnectionStatusEvent(ConnectionState oldStatus, ConnectionState newStatus) {
		super(newStatus);
		this.oldStatus = oldStatus;
		this.newStatus = newStatus;
	}

	public final String toString() {
		return new StringBuffer("ConnectionStatus: ").append(oldStatus).append(" -> ").append(newStatus).toString();
	}
	
}
