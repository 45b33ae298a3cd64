/*
 * Copies six string properties out of a client session into final fields once at construction, so
 * later session changes are not seen through these fields; a null session throws on the first
 * property read.
 */
package app.groupchat;

import com.ralnerex.sdk.ClientSession;

/**
 * Helper for ease of access to credential information from clientSession
 *
 */
public final class SdkCredentials {
	
	public final String key;	
	public final String credentialType;
	public final String userId;
	public final String secret;
	public final String accessToken;
	public final String expiresIn;
	public final ClientSession session;

	public SdkCredentials(ClientSession sdkSession)
	{
		session = sdkSession;
		key = session.getProperty("key");
		secret = session.getProperty("secret");
		credentialType = session.getProperty("Client.credential_type");
		userId = session.getProperty("userId");
		accessToken = session.getProperty("access_token");
		expiresIn = session.getProperty("expires_in");
	}
}
