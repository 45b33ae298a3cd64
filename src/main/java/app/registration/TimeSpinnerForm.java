/*
 * Shows a modeless dialog holding a screen-sized TimeSpinner with the given title, and tears it
 * down again. showTimer first dismisses any dialog it showed before, so at most one is held.
 * dismiss does nothing when none is showing.
 */
package app.registration;

import app.geom.Size;
import layout.BorderLayout;
import ui.list.Dialog;
import ui.list.UiThread;

public final class TimeSpinnerForm {
	private Dialog form;

	public void showTimer(String title) {
		this.dismiss();
		this.form = new Dialog();
		this.form.setAlignment("Center");
		this.form.setLayout(new BorderLayout());
		TimeSpinner spinner = new TimeSpinner(title);
		spinner.setName("RegistrationTimeSpinner");
		spinner.setSize(new Size(UiThread.getInstance().getScreenWidth(), UiThread.getInstance().getScreenHeight()));
		this.form.add("Center", spinner);
		this.form.showModeless();
	}

	public void dismiss() {
		if (this.form != null) {
			this.form.dismiss();
			this.form.dispose();
			this.form = null;
		}

	}
}
