/*
 * Places the logo panel on the west edge of the title bar's left slot.
 */
package app.chatui;

import layout.BorderLayout;
import ui.list.Container;

final class LeftPanel extends Container {
	public LeftPanel(){
		this.setLayout(new BorderLayout());
		this.logoPanel =new LogoPanel();
		this.add("West", this.logoPanel);
	}
	private LogoPanel logoPanel;	
}
