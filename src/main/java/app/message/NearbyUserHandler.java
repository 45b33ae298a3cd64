package app.message;

import chat2.NearbyBuddy;

import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.PushMessage;

import app.common.EpnsListener;

import ping.contact.LocationShareControl;

import ping.PingCode;

/**
 * Class that handles all incoming nearby user messages.
 * 
 */
public final class NearbyUserHandler implements EpnsListener {
	
	/** SDK context. */
	private final Client client;
	
	/**
	 * Constructor.
	 * 
	 * @param client SDK context.
	 */
	public NearbyUserHandler(final Client client) {
		
		this.client = client;
	}
	
	/**
	 * Handles an incoming push message.
	 * 
	 * @param push Received push message.
	 */
	public final void onAccountChanged(final PushMessage push) {
		
		final int code = push.type;
		if (code == PingCode.CODE_390.getCode()) {
			
			// Received nearby user details
			
			final String uid = push.getParameter("uid");
			final String nick = push.getParameter("name");
			// None of these fields is guarded, so a missing or malformed value throws a runtime
			// exception out of this method and the nearby user is not recorded.
			final int ttl = Integer.parseInt(push
					.getParameter("ttl"));
			final double longitude = Double.parseDouble(push
					.getParameter("lng"));
			final double latitude = Double.parseDouble(push
					.getParameter("lat"));
			final int distance = Integer.parseInt(push
					.getParameter("distance"));
			final long timestamp = Long.parseLong(push
					.getParameter("timestamp"));
			
			// The created object is not kept by this method.
			new NearbyBuddy(uid, latitude, longitude,
					nick, distance, ttl, timestamp);
			// Runs only after the buddy has been constructed from all the parsed fields.
			LocationShareControl.initialize();
		}
	}
}
