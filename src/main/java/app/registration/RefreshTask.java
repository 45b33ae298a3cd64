package app.registration;

final class RefreshTask implements Runnable {
	private final RegistrationForm owner;

	RefreshTask(RegistrationForm owner) {
		this.owner = owner;
	}

	public final void run() {
		RegistrationForm.refreshForm(this.owner);
	}
}
