/*
 * A form field that manages edit and clear commands on its owning form and moves focus to
 * neighbouring fields at the text ends. scheduleRefresh queues a RefreshTask, which calls
 * reinstallCommands on the UI thread. markForRefresh sets the flags so that only clear is added on
 * the next install. Commands are left in place while the field is locked.
 */
package app.registration;

import resources.Strings;
import ui.list.Form;
import ui.list.FormItem;
import ui.list.DialogButton;
import ui.list.Drawable;
import ui.list.UiThread;

public class RegistrationTextField extends FormItem {
	private boolean addClearCommand = true;
	private boolean addEditCommand = true;

	protected final void scheduleRefresh() {
		UiThread.getInstance().invokeLater(new RefreshTask(this));
	}

	public final void markForRefresh() {
		this.addClearCommand = true;
		this.addEditCommand = false;
	}

	protected DialogButton installCommands(DialogButton clear, DialogButton edit) {
		Form form = this.getForm();
		if (form != null) {
			DialogButton selectedDlgBtn = form.getSelected();
			String editLabel = Strings.getInstance().getString("edit", "x");

			// Removes only the first command whose label equals the localized edit text, so
			// repeated installs do not stack edit buttons.
			for (int i = 0; i < form.size(); ++i) {
				DialogButton btn = form.get(i);
				if (editLabel.equals(btn.label)) {
					form.remove(btn);
					break;
				}
			}

			// Both commands are appended at the end of the form's list, edit before clear.
			if (this.addEditCommand) {
				form.addCommand(edit, form.size());
			}

			if (this.addClearCommand) {
				form.addCommand(clear, form.size());
			}

			// Returns the command that was selected before anything was removed or added.
			return selectedDlgBtn;
		} else {
			return null;
		}
	}

	protected void removeCommands(DialogButton clear, DialogButton edit, DialogButton original) {
		if (!this.isLocked()) {
			super.removeCommands(clear, edit, original);
		}

	}

	public void handleKey(int keyCode) {
		boolean handled = false;
		switch (UiThread.getInstance().getKeyType(keyCode)) {
			case 2:
				// With the caret at 0, key type 2 moves focus to the previous neighbour and skips
				// the base handler; otherwise the key falls through to it.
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
				// Key type 5 does the same toward the next neighbour when the caret is past the
				// last character.
				if (this.getCaret() == this.text.length()) {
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

	static void refreshForm(RegistrationTextField field) {
		field.reinstallCommands();
	}
}
