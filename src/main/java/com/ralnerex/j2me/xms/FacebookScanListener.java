/*
 * Listens for the Facebook discovery result and ends the run on the first one.
 */
package com.ralnerex.j2me.xms;

import app.common.EpnsListener;
import event.ContactAlias;
import app.message.ContactEvent;
import app.message.NetworkType;
import app.message.ServiceEvent;
import logging.AnalyticsLogger;

final class FacebookScanListener implements EpnsListener
{
	private final ContactDiscovery discovery;

	FacebookScanListener(final ContactDiscovery discovery)
	{
		this.discovery = discovery;
	}

	public final void onFrameData(final ContactAlias ce) {
		if (ce.getContact() == ServiceEvent.DISCOVERY_RESULT) {
			final ContactEvent contactEvent = (ContactEvent)ce;
			if (contactEvent.getSourceNetwork() == NetworkType.FACEBOOK) {
				// The count is added even when the run has already ended; only the finish and the
				// completion event depend on the running flag.
				ContactDiscovery.accumulateCount(this.discovery, contactEvent);
				if (this.discovery.isRunning()) {
					ContactDiscovery.finishScan(this.discovery, this);
					AnalyticsLogger.getInstance().onBody("EVENT_FACEBOOK_SCAN_COMPLETED");
				}
			}
		}
	}
}
