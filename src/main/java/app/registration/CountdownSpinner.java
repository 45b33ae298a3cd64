/*
 * Shows a spinner whose title is the time left until a fixed deadline in epoch milliseconds,
 * updated on every dot tick the base class drives.
 */
package app.registration;

public final class CountdownSpinner extends TimeSpinner {
	private final long deadline;

	public CountdownSpinner(long deadline) {
		super("0:00");
		this.deadline = deadline;
		this.setLabelText(this.formatRemainingTime());
	}

	protected final void advanceDots() {
		super.advanceDots();
		this.setLabelText(this.formatRemainingTime());
	}

	// Time left until the deadline as m:ss
	private String formatRemainingTime() {
		long now = System.currentTimeMillis();
		long diff = this.deadline - now;
		if (diff > 0L) {
			// The time is truncated to whole seconds: 125400 ms left gives 125, so 2 minutes and 5
			// seconds, shown as 2:05.
			int timeout = (int)(diff / 1000L);
			int minutes = timeout / 60;
			int seconds = timeout - minutes * 60;
			StringBuffer result = new StringBuffer().append(minutes).append(":");
			if (seconds < 0) {
				seconds = 0;
			}

			String secStr = seconds < 10 ? '0' + Integer.toString(seconds) : Integer.toString(seconds);
			result.append(secStr);
			return result.toString();
		} else {
			return "0:00";
		}
	}
}
