/*
 * Timer task that refreshes the title bar's clock, battery and network status.
 */
package app.chatui;

import java.util.TimerTask;

final class ClockTask extends TimerTask {
	private final TitleBar titleBar;

	ClockTask(TitleBar t) {
		this.titleBar = t;
	}

	public final void run() {
		TitleBar.refreshStatus(this.titleBar);
	}
}
