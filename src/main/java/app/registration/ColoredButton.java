package app.registration;

import app.common.EpnsCommunicator;
import app.util.Border;
import resources.Strings;
import ui.list.Button;
import ui.list.Image2;

public final class ColoredButton extends Button {
	
      public ColoredButton(String s, Image2 i, int type) {
		super(s,i);
		String outerLineColorGray=null;
		String innerLineColorGray=null;
		Strings res_ = Strings.getInstance();
		switch(type){
			case 0 :
				outerLineColorGray=res_.getValue("buttonColorOuterLineGray", "0");
				innerLineColorGray=res_.getValue("buttonColorInnerLineGray", "0");
				this.setName("ButtonGray");
				break;
			case 1 :
				outerLineColorGray=res_.getValue("buttonColorOuterLineGreen", "0");
				innerLineColorGray=res_.getValue("buttonColorInnerLineGreen", "0");
				this.setName("ButtonGreen");
				break;
			case 2 :
				outerLineColorGray=res_.getValue("buttonColorOuterLineGray", "0");
				innerLineColorGray=res_.getValue("buttonColorInnerLineGray", "0");
				this.setName("ButtonCenterGray");
				break;
		}
		Border gradientGray= EpnsCommunicator.newRangeValue((Integer.parseInt(outerLineColorGray, 16)), Integer.parseInt(innerLineColorGray, 16));
		String outerLineColorBlue=res_.getValue("buttonColorOuterLineBlue", "0");
		String innerLineColorBlue=res_.getValue("buttonColorInnerLineBlue", "0");
		Border gradientBlue= EpnsCommunicator.newRangeValue((Integer.parseInt(outerLineColorBlue, 16)), Integer.parseInt(innerLineColorBlue, 16));
		this.getStyle().setBorder(gradientGray);
		this.getFocusStyle().setBorder(gradientBlue);
		this.getPressedStyle().setBorder(gradientBlue);
	}
   
}
