package ui.list;

import app.event.Placement;
import java.util.Vector;
import layout.BorderLayout;
import resources.Strings;

/** The menu of a form's left soft key: the commands that have no soft key of their own, in a popup list (or, with
 * the theme constant touchMenuBool, as buttons); the chosen command runs on the form. */
public class ListMenu {
	public DialogButton selectButton = new DialogButton(Strings.getInstance().get("select", "Select"));
	private final DialogButton cancelButton = new DialogButton(Strings.getInstance().get("cancel", "Cancel"));
	private Form form;

	public void setForm(Form form) {
		this.form = form;
	}

	/** Shows the commands and runs the chosen one on the form. */
	public void show(Vector commands) {
		Dialog menu = new Dialog();
		menu.setName("Menu");
		Drawable items;
		if (Strings.getInstance().getBoolean("touchMenuBool", false)) {
			Container buttons = new Container();
			buttons.setScrollable(true);
			for (int i = 0; i < commands.size(); i++) {
				buttons.add(createItem((DialogButton) commands.elementAt(i)));
			}
			items = buttons;
		} else {
			ListBox list = createCommandList(commands);
			list.isPopup = true;
			items = list;
		}
		menu.setLayout(new BorderLayout());
		menu.add("Center", items);
		menu.addCommand(cancelButton);
		menu.addCommand(selectButton);
		DialogButton cmd = findSelected(menu);
		if (cmd == null || cmd == selectButton) {
			Drawable d = menu.getCurrentItem();
			cmd = items instanceof ListBox ? (DialogButton) ((ListBox) items).getSelectedItem() : d instanceof Button ? ((Button) d).getButton() : null;
		} else if (cmd != cancelButton) {
			// a touch item ran its own action in the menu
			form.fireCommand(new Placement(cmd, items, -1, -1));
			return;
		}
		if (cmd != null && cmd != cancelButton) {
			form.dispatchCommand(cmd, new Placement(cmd, items, -1, -1));
		}
	}

	/** The button of a command in a touch menu. */
	protected Button createItem(DialogButton cmd) {
		Button b = new Button(cmd);
		b.setName("TouchCommand");
		return b;
	}

	protected ListBox createCommandList(Vector commands) {
		ListBox list = new ListBox(commands);
		list.setName("CommandList");
		return list;
	}

	/** Shows the menu until the user is done; returns the command that closed it (null: a list item was chosen). */
	protected DialogButton findSelected(Dialog menu) {
		return menu.showAndWait();
	}
}
