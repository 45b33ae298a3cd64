/*
 * A list renderer that keeps a focusable title label. For each row, it lets the base renderer bind
 * an empty value, then returns the row's own view, focusable only while selected.
 */
package com.ralnerex.j2me.util;

import ui.list.Drawable;
import ui.list.Label;
import listview.ListRenderer;

final class DefaultFormStyle extends ListRenderer {
	
	private Label titleBar = new Label("");
	
	public DefaultFormStyle() {
		super((byte) 0);
		titleBar.setFocusable(true);
	}

	/**
	 * The drawable from super.bind is not what this returns. The view argument must be a Drawable
	 * or the cast fails.
	 */
	public Drawable bind(Drawable drawable, Object model, Object view, int index, boolean isSelected) {

		drawable = super.bind(drawable, model, "", index, isSelected);
		Drawable item = (Drawable) view;
		
		if (isSelected) {
			item.setFocusable(true);
		} else {
			item.setFocusable(false);
		}
		return item;
	}
	
	public Drawable getTitleBar() {
		return titleBar;
	}
}
