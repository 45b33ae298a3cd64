package app.chatui;

import layout.BorderLayout;
import ui.list.ImageLabel;
import ui.list.Panel;

final class BatteryIconPanel extends Panel {
	ImageLabel icon;

	BatteryIconPanel() {
		this.setLayout(new BorderLayout());
		this.icon = new ImageLabel();
		this.add("East", this.icon);
	}
}
