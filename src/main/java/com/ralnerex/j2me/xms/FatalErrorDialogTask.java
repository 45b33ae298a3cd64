/*
 * Shows an error dialog on the UI thread with one button, "exit" or "ok". For the exit case it
 * records the pending protocol error's id for analytics, logs it and shuts the midlet down; in
 * both cases it then clears the handler's last exception.
 */
package com.ralnerex.j2me.xms;

import java.util.Hashtable;

import resources.Strings;
import app.chatui.AlertDialog;
import app.util.Logger;
import logging.AnalyticsLogger;
import ui.list.DialogButton;
import com.ralnerex.sdk.ProtocolException;

final class FatalErrorDialogTask implements Runnable
{
	private final boolean exit;
	private final XmsErrorHandler handler;
	private final String message;

	FatalErrorDialogTask(final XmsErrorHandler handler, final boolean exit, final String message)
	{
		this.handler = handler;
		this.exit = exit;
		this.message = message;
	}

	public final void run() {
		final String caption = Strings.getInstance().getString("oops", "Oops");
		final String buttonLabel = this.exit ? "exit" : "ok";
		// The label key doubles as the fallback text when no localized string exists.
		final String buttonText = Strings.getInstance().getString(buttonLabel, buttonLabel);
		final AlertDialog dialog = new AlertDialog(caption, this.message);
		dialog.addButton(new DialogButton(buttonText));
		dialog.show();
		if (this.exit) {
			final XmsControl control = XmsControl.requireInstance();
			final ProtocolException ex;
			if ((ex = XmsErrorHandler.getLastException(this.handler)) != null) {
				final Hashtable params = new Hashtable();
				params.put("error.id", ex.getErrorId() + "");
				AnalyticsLogger.getInstance().onRecord("EVENT_FATAL_ERROR", params);
			}
			Logger.logDebug("Control", "Closing application by fatal error: " + ex);
			control.midlet.shutdown();
		}
		// Clearing here lets the next error start from an empty last exception.
		XmsErrorHandler.clearLastException(this.handler);
	}
}
