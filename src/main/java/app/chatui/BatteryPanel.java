package app.chatui;

import layout.BorderLayout;
import ui.list.Panel;

final class BatteryPanel extends Panel {
	BatteryIconPanel batteryIconPanel;

	public BatteryPanel() { 
		this.setLayout(new BorderLayout());
		this.batteryIconPanel = new BatteryIconPanel();
		this.add("East", this.batteryIconPanel);
	}

}
