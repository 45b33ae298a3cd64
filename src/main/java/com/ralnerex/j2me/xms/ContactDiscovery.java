/*
 * Runs a server-side contact discovery: a phonebook upload, a Facebook token upload, or both,
 * reporting one total to a listener. Callers request scans, then call startDiscovery, which arms a
 * timeout and registers a per-scan listener on the shared client. Scan listeners add counts
 * through accumulateCount and end the run with finishScan. Errors end it through finishWithError
 * and the timer through DiscoveryTimeoutTask. Each of these clears the running flag, so once it is
 * cleared, later ends report nothing.
 */
package com.ralnerex.j2me.xms;

import java.util.Hashtable;
import java.util.Timer;

import app.common.EpnsListener;
import app.message.ContactEvent;
import com.ralnerex.sdk.ClientSession;
import logging.AnalyticsLogger;
import ping.PingClient;
import ping.contact.PingAccountControl;
import app.account.RestfulResult;

public final class ContactDiscovery
{
	EpnsListener listener;
	private PingClient client;
	private Timer timeoutTimer;
	private boolean phonebookRequested;
	boolean facebookRequested;
	private boolean running;
	private String contactName;
	private String phoneNumber;
	private String facebookToken;
	/**
	 * Sum of counts from discovery results in the current run; reset to zero when a run starts.
	 */
	private int foundCount;

	public ContactDiscovery(final EpnsListener listener) {
		this.running = false;
		if (listener == null) {
			throw new NullPointerException("Discovery listener is null");
		}
		this.listener = listener;
		this.client = XmsControl.requireInstance().client;
	}

	/**
	 * Only marks the scan; it takes effect at the next startDiscovery and throws once a run is
	 * active.
	 */
	public final void startPhonebookScan() {
		this.ensureNotStarted();
		this.phonebookRequested = true;
	}

	public final void startFacebookScan() {
		this.ensureNotStarted();
		this.facebookRequested = true;
	}

	public final void startDiscovery() {
		this.ensureNotStarted();
		if (!this.phonebookRequested && !this.facebookRequested) {
			throw new IllegalStateException("Should be one discovery at least");
		}
		this.setRunning(true);
		this.foundCount = 0;
		(this.timeoutTimer = new Timer()).schedule(new DiscoveryTimeoutTask(this), 300000L);
		final ClientSession session = XmsControl.requireInstance().client.getSession();
		this.contactName = session.getProperty("name");
		this.phoneNumber = session.getProperty("telephoneNumber");
		this.facebookToken = session.getProperty("facebook_accessToken");
		// Phonebook scans need the user's own name and a non-empty phone number from the session.
		if (this.phonebookRequested && (this.contactName == null || this.phoneNumber == null || this.phoneNumber.length() == 0)) {
			throw new IllegalArgumentException("Name and phone should be provided");
		}
		if (this.facebookRequested && (this.facebookToken == null || this.facebookToken.length() == 0)) {
			throw new IllegalArgumentException("Facebook token should be provided");
		}
		if (this.phonebookRequested) {
			AnalyticsLogger.getInstance().onBody("EVENT_PHONEBOOK_SCAN_STARTED");
			final J2meContactsProvider contacts = new J2meContactsProvider();
			// The listener is added before connecting and uploading so results that arrive during
			// the upload are not missed.
			final PhonebookScanListener phonebookListener = new PhonebookScanListener(this);
			this.client.addListener(phonebookListener);
			try {
				this.client.connectSynchronously();
				final String code = this.client.uploadAddressBook(this.contactName, this.phoneNumber, contacts);
				final Hashtable ht = new Hashtable();
				ht.put("Server message", String.valueOf(code));
				AnalyticsLogger.getInstance().onRecord("EVENT_UPLOAD_PHONEBOOK", ht);
			}
			catch (Exception ex) {
				this.finishWithError(ex, phonebookListener);
			}
		}
		if (this.facebookRequested) {
			final FacebookScanListener facebookListener = new FacebookScanListener(this);
			this.client.addListener(facebookListener);
			try {
				this.client.connectSynchronously();
				final RestfulResult rslt = ((PingAccountControl)this.client.getAccountControl()).uploadFacebookToken(this.facebookToken, false);
				AnalyticsLogger.getInstance().onBody("EVENT_FACEBOOK_SCAN_STARTED");
				if (rslt == null || !rslt.isOk()) {
					this.finishWithError(new Exception("Facebook discovery failed"), facebookListener);
				}
			}
			catch (Exception ex2) {
				this.finishWithError(ex2, facebookListener);
			}
		}
	}

	private synchronized void ensureNotStarted() {
		if (this.running) {
			throw new IllegalStateException("Discovery already started");
		}
	}

	public final synchronized boolean isRunning() {
		return this.running;
	}

	/**
	 * Detaches the scan listener and stops the timer every time, but only notifies the listener
	 * while the run is still marked running.
	 */
	private void finishWithError(final Exception exception, final EpnsListener phonebookListener) {
		this.client.removeListener(phonebookListener);
		this.timeoutTimer.cancel();
		if (this.isRunning()) {
			this.setRunning(false);
			this.listener.onException(exception);
		}
	}

	final synchronized void setRunning(final boolean working) {
		this.running = working;
	}

	/**
	 * Adds the result's added-to-user count to the total; a value that fails to parse adds zero,
	 * so "3" then "abc" leaves 3.
	 */
	static void accumulateCount(final ContactDiscovery discovery, final ContactEvent ce) {
		int currentValue = 0;
		try {
			currentValue = Integer.parseInt(ce.getAddedToUser());
		}
		catch (Exception ex) {}
		discovery.foundCount += currentValue;
	}

	/**
	 * Same teardown as finishWithError, but reports the accumulated count instead of an exception.
	 */
	static void finishScan(final ContactDiscovery discovery, final EpnsListener phonebookListener) {
		discovery.client.removeListener(phonebookListener);
		discovery.timeoutTimer.cancel();
		if (discovery.isRunning()) {
			discovery.setRunning(false);
			discovery.listener.onCount(discovery.foundCount);
		}
	}
}
