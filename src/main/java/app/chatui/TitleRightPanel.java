/*
 * Holds the network icon in the centre and the clock on the east edge; TitleBar updates both
 * through these package-visible fields.
 */
package app.chatui;

import layout.BorderLayout;
import ui.list.Container;

final class TitleRightPanel extends Container {
	ClockPanel clockPanel;

	NetworkPanel networkPanel;

	TitleRightPanel() {
		this.setLayout(new BorderLayout());	
		this.clockPanel = new ClockPanel();
		this.networkPanel = new NetworkPanel();
		this.add("Center", this.networkPanel);
		this.add("East", this.clockPanel);
		
	}
}
