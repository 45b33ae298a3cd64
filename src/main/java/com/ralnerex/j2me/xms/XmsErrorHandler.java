/*
 * Decides how to present protocol errors by id. A custom handler registered for id 112 gets the
 * first chance; if it is absent or declines, the id's action picks a plain message, silence, or an
 * error dialog posted through FatalErrorDialogTask. For the known codes that dialog is fatal and
 * exits the app. The last exception is kept until the dialog consumes it, so the dialog can report
 * its id.
 */
package com.ralnerex.j2me.xms;

import java.util.Hashtable;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;
import resources.Strings;
import app.util.Logger;
import app.chatui.Ui;
import com.ralnerex.sdk.ProtocolException;
import ui.list.UiThread;

public final class XmsErrorHandler implements EpnsListener
{
	private final XmsControl app;
	private ProtocolException lastException;
	private Hashtable handlers;
	private Hashtable actions;
	private static Integer ACTION_NONE;
	private static Integer ACTION_SHOW_MESSAGE;
	private static Integer ACTION_SILENT;
	private final Object marker;
	private Hashtable knownErrorCodes;

	public XmsErrorHandler(final XmsControl app) {
		this.lastException = null;
		this.marker = new Object();
		this.app = app;
		this.handlers = new Hashtable();
		this.actions = new Hashtable();
		this.knownErrorCodes = new Hashtable();
		// Codes treated as fatal: their dialog offers exit and shuts the app down.
		this.registerKnownCode(101);
		this.registerKnownCode(102);
		this.registerKnownCode(103);
		this.registerKnownCode(107);
		this.registerKnownCode(111);
		this.registerKnownCode(512);
		// Codes shown as a plain message without a dialog.
		this.setAction(503, XmsErrorHandler.ACTION_SHOW_MESSAGE);
		this.setAction(504, XmsErrorHandler.ACTION_SHOW_MESSAGE);
		this.setAction(402, XmsErrorHandler.ACTION_SHOW_MESSAGE);
		this.setAction(200, XmsErrorHandler.ACTION_SHOW_MESSAGE);
		this.setAction(317, XmsErrorHandler.ACTION_SHOW_MESSAGE);
		this.setAction(323, XmsErrorHandler.ACTION_SHOW_MESSAGE);
	}

	private void registerKnownCode(final int errorCode) {
		this.knownErrorCodes.put(new Integer(errorCode), this.marker);
	}

	private void setAction(final int key, final Integer value) {
		this.actions.put(new Integer(key), value);
	}

	/**
	 * Registers the handler for error id 112 only, replacing any earlier one.
	 */
	public final void onRequest(final EpnsListener handler) {
		this.handlers.put(new Integer(112), handler);
	}

	public final void onException(final Exception e) { isAllowed((ProtocolException) e); }

	public final boolean isAllowed(final ProtocolException exception) {
		Logger.logDebug("XMSErrorHandler", "handleProtocolException() called with: " + exception);
		this.lastException = exception;
		EpnsListener handler;
		// A registered handler returning true takes over fully; this method itself always returns
		// true.
		if ((handler = (EpnsListener)this.handlers.get(new Integer(exception.getErrorId()))) == null || !handler.isAllowed(exception)) {
			final Integer action = (Integer)this.actions.get(new Integer(exception.getErrorId()));
			Integer action2;
			if (action == null) {
				action2 = XmsErrorHandler.ACTION_NONE;
			}
			else {
				action2 = action;
			}
			// The == tests work because the actions table stores these same static Integer
			// instances.
			if (action2 == XmsErrorHandler.ACTION_SHOW_MESSAGE) {
				final String msg = buildErrorMessage(exception, Strings.getInstance().getString("error_msg_generic", "missing key"));
				// The plain-message path clears the last exception at once since no dialog will
				// read it.
				this.lastException = null;
				Ui.getInstance().showMessage(msg);
			}
			else if (action2 != XmsErrorHandler.ACTION_SILENT) {
				// Example: 101 with no errorid_msg_101 string gives the error_fatal text plus
				// "101" and an exit dialog; an unknown 999 gives the generic text with %@ replaced
				// by 999 and an ok dialog.
				final boolean fatal = this.knownErrorCodes.containsKey(new Integer(exception.getErrorId()));
				String msg2;
				if ((msg2 = buildErrorMessage(exception, null)) == null) {
					if (fatal) {
						final StringBuffer sb = new StringBuffer();
						sb.append(Strings.getInstance().getString("error_fatal", "missing key"));
						sb.append(exception.getErrorId());
						msg2 = sb.toString();
					}
					else {
						// Only the first %@ is replaced here, whereas buildErrorMessage replaces
						// every one.
						msg2 = EpnsCommunicator.replaceFirst(Strings.getInstance().getString("error_msg_generic", "missing key error_msg_generic"), "%@", String.valueOf(exception.getErrorId()));
					}
				}
				this.showErrorDialog(msg2, fatal);
			}
		}
		return true;
	}

	public final void showErrorDialog(final String msg, final boolean fatal) {
		final FatalErrorDialogTask task = new FatalErrorDialogTask(this, fatal, msg);
		UiThread.getInstance().post(task);
	}

	private static String buildErrorMessage(final ProtocolException exception, final String defaultMsg) {
		final String msgKey = "errorid_msg_" + exception.getErrorId();
		String msg;
		// Looks up errorid_msg_<id>; a null lookup is returned unchanged so the caller can choose
		// a fallback.
		if ((msg = Strings.getInstance().getString(msgKey, defaultMsg)) != null) {
			msg = EpnsCommunicator.replaceAll(msg, "%@", exception.getErrorId() + "");
		}
		return msg;
	}

	static ProtocolException getLastException(final XmsErrorHandler handler) {
		return handler.lastException;
	}

	static ProtocolException clearLastException(final XmsErrorHandler handler) {
		return handler.lastException = null;
	}

	static {
		XmsErrorHandler.ACTION_NONE = new Integer(0);
		XmsErrorHandler.ACTION_SHOW_MESSAGE = new Integer(1);
		XmsErrorHandler.ACTION_SILENT = new Integer(2);
	}
}
