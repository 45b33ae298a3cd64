/*
 * Holds a listener together with the timer and task that call it; cancelAll stops both and nulls
 * them, so a second call does nothing and new ones can be assigned.
 */
package com.ralnerex.j2me.xms;

import java.util.Timer;
import java.util.TimerTask;

import app.common.EpnsListener;

public final class TimerHolder
{
	final EpnsListener listener;
	public Timer timer;
	public TimerTask task;

	public TimerHolder(final EpnsListener listener)
	{
		this.listener = listener;
	}

	public final void cancelAll() {
		if (this.task != null) {
			this.task.cancel();
			this.task = null;
		}
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}
}
