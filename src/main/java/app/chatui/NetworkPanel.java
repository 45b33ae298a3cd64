/*
 * Holds one east-aligned label whose image TitleBar sets from the current network type.
 */
package app.chatui;

import layout.BorderLayout;
import ui.list.Label;
import ui.list.Container;

final class NetworkPanel extends Container {
	Label icon;

	NetworkPanel() {
		this.setLayout(new BorderLayout());
		this.icon = new Label();
		this.add("East", this.icon);
	}

}
