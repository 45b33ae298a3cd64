/*
 * Button whose border colours come from hex values in the Strings resources, chosen by type: 0 and
 * 2 use the gray pair and 1 the green pair, each type with its own style name. The focused and
 * pressed states share the blue pair.
 */
package app.registration;

import app.common.EpnsCommunicator;
import app.util.Border;
import resources.Strings;
import ui.list.Button;
import ui.list.Image2;

public final class ColoredButton extends Button {
	
      public ColoredButton(String label, Image2 image, int type) {
		super(label,image);
		String outerLineColor=null;
		String innerLineColor=null;
		Strings strings = Strings.getInstance();
		// Type must be 0, 1 or 2; for any other value the colour strings stay null and
		// Integer.parseInt throws NumberFormatException.
		switch(type){
			case 0 :
				outerLineColor=strings.getValue("buttonColorOuterLineGray", "0");
				innerLineColor=strings.getValue("buttonColorInnerLineGray", "0");
				this.setName("ButtonGray");
				break;
			case 1 :
				outerLineColor=strings.getValue("buttonColorOuterLineGreen", "0");
				innerLineColor=strings.getValue("buttonColorInnerLineGreen", "0");
				this.setName("ButtonGreen");
				break;
			case 2 :
				outerLineColor=strings.getValue("buttonColorOuterLineGray", "0");
				innerLineColor=strings.getValue("buttonColorInnerLineGray", "0");
				this.setName("ButtonCenterGray");
				break;
		}
		// Values are parsed as base-16, e.g. "00ff00" gives 0x00FF00.
		Border gradient= EpnsCommunicator.newDoubleLineBorder((Integer.parseInt(outerLineColor, 16)), Integer.parseInt(innerLineColor, 16));
		String outerLineColorBlue=strings.getValue("buttonColorOuterLineBlue", "0");
		String innerLineColorBlue=strings.getValue("buttonColorInnerLineBlue", "0");
		Border gradientBlue= EpnsCommunicator.newDoubleLineBorder((Integer.parseInt(outerLineColorBlue, 16)), Integer.parseInt(innerLineColorBlue, 16));
		this.getStyle().setBorder(gradient);
		this.getFocusStyle().setBorder(gradientBlue);
		this.getPressedStyle().setBorder(gradientBlue);
	}
   
}
