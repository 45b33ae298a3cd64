/*
 * Holds one label on the east edge; TitleBar swaps its image as the battery level changes.
 */
package app.chatui;

import layout.BorderLayout;
import ui.list.Label;
import ui.list.Container;

final class BatteryIconPanel extends Container {
	Label icon;

	BatteryIconPanel() {
		this.setLayout(new BorderLayout());
		this.icon = new Label();
		this.add("East", this.icon);
	}
}
