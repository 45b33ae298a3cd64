/*
 * Welcome-back registration screen that shows the stored phone number. A button logs an analytics
 * event and starts verification, and a "not me" link asks the controller to send an SMS. The
 * edit-number link comes from RegistrationScreen. Any other item, or a placement with no item,
 * goes to the base class.
 */
package app.screens;

import app.event.Placement;
import logging.AnalyticsLogger;
import com.ralnerex.j2me.xms.RegistrationController;
import com.ralnerex.j2me.xms.XmsControl;
import layout.BorderLayout;
import resources.Strings;
import ui.list.Button;
import ui.list.Container;
import ui.list.Drawable;
import ui.list.Label;

public final class ReconnectScreen extends RegistrationScreen {
	private final Button notMeLink;
	private final Button facebookButton;

	public ReconnectScreen() {
		final Strings strings = Strings.getInstance();
		final Container container = new Container(new BorderLayout(2));
		final Container notMe = new Container(new BorderLayout(2));
		Label myNumber = new Label();
		myNumber.setName("PhoneNumberLine");
		final String thisNumber = getMyNumber();
		// Without a stored number the label is left empty.
		if (thisNumber != null) {
			myNumber.setText(thisNumber);
		}
		addTitle(container, strings.get("welcomeBackTitle", "x"));
        container.addItem(myNumber);
		addLinkItem(container, strings.get("reconnectIntro", "x"), "RegistrationElement");
		facebookButton = addButton(container, strings.get("reconnectFacebook", "x"), 0);
		// Padding 1 on all sides replaces the 4 that addButton set.
		setPadding(facebookButton, 1);
		facebookButton.setImage(strings.getImage("facebookButtonImage"));
		facebookButton.setGap(10);
		// The "my number" label and edit-number link go into the second section, ahead of the "not
		// me" link.
		addEditNumberLink(notMe);
		notMeLink = new Button(strings.get("thatNotMe", "x"));
		notMeLink.setName("RegistrationLinkBlue");
		// Registered here directly because this link is not created through addButton.
		notMeLink.setListener(this);
		notMe.addItem(notMeLink);
		addSection(container);
        addSection(notMe);
	}

	public void onCommand(final Placement placement) {
		final Drawable item = placement.getDrawable();
		if (item != null) {
	        final RegistrationController controller = XmsControl.requireInstance().getRegistrationController();
			// The analytics event is logged before verification starts with argument true.
			if (item.equals(facebookButton)) {
			    AnalyticsLogger.getInstance().onBody("EVENT_REINSTALL_VIA_PB");
			    controller.startVerification(true);
			} else if (item.equals(notMeLink)) {
			    // Unlike the edit-number link, which only returns to number entry, this asks the
			    // controller to send an SMS with argument true.
			    controller.sendSms(true);
			} else {
				super.onCommand(placement);
			}			
		} else {
			super.onCommand(placement);
		}
	}
}
