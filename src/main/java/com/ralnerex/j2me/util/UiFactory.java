package com.ralnerex.j2me.util;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;
import app.util.Border;
import theme.Style;
import resources.Strings;
import layout.BorderLayout;
import ui.list.Dialog;
import ui.list.DialogButton;
import ui.list.Drawable;
import listview.ListContainer;
import listview.ListModel;
import ui.style.ListSpacing;

import java.util.Vector;

public final class UiFactory {
	
	public static Dialog createForm(String barTitle) {
		
		DialogButton bar = new DialogButton(barTitle);
		Dialog form = new ContentForm(bar);
		
		form.setStyle(new Style());
		form.setLayout(new BorderLayout());
		
		form.addCommand(bar, form.commandCount());
		return form;
	}

	public static ListContainer createList(Vector items, int interval, int spacing) {
		
		ListContainer screen = new ListContainer(new ListModel(items));
		screen.getModel().setIndex(0);
		
		screen.setRenderer((EpnsListener) new DefaultFormStyle());
		screen.addListener(new ListSpacing(interval, spacing));
			
		return screen;
	}
	
	public static void applyButtonColors(Drawable drawable) {
		
		Style outer = drawable.getStyle();
		Style inner = drawable.getSelectedStyle();

		outer.setBackgroundTransparency(255, false);
		inner.setBackgroundTransparency(255, false);
		
		inner.setPadding(4, 4, 4, 4);
		outer.setPadding(4, 4, 4, 4);
		
		Strings strings = Strings.getInstance();
		String t1 = strings.getValue("buttonColorOuterLineGray", "0");
		String t2 = strings.getValue("buttonColorInnerLineGray", "0");
		String t3 = strings.getValue("buttonColorOuterLineBlue", "0");
		String t4 = strings.getValue("buttonColorInnerLineBlue", "0");

		Border c1 = EpnsCommunicator.newRangeValue(Integer.parseInt(t1, 16), Integer.parseInt(t2, 16));
		Border c2 = EpnsCommunicator.newRangeValue(Integer.parseInt(t3, 16), Integer.parseInt(t4, 16));
		
		outer.setBorder(c1);
		inner.setBorder(c2);
		
		drawable.setPressedStyle(inner);
	}
}
