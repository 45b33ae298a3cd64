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
        this.firstNameField = createPhoneField();
        this.lastNameField = createPhoneField();
        final LabeledContainer labeledContainer = new LabeledContainer(this.firstNameField, instance.get("firstName", "x"));
        final LabeledContainer labeledContainer2 = new LabeledContainer(this.lastNameField, instance.get("lastName", "x"));
        final Container panel2 = new Container(new BorderLayout(2));
        panel2.add(labeledContainer);
        panel2.add(labeledContainer2);
        final RegistrationPersistence dataStore = XmsControl.requireInstance().getDataStore();
        this.firstNameField.setText(dataStore.getFirstName());
        this.lastNameField.setText(dataStore.getLastName());
        this.phoneNumber = dataStore.session.getProperty("telephoneNumber");
        if (this.phoneNumber != null) {
            this.addEditNumberLink(panel2);
        }
        this.continueButton = this.addButton(panel2, instance.get("continue", "Continue"), 1);
        this.addSection(panel);
        this.addSection(panel2);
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
            final String text = this.firstNameField.getText();
            final String text2 = this.lastNameField.getText();
            final boolean b = text == null || text2 == null || text.trim().length() == 0 || text2.trim().length() == 0;
            if (b) {
                final String value = Strings.getInstance().get("displayNameErrorText", "x");
                final AlertDialog alertDialog;
                (alertDialog = new AlertDialog(null, value)).addButton(new DialogButton(Strings.getInstance().get("ok", "OK")));
                alertDialog.display();
                if (this.firstNameField.getText().trim().length() < 2) {
                    this.firstNameField.focus();
                    return;
                }
                this.lastNameField.focus();
            } else {
                XmsControl.requireInstance().getDataStore().setFullName(text, text2);
                XmsControl.requireInstance().getRegistrationController().advance();
            }
        } else if (drawable == this.editNumberLink) {
            XmsControl.requireInstance().getRegistrationController().resetToStart();
        } else {
            super.onCommand(placement);
        }
    }
}
