/*
 * A message checker backed by a PingClient: polling runs only while the client's dispatcher
 * reports DISCONNECTED, the waiting count comes from the client, and retrieval sets its connection
 * inactive.
 */
package app.poll;

import app.account.ConnectionState;

import com.ralnerex.sdk.ProtocolException;

import java.io.IOException;

import ping.PingClient;

public class ConnectedMessageChecker extends MessageChecker {
	private PingClient client;

	public ConnectedMessageChecker(PingClient client) {
		this.client = client;
	}

	public final void checkForMessages() {
		// In any other state nothing runs and no follow-up poll is scheduled.
		if (client.getDispatcher() == ConnectionState.DISCONNECTED)
			super.checkForMessages();
	}

	protected final int getWaitingMessageCount() throws IOException {
		return client.getPendingMessageCount();
	}

	protected final void retrieveMessages() throws ProtocolException,
		IOException {
		client.connection.setActive(false);
	}

}
