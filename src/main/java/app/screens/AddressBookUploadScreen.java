/*
 * Builds a fixed progress screen. An icon label and a time spinner, captioned with the localized
 * scanning-contacts text, sit in an inner container. That container goes in the centre region of
 * an outer named container.
 */
package app.screens;

import app.chatui.Screen;
import app.registration.TimeSpinner;
import java.io.IOException;
import layout.BorderLayout;
import resources.Strings;
import ui.list.Image2;
import ui.list.Label;
import ui.list.Container;

public final class AddressBookUploadScreen extends Screen {
    public AddressBookUploadScreen() {
        final BorderLayout linearLayout;
        (linearLayout = new BorderLayout()).centerBehavior = 2;
        final Container panel;
        (panel = new Container(linearLayout)).setName("AddressBookUpload");
        final Container spinnerPanel = new Container(new BorderLayout(2));
        final Image2 loadIcon = loadIcon();
        final Label imageItem;
        (imageItem = new Label(loadIcon)).setName("RegistrationElement");
        spinnerPanel.add(imageItem);
        final TimeSpinner timeSpinner;
        (timeSpinner = new TimeSpinner(Strings.getInstance().get("scanningContacts", "x"))).setName("RegistrationTimeSpinner");
        spinnerPanel.add(timeSpinner);
        panel.add("Center", spinnerPanel);
        this.add(panel);
    }

    /**
     * Loads the contact icon from the application's resources. The constructor passes the result
     * straight into the icon label.
     */
    private static Image2 loadIcon() {
        Image2 loadImage = null;
        try {
            loadImage = Image2.loadImage("/contact_icon.png");
        } catch (IOException ex) {}
        return loadImage;
    }

}
