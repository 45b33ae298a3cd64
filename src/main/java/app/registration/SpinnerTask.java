/*
 * A timer task that advances its spinner's dot animation on each tick, running on the Timer's own
 * thread.
 */
package app.registration;

import java.util.TimerTask;

final class SpinnerTask extends TimerTask {
	private final TimeSpinner owner;

	SpinnerTask(TimeSpinner owner) {
		this.owner = owner;
	}

	public final void run() {
		this.owner.advanceDots();
	}
}
