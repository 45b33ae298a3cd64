/*
 * Registration screen where the user picks a country and enters a phone number. The combo box, the
 * dial code field and the listeners share this screen's package-visible fields. Choosing a country
 * writes its dial code into the field, and typing a dial code selects a matching country. The
 * model's move notifications post a task that binds the model and restores saved values. On
 * continue the input is checked, stored and confirmed in a dialog, and on yes the registration
 * controller advances.
 */
package app.screens;

import app.chatui.Screen;
import app.event.Placement;
import app.event.PositionListener;
import app.list.LoadingListModel;
import app.registration.LabeledContainer;
import app.registration.RegistrationComboBox;
import app.util.Logger;
import app.common.EpnsCommunicator;
import app.chatui.AlertDialog;
import layout.BorderLayout;
import ui.grid.LayoutConstraint;
import ui.grid.RowLayout;
import com.ralnerex.j2me.xms.RegistrationPersistence;
import com.ralnerex.j2me.xms.XmsControl;
import ui.list.Button;
import ui.list.Container;
import ui.list.DialogButton;
import ui.list.FormItem;
import ui.list.Label;
import ui.list.UiThread;

public final class CountrySelectionScreen extends RegistrationScreen implements PositionListener {
	final FormItem countryCodeField;
	final FormItem phoneNumberField;
	final RegistrationComboBox countryList;
	private final Button continueButton;
	final LoadingListModel countryData;
    /**
     * Set by the item listener on each selection change and saved on continue; it stays empty if
     * no change was reported.
     */
    String selectedCountryCode = "";

	public CountrySelectionScreen() {
		final Container container = new Container(new BorderLayout(2));
		addTitle(container, Screen.translate("countrySelectionTitle", "x"));
		addLinkItem(container, Screen.translate("countrySelectionIntro", "x"), "RegistrationElement");
		countryData = new LoadingListModel(); 
		// The listener is added before the fields below are assigned; onMove only posts a task
		// that reads them.
		countryData.addPositionListener(this);
        countryList = new RegistrationComboBox(countryData);
        Label plus = new Label("+");
        plus.setName("RegistrationElementPlus");
        // Dial code is limited to 4 digits and the local number to 11; both fields come from
        // createDigitsField, so they accept digits only.
        countryCodeField = createDigitsField(4);
        phoneNumberField = createDigitsField(11);
        countryCodeField.addPositionListener(new CountryFieldListener(this));

        countryList.setIndexListener(new CountryItemListener(this));
        LabeledContainer countryListContainer = new LabeledContainer(countryList, Screen.translate("country", "x"));
        LabeledContainer plusContainer = new LabeledContainer(plus);
        LabeledContainer countryCodeContainer = new LabeledContainer(countryCodeField);
        LabeledContainer phoneNumberContainer = new LabeledContainer(phoneNumberField, Screen.translate("countrySelectionTitle", "x"));
        RowLayout rowLayout = new RowLayout();
        // The plus label takes 7% of the row width and the dial code 30%; the number field is
        // added without a constraint.
        LayoutConstraint plusConstraint = RowLayout.create();
        plusConstraint.widthPercentage = 7;
        Container numberRow= new Container(rowLayout);
			numberRow.addItem(plusConstraint ,plusContainer);
			LayoutConstraint codeConstraint = RowLayout.create();
			codeConstraint.widthPercentage = 30;
			numberRow.addItem(codeConstraint ,countryCodeContainer);
			numberRow.addItem(phoneNumberContainer);
			final Container verify = new Container(new BorderLayout(2));
				verify.addItem(countryListContainer);
				verify.addItem(numberRow);

          continueButton = addButton(verify, Screen.translate("continue", "x"), 1);
          // Explicit focus links between the dial code field, the number field and the continue
          // button.
          countryCodeField.nextItem = phoneNumberField;
          phoneNumberField.previousItem = countryCodeField;
          continueButton.previousItem = phoneNumberField;
          
        addSection(container);
        addSection(verify);
        if (countryData.getSize() > 1) { // the countries loaded before this screen listened
            // onMove ignores its arguments, so this just queues the same auto-detect task the
            // model listener would.
            onMove(0, 2);
        }
	}
	
	protected String getHelpText() {
		return Screen.translate("phoneRegistrationHelpText", "x");
	}

	public void onCommand(final Placement placement) {
		if (placement.getDrawable() == continueButton) {
			final String countryCode = countryCodeField.getText();
			final String phoneNumber = phoneNumberField.getText();
			
			// Rejects a null or blank dial code and a number shorter than 4 characters after
			// trimming; for example " 123 " trims to length 3 and fails. Focus returns to the
			// number field after the error dialog.
			if (countryCode == null || phoneNumber == null || countryCode.trim().length() <= 0 || phoneNumber.trim().length() < 4) {
				final String msg = Screen.translate("phoneRegisterErrorText", "x");
				AlertDialog dialog = new AlertDialog(null,msg);
				DialogButton okButton = new DialogButton(Screen.translate("ok", "x"));
				dialog.addButton(okButton);
				dialog.show();
				phoneNumberField.requestFocus();
			} else {
				final RegistrationPersistence persistence = XmsControl.requireInstance().getDataStore();
				Logger.logDebug("PhoneRegistraScreen", "Countrycode: " +selectedCountryCode);
				// Values are written to the data store before the confirmation dialog, so choosing
				// back still leaves them stored.
				persistence.setPhone(countryCode, phoneNumber);
				persistence.setCountryCode(selectedCountryCode);
				final String number = "+"+ countryCode + phoneNumber;
				final String title = Screen.translate("countrySelectionTitle", "x");
				// The first "%@" in the template becomes the full number plus two line breaks; for
				// example dial code "49" and number "1701234" give "+491701234".
				final String msg = EpnsCommunicator.replaceFirst(Screen.translate("numberConfirmationPopupText", "x"),"%@",number+"\n\n");
				AlertDialog dialog = new AlertDialog(title,msg);
				DialogButton yesButton = new DialogButton(Screen.translate("yes", "x"));
				dialog.addButton(yesButton);
				DialogButton noButton = new DialogButton(Screen.translate("back", "x"));
				dialog.addButton(noButton);
				// show returns the button that was pressed; any result other than yes leaves this
				// screen in place.
				final Object result = dialog.show();
				if (result == yesButton) {
					XmsControl.requireInstance().getRegistrationController().advance();
				} 
			}
		} else {
			super.onCommand(placement);
		}
	}

	public void onMove(final int xMm, final int yMm) {
		// Each call queues a fresh auto-detect task on the UI thread.
		UiThread.getInstance().post(new CountryAutoDetectTask(this));
	}
}
