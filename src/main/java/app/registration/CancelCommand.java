/*
 * A popup dialog button labelled with the localized "cancel" string.
 */
package app.registration;

import app.event.Placement;
import resources.Strings;
import ui.list.DialogButton;

final class CancelCommand extends DialogButton {
	private final RegistrationComboBox owner;

	public CancelCommand(RegistrationComboBox toCancel) {
		super(Strings.getInstance().getString("cancel", "x"));
		this.owner = toCancel;
	}

	/**
	 * Puts the owning combo box back on the index it recorded when its popup was laid out.
	 */
	public void actionPerformed(Placement placement) {
		RegistrationComboBox.restoreSelection(this.owner);
	}
}
