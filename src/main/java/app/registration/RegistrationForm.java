package app.registration;

import resources.Strings;
import ui.list.Form;
import ui.list.FormItem;
import ui.list.DialogButton;
import ui.list.Drawable;
import ui.list.UiThread;

public class RegistrationForm extends FormItem {
	private boolean insertAtEnd = true;
	private boolean keepCurrent = true;

	protected final void scheduleRefresh() {
		UiThread.getInstance().invokeLater(new RefreshTask(this));
	}

	public final void markForRefresh() {
		this.insertAtEnd = true;
		this.keepCurrent = false;
	}

	protected DialogButton installCommands(DialogButton before, DialogButton current) {
		Form buttons = this.getForm();
		if (buttons != null) {
			DialogButton selectedDlgBtn = buttons.getSelected();
			String editLabel = Strings.getInstance().getString("edit", "x");

			for (int i = 0; i < buttons.size(); ++i) {
				DialogButton btn = buttons.get(i);
				if (editLabel.equals(btn.label)) {
					buttons.remove(btn);
					break;
				}
			}

			if (this.keepCurrent) {
				buttons.addCommand(current, buttons.size());
			}

			if (this.insertAtEnd) {
				buttons.addCommand(before, buttons.size());
			}

			return selectedDlgBtn;
		} else {
			return null;
		}
	}

	protected void removeCommands(DialogButton previousButton, DialogButton w1, DialogButton w2) {
		if (!this.isLocked()) {
			super.removeCommands(previousButton, w1, w2);
		}

	}

	public void handleKey(int keyCode) {
		boolean handled = false;
		switch (UiThread.getInstance().getKeyType(keyCode)) {
			case 2:
				if (this.getCaret() == 0) {
					Drawable previousPhone = this.getForm().getNeighbor(false);
					if (previousPhone != null) {
						previousPhone.requestFocus();
						handled = true;
					}
				}

				this.refresh();
				break;
			case 5:
				if (this.getCaret() == ((FormItem)this).text.length()) {
					Drawable nextPhone = this.getForm().getNeighbor(true);
					if (nextPhone != null) {
						nextPhone.requestFocus();
						handled = true;
					}
				}

				this.refresh();
		}

		if (!handled) {
			super.handleKey(keyCode);
		}

	}

	static void refreshForm(RegistrationForm f) {
		f.reinstallCommands();
	}
}
