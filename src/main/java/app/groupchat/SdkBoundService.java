package app.groupchat;

import app.common.EpnsCommunicator;
import app.messaging.MessageQueue;
import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.ClientSession;

import java.util.Vector;

/**
 * This class is used as a base class for a service that is bound to sdk session.
 */

public abstract class SdkBoundService extends MessageQueue {

	private ClientSession sdkConfig;
	
	public SdkBoundService() {
		// the vector is created and not kept
		new Vector();
	}

	/**
	 * A null client keeps the earlier session. Before the first non-null call, isConfigEnabled
	 * passes null.
	 */
	public void setListener(Client client) {
		if (client != null) {
			sdkConfig = client.getSession();
		}
	}

	protected final boolean isConfigEnabled(String key) {
		return EpnsCommunicator.isCurrentUser(sdkConfig, key);
	}
}
