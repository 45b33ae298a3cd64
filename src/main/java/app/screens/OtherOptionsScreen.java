/*
 * Registration screen offering other options while waiting for a verification code: resend the
 * SMS, contact support in the browser, and optionally type the code by hand. Clicks on its own
 * buttons are handled here and marked consumed. Every other command, including the edit-number
 * link, goes to RegistrationScreen.onCommand.
 */
package app.screens;

import layout.BorderLayout;
import resources.Strings;
import app.registration.LabeledContainer;
import com.ralnerex.j2me.xms.RegistrationController;
import com.ralnerex.j2me.xms.RetryVerificationTask;
import com.ralnerex.j2me.xms.XmsControl;
import app.event.Placement;
import ui.list.Button;
import ui.list.Container;
import ui.list.Drawable;
import ui.list.FormItem;
import ui.list.Label;

public final class OtherOptionsScreen extends RegistrationScreen {
	private Button resendSmsButton;
	private Button contactSupportLink;
	private Button continueButton;
	private FormItem codeField;

	public OtherOptionsScreen(final boolean codeFieldEnabled) {
		final Strings strings = Strings.getInstance();
		final Container container = new Container(new BorderLayout(2));
		addTitle(container, strings.get("otherOptionsTitle", "x"));
		addLinkItem(container, strings.get("otherOptionsIntro", "x"), "RegistrationElement");
        resendSmsButton = addButton(container, strings.get("resendSMS", "x"), 2);
        contactSupportLink = addButton(container, strings.get("contactSupport", "x"), 2);
        addSection(container);
        
		final Container verify = new Container(new BorderLayout(2));
        // Without the code field, codeField and continueButton stay null, and a null
        // continueButton never equals the non-null item checked in onCommand.
        if (codeFieldEnabled) {
            codeField = createDigitsField (8);
            verify.addItem(new LabeledContainer(
                    codeField, 
                    strings.get ("codeField", "x")));
            continueButton = addButton(verify, strings.get("continue", "x"), 1);
        }
        Label myNumber = new Label(strings.get("myNumber", "x") + " " + getMyNumber ());
        myNumber.setName("RegistrationElement");
        // Adds the label with the current number and the edit-number link to the verification
        // section.
        addEditNumberLink(verify);
        addSection(verify);
	}
	
	protected String getHelpText() {
		return Strings.getInstance ().get("moreOptionsRegHelpText", "x");
	}
	
	public void onCommand(final Placement placement) {
		final Drawable item = placement.getDrawable();
		boolean consumed = false;
		if (item != null) {
			if (item == resendSmsButton) {
				final RegistrationController controller = XmsControl.requireInstance().getRegistrationController();
				// Reports level 2 to the controller's listener before dispatching a task that
				// retries verification.
				controller.listener.onLevel(2);
				controller.dispatch(new RetryVerificationTask(controller));
			} else if (item == continueButton) {
			    String code = codeField.getText();
			    // Codes must be 3 to 10 ASCII digits after trimming, for example "123456"; the
			    // untrimmed text is what gets stored.
			    if (isValidNumber(code)) {
			        XmsControl.requireInstance().getDataStore().setVerificationCode (code);
			        XmsControl.requireInstance().getRegistrationController().advance ();
			    } else {
			        if(codeField != null)
			            codeField.requestFocus();
			        // The shared error dialog from the verification screen is shown after focus
			        // moves back to the field.
			        VerificationCodeScreen.showVerificationError();
			    }
			} else if (item == contactSupportLink) {
			    XmsControl.requireInstance().midlet.launchBrowser("http://helpdesk.example/categories/20024497-nokia-s40");
			}
			// Checked separately so consumed is set for all three buttons, whichever branch above
			// ran.
			if (item == resendSmsButton || item == continueButton || item == contactSupportLink) {
				consumed = true;
			}
		}
		if (!consumed) {
			super.onCommand(placement);
		}
	}
}
