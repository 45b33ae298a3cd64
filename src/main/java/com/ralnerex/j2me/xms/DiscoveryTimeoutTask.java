/*
 * Timer task that ends a still-running contact discovery with onTimeout; if a result or error
 * already cleared the running flag, it does nothing.
 */
package com.ralnerex.j2me.xms;

import java.util.TimerTask;

final class DiscoveryTimeoutTask extends TimerTask
{
	private final ContactDiscovery discovery;

	DiscoveryTimeoutTask(final ContactDiscovery discovery)
	{
		this.discovery = discovery;
	}

	public final void run() {
		if (this.discovery.isRunning()) {
			this.discovery.setRunning(false);
			this.discovery.listener.onTimeout();
		}
	}
}
