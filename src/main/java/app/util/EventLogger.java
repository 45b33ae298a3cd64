package app.util;

import app.common.EpnsListener;

import java.util.Hashtable;

/**
 * Logs user events through a replaceable backend. By default the events are
 * written to standard output once logging is enabled.
 */
public final class EventLogger
{
	private static EpnsListener logger = new ConsoleEventLogger();


	public static void setLogger(final EpnsListener logger)
	{
		EventLogger.logger = logger;
	}

	public static void enableLogging() {
		logger.setEnabled(true);
		Logger.logDebug("EventLogger", "Setting EventLogger for CHATAPP: ENABLED");
	}

	
	public static void setUser(final String username)
	{
		logger.onHeader(username);
	}

	public static void logEvent(final String event)
	{
		logger.onBody(event);
	}
	
	
	public static void logEventWithData(final String event, final Hashtable data)
	{
		logger.onRecord(event, data);
	}

 
	public static void logError(final String event, final String requestData, final String errorData)
	{
		logger.onRoute(event, requestData, errorData);
	}
}
