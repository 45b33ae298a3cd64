package app.chatui;

import ui.list.Dialog;
import ui.list.DialogButton;
import ui.list.TextLabel;

/** A dialog with an optional title and a text, wrapped to its width; its commands close it. */
public class AlertDialog extends Dialog {
	public AlertDialog(String text) {
		this(null, text);
	}

	public AlertDialog(String title, String text) {
		super(title);
		TextLabel body = new TextLabel(text, (byte) 0);
		body.setReadOnly();
		body.setEditable(false);
		body.focusable = false;
		add(body);
	}

	public DialogButton display() {
		return show();
	}
}
