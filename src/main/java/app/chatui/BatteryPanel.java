/*
 * Right-aligns the battery icon panel inside the title bar's east slot; TitleBar reaches the icon
 * through its field.
 */
package app.chatui;

import layout.BorderLayout;
import ui.list.Container;

final class BatteryPanel extends Container {
	BatteryIconPanel batteryIconPanel;

	public BatteryPanel() { 
		this.setLayout(new BorderLayout());
		this.batteryIconPanel = new BatteryIconPanel();
		this.add("East", this.batteryIconPanel);
	}

}
