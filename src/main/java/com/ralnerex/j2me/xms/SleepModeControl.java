/*
 * Puts the app into a sleep mode after idle time: a background thread marks it sleeping after 30
 * seconds without activity, and user activity wakes it. Entering sleep shows a glass pane over the
 * current form and disconnects a connected client, optionally announcing polling. Leaving sleep
 * after such a disconnect announces the stop and restarts sync. Everything is gated by the enabled
 * flag.
 */
package com.ralnerex.j2me.xms;

import com.ralnerex.j2me.util.messages.MidletMessagesClient;

import java.util.Vector;

import app.common.EpnsListener;
import app.account.ConnectionState;
import com.ralnerex.j2me.util.BrandServiceLocator;
import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.ConfigInfo;
import ui.list.Form;
import ui.list.UiThread;

public final class SleepModeControl implements EpnsListener
{
	private final Vector listeners;
	private final EpnsListener sleepRenderer;
	private final MidletMessagesClient messagesClient;
	public boolean enabled;
	boolean sleepMode;
	public Thread pollThread;
	/**
	 * Records that entering sleep disconnected the client, so waking must restart sync.
	 */
	private boolean polling;
	private long lastActivity;

	protected SleepModeControl()
	{
		this.listeners = new Vector();
		this.sleepRenderer = new PageRenderer();
		this.messagesClient = BrandServiceLocator.getInstance().getMessagesClient();
		UiThread.getInstance().register(this);
	}

	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isSleeping() {
		return this.enabled && this.sleepMode;
	}

	public final void updateRenderer(final Form painter) {
		// Reads the flag when the task runs, not the value at post time.
		if (this.sleepMode) {
			painter.setGlassPane(this.sleepRenderer);
		}
		else {
			painter.setGlassPane((EpnsListener)null);
		}
		painter.repaint();
	}

	final void setSleepMode(final boolean b) {
		boolean changed = false;
		// Only the flip is synchronized; notification work happens outside the lock and only on a
		// real change.
		synchronized (this) {
			if (this.sleepMode != b) {
				this.sleepMode = b;
				changed = true;
			}
		}
		if (changed) {
			for (int i = 0; i < this.listeners.size(); ++i) {
				this.listeners.elementAt(i);
			}
			UiThread.getInstance().post(new UpdateRendererTask(this));
			if (b) {
				final Client client = XmsControl.requireInstance().client;
				final ConnectionState dispatcher;
				if ((dispatcher = client.getDispatcher()) != ConnectionState.DISCONNECTED && dispatcher != ConnectionState.DISCONNECTING) {
					this.polling = true;
					client.disconnect();
					if (ConfigInfo.getBoolean("ralnerex.push.supported")) {
						// The start-polling message is sent only when push is configured and a
						// push registration id exists in the session.
						if (XmsControl.requireInstance().client.getSession().getProperty("PUSH_REGISTRATION_ID") != null) {
							this.messagesClient.onMessage("### start polling ###");
						}
					}
				}
				else {
					this.polling = false;
				}
			}
			else if (this.polling) {
				this.messagesClient.onMessage("### stop polling ###");
				XmsControl.requireInstance().startSync();
			}
		}
	}

	public final void wakeUp() {
		if (!this.enabled) {
			return;
		}
		this.setLastActivity(System.currentTimeMillis());
		// One poll thread at a time; it clears pollThread when it ends, so a later wake starts a
		// new one.
		if (this.pollThread == null) {
			(this.pollThread = new Thread(new SleepModeThread(this))).setPriority(Thread.MIN_PRIORITY);
			this.pollThread.start();
		}
		this.setSleepMode(false);
	}

	private synchronized void setLastActivity(final long lastActivity) {
		this.lastActivity = lastActivity;
	}

	final synchronized long getLastActivity() {
		return this.lastActivity;
	}

	public final void onRefresh() {
		if (!this.enabled) {
			return;
		}
		this.wakeUp();
	}

	public final void onPoll() {
		if (!this.enabled) {
			return;
		}
		this.setSleepMode(true);
	}

	public final boolean isReady() {
		if (!this.enabled) {
			return false;
		}
		// Returns the state from before waking, so a true result means this event interrupted
		// sleep; isBusy does the same.
		final boolean sleepMode = this.sleepMode;
		this.wakeUp();
		return sleepMode;
	}

	public final boolean isBusy() {
		if (!this.enabled) {
			return false;
		}
		final boolean sleepMode = this.sleepMode;
		this.wakeUp();
		return sleepMode;
	}
}
