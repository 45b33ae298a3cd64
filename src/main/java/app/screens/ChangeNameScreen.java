/*
 * Lets a signed-in user edit their first and last name. The form is prefilled from the client
 * session. The done button checks the fields on the UI thread, then a ChangeNameThread does the
 * sync while a wait dialog is shown. That thread reports back only through dismissDialog and
 * showError, which post tasks to the UI thread. ShowErrorTask reads both name fields, which is why
 * they are package-visible.
 */
package app.screens;

import app.chatui.AlertDialog;
import app.chatui.Screen;
import app.common.EpnsCommunicator;
import app.event.Placement;
import app.registration.ColoredButton;
import app.registration.LabeledContainer;
import app.registration.RegistrationTextField;
import com.ralnerex.j2me.xms.XmsControl;
import com.ralnerex.sdk.ClientSession;
import layout.BorderLayout;
import ping.PingClient;
import resources.Strings;
import ui.list.Button;
import ui.list.Container;
import ui.list.FormItem;
import ui.list.UiThread;

public final class ChangeNameScreen extends Screen {
    final FormItem firstNameField;
    final FormItem lastNameField;
    private final Button doneButton;

    public ChangeNameScreen() {
        // Reads both stored names from the current session. Either may be null, and the private
        // constructor then skips setText for that field.
        this(XmsControl.requireInstance().client.getSession().getProperty("firstName"), XmsControl.requireInstance().client.getSession().getProperty("lastName"));
    }

    private ChangeNameScreen(final String firstName, final String lastName) {
        final Strings instance = Strings.getInstance();
        this.setBackLabel(instance.get("cancel", "x"));
        this.setTitle(instance.get("yourName", "x"));
        final Container panel;
        (panel = new Container()).setLayout(new BorderLayout(2));
        this.firstNameField = this.createNameField();
        this.lastNameField = this.createNameField();
        final LabeledContainer firstNameContainer = new LabeledContainer(this.firstNameField, instance.get("firstName", "x"));
        final LabeledContainer lastNameContainer = new LabeledContainer(this.lastNameField, instance.get("lastName", "x"));
        panel.add(firstNameContainer);
        panel.add(lastNameContainer);
        if (firstName != null) {
            this.firstNameField.setText(firstName);
        }
        if (lastName != null) {
            this.lastNameField.setText(lastName);
        }
        this.doneButton = this.addButton(panel, instance.get("done", "Done"), 2);
        this.add(panel);
    }

    private FormItem createNameField() {
        final RegistrationTextField field;
        (field = new RegistrationTextField()).setMaxLength(40);
        field.setName("LabeledTextField");
        field.setListener(this);
        return field;
    }

    @Override
    protected final Button addButton(final Container panel, final String label, final int type) {
        final ColoredButton coloredButton;
        (coloredButton = new ColoredButton(label, null, type)).getStyle().setPadding(0, 10, false);
        coloredButton.getSelectedStyle().setPadding(0, 10, false);
        coloredButton.getPressedStyle().setPadding(0, 10, false);
        coloredButton.setListener(this);
        panel.add(coloredButton);
        return coloredButton;
    }

    @Override
    public final void onCommand(final Placement placement) {
        if (placement.getDrawable() == this.doneButton) {
            final String firstNameText = this.firstNameField.getText();
            final String lastNameText = this.lastNameField.getText();
            // A name that is null, empty or only whitespace counts as blank. For example, "  "
            // trims to length 0, so the error branch runs.
            final boolean blank = firstNameText == null || lastNameText == null || firstNameText.trim().length() == 0 || lastNameText.trim().length() == 0;
            if (!blank) {
                final AlertDialog alertDialog = new AlertDialog(Strings.getInstance().get("pleaseWait", "x"));
                final PingClient client = XmsControl.requireInstance().client;
                final ClientSession session = client.getSession();
                final String firstName = firstNameText.trim();
                final String lastName = lastNameText.trim();
                final String storedFirstName = session.getProperty("firstName");
                final String storedLastName = session.getProperty("lastName");
                // Only sync when both names are present and at least one of them changed
                final boolean changed = !EpnsCommunicator.isBlank(firstName) && !EpnsCommunicator.isBlank(lastName) && (!firstName.equals(storedFirstName) || !lastName.equals(storedLastName));
                // The thread gets the trimmed names and the session, so it can write them back
                // without reading the form again.
                new ChangeNameThread(this, changed, client, firstName, lastName, session, alertDialog).start();
                alertDialog.show();
            }
            else {
                // A null title is passed here. ShowErrorTask then moves focus back to the field
                // that needs fixing.
                this.showError(null, Strings.getInstance().get("displayNameErrorText", "x"));
            }
        }
        else {
            // Anything other than the done button is left to the base screen.
            super.onCommand(placement);
        }
    }

    /**
     * Static, so the worker thread can close the wait dialog. The dismissal itself runs later on
     * the UI thread through DismissProgressTask.
     */
    static void dismissDialog(final AlertDialog alertDialog) {
        UiThread.getInstance().post(new DismissProgressTask(alertDialog));
    }

    @Override
    public final boolean allowsBack() {
        return true;
    }

    /**
     * Can be called from any thread, because the dialog is only built and shown when the UI thread
     * runs ShowErrorTask.
     */
    final void showError(final String title, final String message) {
        UiThread.getInstance().post(new ShowErrorTask(this, title, message));
    }
}
