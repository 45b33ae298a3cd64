/*
 * Asks a media server for a resource's size with HEAD requests, following redirects and waiting
 * out 406 protocol errors, and configures three upload request builders when the class loads.
 * fetchMediaSize loops over attempts on one shared retry counter and passes every failure on
 * through rethrow as it is; it returns a content length, or -1 when no size is available.
 */
package app.chat;

import app.account.HttpConnectionWrapper;
import app.account.RequestBuilder;
import app.account.ServerErrorException;
import app.account.ServiceFactory;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;

import app.util.Logger;
import app.util.TaskExecutor;

import com.ralnerex.sdk.ProtocolException;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ContentConnection;

public
 final class MediaControl {

	private final Vector listeners = new Vector();
	
	public
	MediaControl()
	{
		new TaskExecutor();
		new Hashtable();
		new Hashtable();
	}

	public static int fetchMediaSize(String url, String accept)
	{
		try
		{
			if (accept.indexOf("application/json") < 0)
			{
				accept = accept + ",application/json";
			}
			// Redirects and 406 waits both spend this counter, allowing at most six attempts (the
			// first plus five retries), after which -1 is returned.
			int retries = 5;
			HttpConnectionWrapper connection = null;
			do
			{
				try
				{
					connection = ServiceFactory.getInstance().openHttpConnection(url);
					connection.setRequestMethod("HEAD");
					connection.setRequestProperty("Accept", accept);
					int code;
					switch (code = connection.getResponseCode())
					{
					case 200:
						String contentType;
						if ((contentType = ((ContentConnection) connection.connection).getType()) != null
								&& contentType.indexOf("application/json") >= 0)
						{
							// A JSON body on a 200 reply yields -1 instead of a length.
							return -1;
						}
						// An X-Error-Type header marks a 200 reply as a protocol error; the
						// errorMessage header, when present, selects newError over buildError.
						if (connection.getHeaderField("X-Error-Type") != null)
						{
							String errorType = connection.getHeaderField("X-Error-Type");
							String errorCode = connection.getHeaderField("X-Error-Code");
							int errorId = connection.connection.getHeaderFieldInt("X-Error-Id", 0);
							String errorMessage;
							ProtocolException pe;
							if ((errorMessage = connection.getHeaderField("errorMessage")) != null)
							{
								pe = EpnsCommunicator.newError(errorId, errorCode, errorType, errorMessage, null);
							}
							else
							{
								pe = EpnsCommunicator.buildError(errorId, errorCode, errorType, null);
							}
							switch (pe.getErrorId())
							{
							case 406:
								// Wait before retrying the request
								long start = System.currentTimeMillis();
								// Sleeps until 15000 ms have passed from the start, sleeping again
								// after any interruption.
								for (long end = start + 15000L; (start = System.currentTimeMillis()) < end;)
								{
									try
									{
										Thread.sleep(end - start + 10L);
									}
									catch (InterruptedException e)
									{
									}
								}
								continue;
							default:
								throw pe;
							}
						}
						return connection.getContentLength();
					case 301:
					case 302:
					case 303:
						String location = connection.getHeaderField("location");
						connection.stop();
						// A redirect back to the same URL ends the loop with -1 rather than
						// repeating it.
						if (url.equals(location))
						{
							break;
						}
						url = location;
						continue;
					default:
						Logger
								.logDebug("MediaControl", (new StringBuffer())
										.append("Error on downloadData(). responseCode: ").append(
												code).append(", message: ").append(
												connection.getResponseMessage())
										.append(", url: ").append(url).toString());
						throw new ServerErrorException(code, connection
								.getResponseMessage());
					}
				}
				finally
				{
					if (connection != null)
					{
						try
						{
							// The connection is stopped on every exit from the attempt, including
							// return and throw, and errors from stopping are ignored.
							connection.stop();
						}
						catch (IOException e1)
						{
						}
					}
				}
				return -1;
			}
			while (retries-- > 0);
			return -1;
		}
		catch (Throwable t)
		{
			// Written as a throw so the method visibly ends here; rethrow itself throws t as it
			// is.
			throw rethrow(t);
		}
	}

	static 
	{
		RequestBuilder uploadGET;
		
		// Each builder targets the same service URL key with version "2" and secure off; the other
		// two are POSTs with an octet-stream or multipart body type.
		uploadGET = new RequestBuilder("check",
				"ralnerex.restfulservices.mds.url", "GET");
		uploadGET.version = "2";
		(uploadGET = uploadGET.setRetryAndSocketOptions(false, false)).secure = false;
		uploadGET.build();
		
		uploadGET = new RequestBuilder("resumable-upload",
				"ralnerex.restfulservices.mds.url", "POST");
		uploadGET.contentType = "application/octet-stream";
		uploadGET.version = "2";
		(uploadGET = uploadGET.setRetryAndSocketOptions(false, true)).secure = false;
		uploadGET.build();
		
		uploadGET = new RequestBuilder("upload",
				"ralnerex.restfulservices.mds.url", "POST");
		uploadGET.version = "2";
		(uploadGET = uploadGET.setRetryAndSocketOptions(false, true)).secure = false;
		uploadGET.contentType = "multipart/form-data";
		uploadGET.build();
	}

	public static void reset()
	{
	}

	public final void addListener(EpnsListener listener)
	{
		if (listener == null)
		{
			throw new NullPointerException(
					"MediaEventListener must not be null");
		}
		synchronized (listeners)
		{
			// Null listeners are rejected and repeats ignored.
			if (!listeners.contains(listener))
			{
				listeners.addElement(listener);
			}
		}
	}

	// Passes checked exceptions on without declaring them
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
