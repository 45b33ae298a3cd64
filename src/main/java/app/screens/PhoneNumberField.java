package app.screens;

import app.registration.RegistrationForm;
import ui.list.Form;
import ui.list.DialogButton;
import ui.list.FormItem;

final class PhoneNumberField extends RegistrationForm {
    private final AddContactScreen parent;

    PhoneNumberField(final AddContactScreen parent) {
        this.parent = parent;
    }

    @Override
    public final void handleKey(final int n) {
        if (FormItem.isPlusKey(n)) {
            final StringBuffer sb = new StringBuffer(this.text);
            final int n2 = this.getCaretPosition();
            sb.insert(n2, '+');
            this.setText(sb.toString());
            this.setCaretPosition(n2 + 1);
            return;
        }
        super.handleKey(n);
    }

    @Override
    protected final void clearInput() {
    }

    @Override
    protected final DialogButton installCommands(final DialogButton dialogButton, final DialogButton dialogButton2) {
        super.installCommands(dialogButton, dialogButton2);
        final Form commandBar;
        if ((commandBar = this.getCommandBar()) != null) {
            commandBar.addCommand(this.parent.submitCommand, commandBar.commandCount());
        }
        return null;
    }

    @Override
    public final void handleKeyRelease(final int n) {
        if (!FormItem.isPlusKey(n)) {
            super.handleKeyRelease(n);
        }
    }

    @Override
    protected final void removeCommands(final DialogButton dialogButton, final DialogButton dialogButton2, final DialogButton dialogButton3) {
        if (!this.isInputActive()) {
            final Form commandBar;
            if ((commandBar = this.getCommandBar()) != null) {
                commandBar.removeButton(this.parent.submitCommand);
            }
        }
        super.removeCommands(dialogButton, dialogButton2, dialogButton3);
    }
}
