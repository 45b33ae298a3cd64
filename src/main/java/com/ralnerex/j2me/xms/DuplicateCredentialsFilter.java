/*
 * XmsControl registers this filter through errorHandler.onRequest. It judges each
 * duplicate-credentials ProtocolException by reading the session property
 * account_merge_in_progress.
 */
package com.ralnerex.j2me.xms;

import app.common.EpnsListener;
import app.util.Logger;
import com.ralnerex.sdk.ClientSession;
import com.ralnerex.sdk.ProtocolException;

final class DuplicateCredentialsFilter implements EpnsListener
{
	private final XmsControl control;

	DuplicateCredentialsFilter(XmsControl control)
	{
		this.control = control;
	}

    public boolean isAllowed(ProtocolException problem)
    {
        final ClientSession session = control.client.getSession();
        final String accountInProgress = session.getProperty("account_merge_in_progress");
		// Returns true exactly when that property holds any value, and logs the problem only in
		// that case. When the property is absent it returns false without logging.
		if (accountInProgress != null)
		{
			Logger.logException("Control",
            		"Duplicated credentials not handled because account merge is in progress", problem);
		}

		return (accountInProgress != null);
    }
}
