package app.poll;

import app.account.ConnectionState;

import com.ralnerex.sdk.ProtocolException;

import java.io.IOException;

import ping.PingClient;

public class ConnectedMessageChecker extends MessageChecker {
	private PingClient session;

	public ConnectedMessageChecker(PingClient session) {
		this.session = session;
	}

	public final void checkForMessages() {
		if (session.getDispatcher() == ConnectionState.DISCONNECTED)
			super.checkForMessages();
	}

	protected final int getWaitingMessageCount() throws IOException {
		return session.getPendingMessageCount();
	}

	protected final void retrieveMessages() throws ProtocolException,
		IOException {
		session.connection.setActive(false);
	}

}
