package app.chatui;

import layout.BorderLayout;
import ui.list.Panel;

final class LeftPanel extends Panel {
	public LeftPanel(){
		this.setLayout(new BorderLayout());
		this.logoPanel =new LogoPanel();
		this.add("West", this.logoPanel);
	}
	private LogoPanel logoPanel;	
}
