/*
 * Timer task that calls onSync on the listener held by its TimerHolder each time it fires.
 */
package com.ralnerex.j2me.xms;

import java.util.TimerTask;

public final class ListenerTimeoutTask extends TimerTask
{
	private final TimerHolder holder;

	public ListenerTimeoutTask(final TimerHolder holder)
	{
		this.holder = holder;
	}

	public final void run() {
		this.holder.listener.onSync();
	}
}
