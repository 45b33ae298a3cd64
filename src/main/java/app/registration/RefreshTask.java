/*
 * A Runnable that makes its text field reinstall its form commands; scheduleRefresh queues it on
 * the UI thread.
 */
package app.registration;

final class RefreshTask implements Runnable {
	private final RegistrationTextField owner;

	RefreshTask(RegistrationTextField owner) {
		this.owner = owner;
	}

	public final void run() {
		RegistrationTextField.refreshForm(this.owner);
	}
}
