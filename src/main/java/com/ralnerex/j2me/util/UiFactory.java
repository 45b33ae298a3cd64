/*
 * Static builders for standard screens: a dialog with one title button, a list with the default
 * renderer and spacing, and button styling with double-line borders whose colors come from string
 * resources.
 */
package com.ralnerex.j2me.util;

import app.common.EpnsCommunicator;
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
		
		// The same button becomes the form's command and is added again by ContentForm on each
		// size change.
		DialogButton bar = new DialogButton(barTitle);
		Dialog form = new ContentForm(bar);
		
		form.setStyle(new Style());
		form.setLayout(new BorderLayout());
		
		form.addCommand(bar, form.commandCount());
		return form;
	}

	public static ListContainer createList(Vector items, int interval, int spacing) {
		
		// Index 0 preselects the first item of the given vector.
		ListContainer screen = new ListContainer(new ListModel(items));
		screen.getModel().setIndex(0);
		
		screen.setRenderer(new DefaultFormStyle());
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
		// Colors are read as hex strings defaulting to "0". Example: "FF" gives 255. A value that
		// is not hex makes Integer.parseInt throw NumberFormatException.
		String outerGray = strings.getValue("buttonColorOuterLineGray", "0");
		String innerGray = strings.getValue("buttonColorInnerLineGray", "0");
		String outerBlue = strings.getValue("buttonColorOuterLineBlue", "0");
		String innerBlue = strings.getValue("buttonColorInnerLineBlue", "0");

		Border grayBorder = EpnsCommunicator.newDoubleLineBorder(Integer.parseInt(outerGray, 16), Integer.parseInt(innerGray, 16));
		Border blueBorder = EpnsCommunicator.newDoubleLineBorder(Integer.parseInt(outerBlue, 16), Integer.parseInt(innerBlue, 16));
		
		// The normal style gets the gray border and the selected style the blue one. The selected
		// style object is also set as the pressed style, so a later change to one affects both.
		outer.setBorder(grayBorder);
		inner.setBorder(blueBorder);
		
		drawable.setPressedStyle(inner);
	}
}
