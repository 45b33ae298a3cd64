package app.screens;

import app.chatui.Screen;
import app.chatui.SpinnerListener;
import app.registration.TimeSpinner;
import java.io.IOException;
import layout.FlowLayout;
import layout.LinearLayout;
import resources.Strings;
import ui.list.Image2;
import ui.list.ImageItem;
import ui.list.Panel;

public final class AddressBookUploadScreen extends Screen {
    public AddressBookUploadScreen() {
        final LinearLayout linearLayout;
        (linearLayout = new LinearLayout()).gap = 2;
        final Panel panel;
        (panel = new Panel(linearLayout)).setName("AddressBookUpload");
        final Panel panel2 = panel;
        final Panel panel3 = new Panel(new FlowLayout(2));
        final Image2 loadIcon = loadIcon();
        final ImageItem imageItem;
        (imageItem = new ImageItem(loadIcon)).setName("RegistrationElement");
        panel3.add(imageItem);
        final Panel panel4 = panel3;
        final TimeSpinner timeSpinner;
        (timeSpinner = new TimeSpinner(Strings.getInstance().get("scanningContacts", "x"))).setName("RegistrationTimeSpinner");
        timeSpinner.getPadding().add(new SpinnerListener());
        panel4.add(timeSpinner);
        panel2.addAt("Center", panel3);
        this.add(panel);
    }

    private static Image2 loadIcon() {
        Image2 loadImage = null;
        try {
            loadImage = Image2.loadImage("/contact_icon.png");
        } catch (IOException ex) {}
        return loadImage;
    }

}
