package app.chatui;

import com.ralnerex.j2me.util.TextUtils;
import java.util.Vector;
import ui.list.Dialog;
import ui.list.DialogButton;
import ui.list.Label;
import ui.list.UiThread;

/** A dialog with an optional title and a text, wrapped to the width of the screen; its commands close it. */
public class AlertDialog extends Dialog {
	public AlertDialog(String text) {
		this(null, text);
	}

	public AlertDialog(String title, String text) {
		super(title);
		Label line = new Label();
		Vector lines = TextUtils.wrapText(text == null ? "" : text, UiThread.getInstance().getScreenWidth() - 32, line.getStyle().font);
		for (int i = 0; i < lines.size(); i++) {
			add(new Label((String) lines.elementAt(i)));
		}
	}

	public DialogButton display() {
		return show();
	}
}
