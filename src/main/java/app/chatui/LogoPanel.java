package app.chatui;

import layout.BorderLayout;
import resources.Strings;
import ui.list.ImageLabel;
import ui.list.Panel;

final class LogoPanel extends Panel {
	private ImageLabel logoIcon;
	LogoPanel(){
		this.setLayout(new BorderLayout());
		this.logoIcon= new ImageLabel();
		this.logoIcon.setImage(Strings.getInstance().getImage("ralneRexXMSImage"));
		this.add("West",this.logoIcon);
	}
}
