package com.ralnerex.j2me.xms;

import java.util.TimerTask;

public final class TimeoutTask2 extends TimerTask
{
	private final TimerHolder holder;

	public TimeoutTask2(final TimerHolder holder)
	{
		this.holder = holder;
	}

	public final void run() {
		this.holder.listener.onSync();
	}
}
