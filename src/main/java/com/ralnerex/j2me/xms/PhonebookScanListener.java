/*
 * Counts new telephone contacts from discovery results and ends a phonebook-only run when a frame
 * repeats a known label or has none.
 */
package com.ralnerex.j2me.xms;

import java.util.Hashtable;

import app.common.EpnsListener;
import event.ContactAlias;
import app.message.ContactEvent;
import app.message.NetworkType;
import app.message.ServiceEvent;
import logging.AnalyticsLogger;

final class PhonebookScanListener implements EpnsListener
{
	private final ContactDiscovery discovery;
	/**
	 * Labels already seen from telephone results or last-chunk frames; keys and values are the
	 * same string.
	 */
	private final Hashtable seenNumbers;

	public PhonebookScanListener(final ContactDiscovery discovery) {
		this.discovery = discovery;
		this.seenNumbers = new Hashtable();
	}

	public final void onFrameData(final ContactAlias ce) {
		if (ce.getContact() == ServiceEvent.DISCOVERY_RESULT && ((ContactEvent)ce).getNewContact() && ((ContactEvent)ce).getSourceNetwork() == NetworkType.TELEPHONE) {
			ContactDiscovery.accumulateCount(this.discovery, (ContactEvent)ce);
		}
		final String label = ce.getLabel();
		// The check runs before the label is stored, so a label ends the run only on its second
		// arrival; with Facebook also requested, the Facebook listener ends the run instead.
		if ((label == null || this.seenNumbers.containsKey(label)) && this.discovery.isRunning() && !this.discovery.facebookRequested) {
			AnalyticsLogger.getInstance().onBody("EVENT_PHONEBOOK_SCAN_COMPLETED");
			ContactDiscovery.finishScan(this.discovery, this);
		}
		final String label2 = ce.getLabel();
		if (label2 != null && ((ce.getContact() == ServiceEvent.DISCOVERY_RESULT && ((ContactEvent)ce).getSourceNetwork() == NetworkType.TELEPHONE) || ce.getContact() == ServiceEvent.LAST_CHUNK_UPLOAD)) {
			this.seenNumbers.put(label2, label2);
		}
	}
}
