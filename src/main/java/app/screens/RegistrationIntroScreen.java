/*
 * First registration screen. It is a scrollable column with the logo, an intro note, two icon
 * buttons that start registration in two ways, a permissions note, and terms and privacy links.
 * The screen listens to all four buttons, and onCommand dispatches by comparing the pressed
 * drawable with the stored fields. The links open fixed pages in the browser through the MIDlet.
 * The icon buttons drive the shared registration controller and log which way registration began.
 */
package app.screens;

import app.chatui.Screen;
import app.event.Placement;
import app.registration.ColoredButton;
import com.ralnerex.j2me.xms.XmsControl;
import com.ralnerex.j2me.xms.XmsMIDlet;
import java.io.IOException;
import layout.BorderLayout;
import logging.AnalyticsLogger;
import resources.Strings;
import ui.list.Button;
import ui.list.Drawable;
import ui.list.Image2;
import ui.list.Label;
import ui.list.Container;
import ui.list.TextLabel;

public final class RegistrationIntroScreen extends Screen {
    private final XmsMIDlet midlet;
    private Button termsLink;
    private Button privacyLink;
    private Button phonebookButton;
    private Button facebookButton;

    public RegistrationIntroScreen(final XmsMIDlet midlet) {
        this.midlet = midlet;
        final Container panel;
        (panel = new Container(new BorderLayout(2))).setScrollable(true);
        panel.setName("RegistrationPane");
        final Strings strings = Strings.getInstance();
        final Label imageItem = new Label();
        try {
            imageItem.setImage(Image2.loadImage("/ralnerex_xms_logo.png"));
            // setName is inside the try. If the logo fails to load, the label keeps its default
            // name but is still added to the panel.
            imageItem.setName("RegistrationElement");
        } catch (IOException ex) {
        }
        panel.add(imageItem);
        addNote(panel, strings.get("registrationIntro", "x"));
        this.phonebookButton = this.addIconButton(panel, strings.get("connectPhonebook", "x"), strings.getImage("phonebookButtonImage"));
        this.facebookButton = this.addIconButton(panel, strings.get("connectFacebook", "x"), strings.getImage("facebookButtonImage"));
        addNote(panel, strings.get("userPermissions", "x"));
        // The terms and privacy links are plain Buttons with no background painter and a shared
        // style name.
        this.termsLink = new Button(strings.get("terms", "x"));
        this.termsLink.getStyle().setBackgroundPainter(null);
        this.termsLink.setName("RegistrationLink");
        panel.add(this.termsLink);
        this.termsLink.setListener(this);
        this.privacyLink = new Button(strings.get("privacy", "x"));
        this.privacyLink.getStyle().setBackgroundPainter(null);
        this.privacyLink.setName("RegistrationLink");
        panel.add(this.privacyLink);
        this.privacyLink.setListener(this);
        this.add(panel);
    }

    /**
     * Adds a text block that wraps, is read-only, cannot take focus and is opaque. Both notes use
     * it.
     */
    private static void addNote(final Container panel, final String text) {
        final TextLabel textLabel;
        (textLabel = new TextLabel(text, (byte) 0)).setWrapping();
        textLabel.setEditable(false);
        textLabel.focusable = false;
        textLabel.opaque = true;
        textLabel.setName("RegistrationElement");
        panel.add(textLabel);
    }

    /**
     * Builds a ColoredButton with the given image and no background painter, adds it to the panel,
     * and makes this screen its listener. The caller keeps the returned button so onCommand can
     * match it.
     */
    private Button addIconButton(final Container panel, final String label, final Image2 image) {
        final ColoredButton coloredButton;
        (coloredButton = new ColoredButton(label, image, 0)).getStyle().setBackgroundPainter(null);
        coloredButton.setWidth(10);
        panel.add(coloredButton);
        coloredButton.setListener(this);
        return coloredButton;
    }

    public final void onCommand(final Placement placement) {
        final Drawable drawable;
        // Matching uses equals against the stored buttons. Any other drawable gets no action here.
        if ((drawable = placement.getDrawable()).equals(this.privacyLink)) {
            this.midlet.launchBrowser("http://m.messenger.example/enroll/privacy.html");
        } else if (drawable.equals(this.termsLink)) {
            this.midlet.launchBrowser("http://m.messenger.example/enroll/terms.html");
        } else if (drawable.equals(this.phonebookButton)) {
            // One path advances the controller and the other calls startVerification(false). Each
            // logs its own start event.
            XmsControl.requireInstance().getRegistrationController().advance();
            AnalyticsLogger.getInstance().onBody("EVENT_REGISTRATION_STARTED_PB");
        } else if (drawable.equals(this.facebookButton)) {
            XmsControl.requireInstance().getRegistrationController().startVerification(false);
            AnalyticsLogger.getInstance().onBody("EVENT_REGISTRATION_STARTED_FB");
        }
    }
}
