/*
 * Bordered bar showing a TimeSpinner with a localised searching-for-connection text on its west
 * side. Its border colour is read as a hex string from the resources.
 */
package app.chat.view;

import app.common.EpnsCommunicator;
import app.event.Placement;
import app.event.PlacementListener;
import app.registration.TimeSpinner;
import layout.BorderLayout;
import resources.Strings;
import ui.list.Container;

public final class NotificationBar extends Container implements PlacementListener {
    private TimeSpinner text;

    public NotificationBar() {
        super(new BorderLayout());
        this.setName("NotificationBar");
        this.text = new TimeSpinner(Strings.getInstance().getString("searchingConnection", "Searching for connection"));
        this.text.setName("NotificationText");
        this.add("West", this.text);
        String color = Strings.getInstance().getColorString("notificationBorderColor", "0081b8");
        // Radix 16 reads the default "0081b8" as 0x0081B8. A colour string that is not hexadecimal
        // throws NumberFormatException.
        this.getStyle().setBorder(EpnsCommunicator.newLineBorder(Integer.parseInt(color, 16)));
    }

    public final void onAction(Placement p) {
        p.getDrawable();
    }
}
