/*
 * Registration step for returning users, who confirm or edit their stored first and last name and
 * then continue. The names come from the data store and the phone number from the session. An
 * edit-number link is added only when a number is stored, and pressing it restarts registration.
 * Continue checks both fields, saves the full name in the data store and advances the registration
 * controller.
 */
package app.screens;

import app.chatui.AlertDialog;
import app.event.Placement;
import app.registration.LabeledContainer;
import com.ralnerex.j2me.xms.RegistrationPersistence;
import com.ralnerex.j2me.xms.XmsControl;
import layout.BorderLayout;
import resources.Strings;
import ui.list.Button;
import ui.list.DialogButton;
import ui.list.Drawable;
import ui.list.Container;
import ui.list.FormItem;

public final class WelcomeBackScreen extends RegistrationScreen {
    private final FormItem firstNameField;
    private final FormItem lastNameField;
    private final Button continueButton;
    private String phoneNumber;

    public WelcomeBackScreen() {
        final Strings instance = Strings.getInstance();
        final Container panel = new Container(new BorderLayout(2));
        addTitle(panel, instance.get("welcomeBackTitle", "x"));
        addLinkItem(panel, instance.get("welcomeBackIntro", "x"), "RegistrationElement");
        this.firstNameField = createNameField();
        this.lastNameField = createNameField();
        final LabeledContainer firstNameContainer = new LabeledContainer(this.firstNameField, instance.get("firstName", "x"));
        final LabeledContainer lastNameContainer = new LabeledContainer(this.lastNameField, instance.get("lastName", "x"));
        final Container fieldsPanel = new Container(new BorderLayout(2));
        fieldsPanel.add(firstNameContainer);
        fieldsPanel.add(lastNameContainer);
        final RegistrationPersistence dataStore = XmsControl.requireInstance().getDataStore();
        this.firstNameField.setText(dataStore.getFirstName());
        this.lastNameField.setText(dataStore.getLastName());
        // The stored number decides whether the edit link exists, and getMyNumber returns it, null
        // when absent.
        this.phoneNumber = dataStore.session.getProperty("telephoneNumber");
        if (this.phoneNumber != null) {
            this.addEditNumberLink(fieldsPanel);
        }
        this.continueButton = this.addButton(fieldsPanel, instance.get("continue", "Continue"), 1);
        // The intro panel and the fields panel are added as two separate sections, in that order.
        this.addSection(panel);
        this.addSection(fieldsPanel);
    }

    @Override
    protected final String getMyNumber() {
        return this.phoneNumber;
    }

    @Override
    protected final String getHelpText() {
        return Strings.getInstance().get("welcomeBackHelpText", "x");
    }

    @Override
    public final void onCommand(final Placement placement) {
        final Drawable drawable;
        if ((drawable = placement.getDrawable()) == this.continueButton) {
            final String firstName = this.firstNameField.getText();
            final String lastName = this.lastNameField.getText();
            // A field that is null, empty or only whitespace fails the check.
            final boolean blank = firstName == null || lastName == null || firstName.trim().length() == 0 || lastName.trim().length() == 0;
            if (blank) {
                final String value = Strings.getInstance().get("displayNameErrorText", "x");
                final AlertDialog alertDialog;
                (alertDialog = new AlertDialog(null, value)).addButton(new DialogButton(Strings.getInstance().get("ok", "OK")));
                alertDialog.display();
                // Focus goes to the first name when its trimmed text is shorter than two
                // characters, otherwise to the last name. The return skips the last-name focus.
                if (this.firstNameField.getText().trim().length() < 2) {
                    this.firstNameField.focus();
                    return;
                }
                this.lastNameField.focus();
            } else {
                // The raw field text is stored without trimming, before the controller advances.
                XmsControl.requireInstance().getDataStore().setFullName(firstName, lastName);
                XmsControl.requireInstance().getRegistrationController().advance();
            }
        } else if (drawable == this.editNumberLink) {
            // The edit-number link resets the registration controller to its start.
            XmsControl.requireInstance().getRegistrationController().resetToStart();
        } else {
            super.onCommand(placement);
        }
    }
}
