package app.chatui;

import layout.BorderLayout;
import ui.list.ImageLabel;
import ui.list.Panel;

final class NetworkPanel extends Panel {
	ImageLabel icon;

	NetworkPanel() {
		this.setLayout(new BorderLayout());
		this.icon = new ImageLabel();
		this.add("East", this.icon);
	}

}
