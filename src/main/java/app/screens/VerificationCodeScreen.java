/*
 * Registration screen shown while waiting for a verification code. It has a countdown spinner
 * built from the stored timer and, when enabled, a field for typing the code. A valid code is
 * saved and the registration controller advances, while an invalid one refocuses the field and
 * shows the error dialog, which the other-options screen also reuses. All other commands go to
 * RegistrationScreen.
 */
package app.screens;

import app.chatui.AlertDialog;
import app.event.Placement;
import app.registration.CountdownSpinner;
import app.registration.LabeledContainer;
import layout.BorderLayout;
import resources.Strings;
import com.ralnerex.j2me.xms.RegistrationController;
import com.ralnerex.j2me.xms.RegistrationPersistence;
import com.ralnerex.j2me.xms.XmsControl;
import ui.list.Button;
import ui.list.Container;
import ui.list.DialogButton;
import ui.list.Drawable;
import ui.list.FormItem;

public final class VerificationCodeScreen extends RegistrationScreen {
	private Button continueButton;
	private FormItem codeField;
	
	public VerificationCodeScreen(final boolean codeFieldEnabled) {
		final Container container = new Container(new BorderLayout(2));
		final Strings strings = Strings.getInstance();
		addTitle(container, strings.get("verificationTitle", "x"));
		addLinkItem(container, strings.get("verificationIntroMore","It might take some time. More options available in:"), "RegistrationElement");
		
        RegistrationPersistence dataStore = XmsControl.requireInstance().getDataStore();
        // The spinner is built from the data store's timer when the screen is created.
        final CountdownSpinner spinner = new CountdownSpinner(dataStore.getTimer());
        spinner.setName("RegistrationTimeSpinner");
        container.addItem(spinner); 
		
        final Container verify = new Container(new BorderLayout(2));
        // Without the code field, continueButton stays null, so the item check in onCommand never
        // matches and every click goes to the base class.
        if (codeFieldEnabled) {
            codeField = createDigitsField (8);
            verify.addItem (new LabeledContainer(
                    codeField, 
                    strings.get ("codeField", "x")));
            continueButton = addButton(verify, strings.get("continue", "Continue"), 1);
        }
        addEditNumberLink(verify);
        addSection(container);
        addSection(verify);
	}

	@Override
	protected String getHelpText() {
	    return Strings.getInstance ().get("verificationHelpText", "x");
	}
	
	public void onCommand(final Placement placement) {
        final Drawable item = placement.getDrawable();
        if (item != null && item == continueButton) {
            final String code = codeField.getText();
            // Same 3 to 10 digit rule as isValidNumber: "123456" is saved and the controller
            // advances, while "12" refocuses the field and shows the error.
            if (isValidNumber (code)) {
                final RegistrationPersistence dataStore = XmsControl.requireInstance ().getDataStore ();
                final RegistrationController controller = XmsControl.requireInstance().getRegistrationController();
                // The code is saved to the data store before the controller is told to advance.
                dataStore.setVerificationCode (code);
                controller.advance();
            } else {
                if (codeField != null) {
                    codeField.requestFocus();
                }
                showVerificationError();
            }
            
        } else {
            super.onCommand(placement);
        }
	}

    /**
     * Public and static so other registration screens can show the same alert, which has no title
     * and a single OK button.
     */
    public static void showVerificationError() {
        final String msg = Strings.getInstance().get("verificationErrorText", "x");
        AlertDialog dialog = new AlertDialog(null,msg);
        DialogButton okButton = new DialogButton(Strings.getInstance().get("ok", "OK"));
        dialog.addButton(okButton);
        dialog.show();
    }
}
