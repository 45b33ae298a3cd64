/*
 * Background loop owned by SleepModeControl that checks once per second and enters sleep mode once
 * 30000 ms pass since the last activity.
 */
package com.ralnerex.j2me.xms;

import app.util.Logger;

final class SleepModeThread implements Runnable
{
	private final SleepModeControl owner;

	SleepModeThread(final SleepModeControl owner)
	{
		this.owner = owner;
	}

	public final void run() {
		try {
			while (this.owner.pollThread != null) {
				Thread.sleep(1000L);
				if (!this.owner.sleepMode && System.currentTimeMillis() - this.owner.getLastActivity() >= 30000L) {
					this.owner.setSleepMode(true);
				}
			}
		}
		catch (InterruptedException ex3) {}
		catch (Exception ex2) {
			Logger.logException("SleepModeControl", "error in sleepModeThread", ex2);
		}
		finally {
			// Clearing the field lets wakeUp start a fresh thread.
			this.owner.pollThread = null;
		}
	}
}
