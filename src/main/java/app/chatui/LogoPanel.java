/*
 * Shows the logo image from the Strings resources in a west-aligned label; TitleBar uses the same
 * image's height to size the bar.
 */
package app.chatui;

import layout.BorderLayout;
import resources.Strings;
import ui.list.Label;
import ui.list.Container;

final class LogoPanel extends Container {
	private Label logoIcon;
	LogoPanel(){
		this.setLayout(new BorderLayout());
		this.logoIcon= new Label();
		this.logoIcon.setImage(Strings.getInstance().getImage("ralneRexXMSImage"));
		this.add("West",this.logoIcon);
	}
}
