/*
 * Phone-number text field for AddContactScreen. A plus key types a literal '+', and the parent's
 * submit command sits on the command bar while the field is being edited.
 */
package app.screens;

import app.registration.RegistrationTextField;
import ui.list.Form;
import ui.list.DialogButton;
import ui.list.FormItem;

final class PhoneNumberField extends RegistrationTextField {
    private final AddContactScreen parent;

    PhoneNumberField(final AddContactScreen parent) {
        this.parent = parent;
    }

    @Override
    public final void handleKey(final int keyCode) {
        // A plus key inserts '+' at the caret and moves the caret past it, and the base handler is
        // skipped. For example, text "123" with the caret at 1 becomes "1+23" with the caret at 2.
        if (FormItem.isPlusKey(keyCode)) {
            final StringBuffer sb = new StringBuffer(this.text);
            final int caret = this.getCaretPosition();
            sb.insert(caret, '+');
            this.setText(sb.toString());
            this.setCaretPosition(caret + 1);
            return;
        }
        super.handleKey(keyCode);
    }

    @Override
    protected final void clearInput() {
    }

    @Override
    protected final DialogButton installCommands(final DialogButton clear, final DialogButton edit) {
        super.installCommands(clear, edit);
        final Form commandBar;
        if ((commandBar = this.getCommandBar()) != null) {
            commandBar.addCommand(this.parent.submitCommand, commandBar.commandCount());
        }
        return null;
    }

    @Override
    public final void handleKeyRelease(final int keyCode) {
        // Plus-key releases are kept from the base class, matching the press handling above.
        if (!FormItem.isPlusKey(keyCode)) {
            super.handleKeyRelease(keyCode);
        }
    }

    @Override
    protected final void removeCommands(final DialogButton clear, final DialogButton edit, final DialogButton original) {
        // The submit command stays while input is active and is removed only once it is not.
        if (!this.isInputActive()) {
            final Form commandBar;
            if ((commandBar = this.getCommandBar()) != null) {
                commandBar.removeButton(this.parent.submitCommand);
            }
        }
        super.removeCommands(clear, edit, original);
    }
}
