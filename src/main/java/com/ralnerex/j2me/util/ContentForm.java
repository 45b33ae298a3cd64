/*
 * A dialog that holds one button, adds it again each time its size changes, and asks the runtime
 * to collect garbage when it is disposed.
 */
package com.ralnerex.j2me.util;

import ui.list.Dialog;
import ui.list.DialogButton;

final class ContentForm extends Dialog {
		
	private final DialogButton source;
	
	ContentForm(DialogButton bar) {
		source = bar;
	}
	
	public void onSizeChanged(int w, int h) {
		
		super.onSizeChanged(w, h);
		addButton(source);
	}
	
	protected void onDispose() {

		super.onDispose();
		System.gc();
	}
}
