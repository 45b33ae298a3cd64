package app.registration;

import resources.Strings;
import ui.list.Form;
import ui.list.ButtonListEditor;
import ui.list.DialogButton;
import ui.list.Drawable;
import ui.list.TextEditor;
import ui.list.UiThread;

public class RegistrationForm extends ButtonListEditor {
	private boolean insertAtEnd = true;
	private boolean keepCurrent = true;

	protected final void scheduleRefresh() {
		UiThread.getInstance().invokeLater(new RefreshTask(this));
	}

	public final void markForRefresh() {
		this.insertAtEnd = true;
		this.keepCurrent = false;
	}

	public DialogButton updateEntries(DialogButton before, DialogButton current) {
		Form buttons = this.getButtons();
		if (buttons != null) {
			DialogButton selectedDlgBtn = buttons.getSelected();
			String editLabel = Strings.getInstance().getString("edit", "x");

			for (int i = 0; i < buttons.size(); ++i) {
				DialogButton btn = buttons.get(i);
				if (editLabel.equals(btn.command)) {
					buttons.remove(btn);
					break;
				}
			}

			if (this.keepCurrent) {
				buttons.insertAt(current, buttons.size());
			}

			if (this.insertAtEnd) {
				buttons.insertAt(before, buttons.size());
			}

			return selectedDlgBtn;
		} else {
			return null;
		}
	}

	public void updateItem(DialogButton previousButton, DialogButton w1, DialogButton w2) {
		if (!this.isLocked()) {
			super.updateItem(previousButton, w1, w2);
		}

	}

	public void handleKey(int keyCode) {
		boolean handled = false;
		switch (UiThread.getInstance().getKeyType(keyCode)) {
			case 2:
				if (this.getCursor() == 0) {
					Drawable previousPhone = this.getButtons().getNeighbor(false);
					if (previousPhone != null) {
						previousPhone.requestFocus();
						handled = true;
					}
				}

				this.refresh();
				break;
			case 5:
				if (this.getCursor() == ((TextEditor)this).text.length()) {
					Drawable nextPhone = this.getButtons().getNeighbor(true);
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
		f.toggleExpanded();
	}
}
