/*
 * Uploads social sign-in tokens and merges an old account into the current session over REST
 * services. mergeAccount sends the merge request and then blocks on a private lock for up to two
 * minutes, until resumePendingScans clears the in-progress flag and wakes it. If the wait runs
 * out, a pending-scan property for the provider is saved in the session, and resumePendingScans
 * later replays the matching token upload.
 */
package ping.contact;

import app.account.AccountControl;
import app.account.RequestBuilder;
import app.account.RestfulResult;
import app.account.RestfulService;
import app.account.RestfulServiceFactory;
import app.util.Logger;
import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.ProtocolException;
import event.AuthenticationEvent;
import event.AuthenticationResult;

import java.io.IOException;
import java.util.Hashtable;

public final class PingAccountControl extends AccountControl
{

	/**
	 * Zero-length array that serves only as the monitor for the merge wait and its wake-up.
	 */
	private final byte[] lock = new byte[0];
	/**
	 * Set once the merge request is sent; resumePendingScans clears it, which ends the wait.
	 */
	private boolean mergeInProgress;
	private static RestfulService facebookUploadRequest;
	private static RestfulService mergeSessionsRequest;
	private static RestfulService googleUploadRequest;

	/**
	 * Builds the request descriptors once per class load; only the Facebook upload, merge and
	 * Google upload services are kept in fields.
	 */
	static
	{
		final RequestBuilder fbconnectParamsBuilder = new RequestBuilder("facebook/fbconnectParams.json", "ralnerex.restfulservices.url", "GET").setRetryAndSocketOptions(false, false);
		fbconnectParamsBuilder.version = "6";
		fbconnectParamsBuilder.build();
		final RequestBuilder facebookUploadBuilder = new RequestBuilder("facebook/upload.json", "ralnerex.restfulservices.url", "POST");
		facebookUploadBuilder.version = "2";
		PingAccountControl.facebookUploadRequest = facebookUploadBuilder.build();
		PingAccountControl.mergeSessionsRequest = new RequestBuilder("mergeSessions.json", "ralnerex.restfulservices.url", "GET").build();
		final RequestBuilder deleteSessionBuilder = new RequestBuilder("deleteSession.json", "ralnerex.restfulservices.url", "GET");
		deleteSessionBuilder.version = "10";
		deleteSessionBuilder.build();
		final RequestBuilder googleUploadBuilder = new RequestBuilder("google/upload.json", "ralnerex.restfulservices.url", "POST");
		googleUploadBuilder.version = "10";
		PingAccountControl.googleUploadRequest = googleUploadBuilder.build();
		final RequestBuilder googleParamsBuilder = new RequestBuilder("google/googleParams.json", "ralnerex.restfulservices.url", "GET").setRetryAndSocketOptions(false, false);
		googleParamsBuilder.version = "10";
		googleParamsBuilder.build();
	}


	/**
	 * Posts the token and share flag. An OK result clears the pending Facebook scan marker, so a
	 * later resumePendingScans does not repeat the upload; a null result counts as failure.
	 */
	public final RestfulResult uploadFacebookToken(final String socialToken, final boolean share) throws ProtocolException, IOException
	{
		final Hashtable data = new Hashtable();
		data.put("facebookAccessToken", socialToken);
		data.put("share", String.valueOf(share));
		final RestfulResult result = RestfulServiceFactory.getInstance().callService(PingAccountControl.facebookUploadRequest, this.session.session, data);
		if (result != null && result.isOk())
		{
			this.session.session.setProperty("account_merge_facebook_pending_scan", null).save();
		}
		return result;
	}

	public final void mergeAccount(final String provider, final String accessToken) throws ProtocolException, IOException
	{
		final Hashtable parameters = new Hashtable();
		parameters.put("oldAccountToken", accessToken);
		// The flag is set and waited on under the lock that resumePendingScans needs, so its
		// notifyAll cannot come in between and be missed.
		synchronized (this.lock)
		{
			this.session.session.setProperty("account_merge_in_progress", "true").save();
			RestfulServiceFactory.getInstance().callService(PingAccountControl.mergeSessionsRequest, this.session.session, parameters);
			this.mergeInProgress = true;
			this.dispatchEvent(new AuthenticationEvent(AuthenticationResult.mergeInProgress));
			// Wait up to two minutes for the merge to be reported as finished
			final long t0 = System.currentTimeMillis();
			long t2;
			// The loop absorbs early wake-ups and swallowed interrupts by recomputing the
			// remaining time: after 50000 ms it waits 70000 more.
			for (t2 = t0; this.mergeInProgress && t2 - t0 < 120000L; t2 = System.currentTimeMillis())
			{
				try
				{
					this.lock.wait(t0 + 120000L - t2);
				}
				catch (InterruptedException ex) {}
			}
			// A flag still set here means the two minutes ran out.
			if (this.mergeInProgress)
			{
				if ("facebook".equals(provider))
				{
					this.session.session.setProperty("account_merge_facebook_pending_scan", "true").save();
				}
				else if ("google".equals(provider))
				{
					this.session.session.setProperty("account_merge_google_pending_scan", "true").save();
				}
			}
		}
	}

	/**
	 * Ends any merge wait, then replays the single recorded pending upload; Facebook is checked
	 * first, so Google is tried only when no Facebook scan is pending.
	 */
	public final void resumePendingScans()
	{
		synchronized (this.lock)
		{
			this.mergeInProgress = false;
			this.session.session.setProperty("account_merge_in_progress", null).save();
			this.lock.notifyAll();
		}
		try
		{
			if (this.session.session.getProperty("account_merge_facebook_pending_scan") != null)
			{
				this.uploadFacebookToken(this.session.session.getProperty("facebook_accessToken"), false);
			}
			else if (this.session.session.getProperty("account_merge_google_pending_scan") != null)
			{
				final String accessToken = this.session.session.getProperty("google_accessToken");
				final Hashtable data = new Hashtable();
				data.put("googleAccessToken", accessToken);
				RestfulServiceFactory.getInstance().callService(PingAccountControl.googleUploadRequest, this.session.session, data);
			}
		}
		catch (ProtocolException e)
		{
			// Protocol errors go to the client's listener when one is set; I/O errors are only
			// logged.
			if (((Client) this.session).eventListener != null)
			{
				((Client) this.session).eventListener.onException(e);
			}
		}
		catch (IOException e2)
		{
			Logger.logError("PingAccountControl", String.valueOf(e2));
		}
	}
}
