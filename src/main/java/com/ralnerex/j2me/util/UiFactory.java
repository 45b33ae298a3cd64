package com.ralnerex.j2me.util;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;
import app.resources.ColorRange;
import app.resources.Paint;
import app.resources.Strings;
import ui.list.Dialog;
import ui.list.DialogButton;
import ui.list.Drawable;
import listview.ListContainer;
import listview.ListModel;
import ui.style.FormStyle;
import ui.style.ListSpacing;

import java.util.Vector;

public final class UiFactory {
	
	public static Dialog createForm(String barTitle) {
		
		DialogButton bar = new DialogButton(barTitle);
		Dialog form = new ContentForm(bar);
		
		form.setStyle(new FormStyle());
		form.buildLayout();
		
		form.addButton(bar, form.getButtonIndex());
		return form;
	}

	public static ListContainer createList(Vector items, int interval, int spacing) {
		
		ListContainer screen = new ListContainer(new ListModel(items));
		screen.getSelection().select(0, false);
		
		screen.setRenderer((EpnsListener) new DefaultFormStyle());
		screen.addListener(new ListSpacing(interval, spacing));
			
		return screen;
	}
	
	public static void applyButtonColors(Drawable drawable) {
		
		Paint outer = drawable.getOuterPaint();
		Paint inner = drawable.getInnerPaint();

		outer.setOpacity(255, false);
		inner.setOpacity(255, false);
		
		inner.setWidth(4);
		outer.setWidth(4);
		
		Strings strings = Strings.getInstance();
		String t1 = strings.getValue("buttonColorOuterLineGray", "0");
		String t2 = strings.getValue("buttonColorInnerLineGray", "0");
		String t3 = strings.getValue("buttonColorOuterLineBlue", "0");
		String t4 = strings.getValue("buttonColorInnerLineBlue", "0");

		ColorRange c1 = EpnsCommunicator.newRangeValue(Integer.parseInt(t1, 16), Integer.parseInt(t2, 16));
		ColorRange c2 = EpnsCommunicator.newRangeValue(Integer.parseInt(t3, 16), Integer.parseInt(t4, 16));
		
		outer.setColors(c1);
		inner.setColors(c2);
		
		drawable.setPaint(inner);
	}
}
