package app.chatui;

import app.event.Placement;
import app.event.PlacementListener;
import app.registration.ColoredButton;
import java.util.Enumeration;
import java.util.Vector;
import resources.Strings;
import ui.list.Button;
import ui.list.Container;
import ui.list.DialogButton;
import ui.list.Drawable;
import ui.list.Image2;
import ui.list.Label;

/** The content of a screen: a title, a content component and its commands, shown in a ChatScreen (its host);
 * it hears the commands and button presses of its host. Back (when allowed) closes it and shows the parent. */
public class Screen implements PlacementListener {
	public String title;
	public Drawable content;
	public ChatScreen chatScreen;
	/** The back command, on the right soft key. */
	public DialogButton rightCommand;
	/**
	 * Read when the back command is made in attachTo, so change it before attaching.
	 */
	public String backLabel = localize("back", "Back");
	private final Vector commands = new Vector();
	private Drawable header;
	Image2 tabIcon, selectedTabIcon;

	public static String localize(String key, String def) {
		return Strings.getInstance().get(key, def);
	}

	public static String translate(String key, String def) {
		return localize(key, def);
	}

	public static String getText(String key, String def) {
		return localize(key, def);
	}

	protected void setTitle(String title) {
		this.title = title;
	}

	/** The header shown above the content, built once; null without a title. */
	public Drawable getTitle() {
		// Built once, so a title set after the first call is not shown.
		if (header == null) {
			header = buildHeader();
		}
		return header;
	}

	protected Drawable buildHeader() {
		if (title == null) {
			return null;
		}
		Label label = new Label(title);
		label.setName("ScreenTopBar");
		return label;
	}

	public void setContent(Drawable content) {
		this.content = content;
	}

	public void add(Drawable content) {
		setContent(content);
	}

	public void addCommand(DialogButton cmd) {
		// Duplicates are ignored. A host that is already attached gets the new command at once.
		if (!commands.contains(cmd)) {
			commands.addElement(cmd);
			if (chatScreen != null) {
				chatScreen.addCommand(cmd);
			}
		}
	}

	public Enumeration getCommands() {
		return commands.elements();
	}

	public void setBackLabel(String label) {
		backLabel = label;
	}

	public void setTabIcons(Image2 icon, Image2 selectedIcon) {
		tabIcon = icon;
		selectedTabIcon = selectedIcon;
	}

	protected Button addButton(Container panel, String label, int color) {
		ColoredButton button = new ColoredButton(label, null, color);
		button.setListener(this);
		panel.add(button);
		return button;
	}

	/** Called by the host that shows this screen: the back command goes first (the right soft key). */
	public void attachTo(ChatScreen host) {
		chatScreen = host;
		// The back command is made once, only when the screen allows Back and the host has a
		// parent to return to. A later setBackLabel does not relabel it.
		if (rightCommand == null && allowsBack() && host.hasParent()) {
			rightCommand = new DialogButton(backLabel);
			// Index 0 puts it first, on the right soft key.
			commands.insertElementAt(rightCommand, 0);
		}
		initForm();
	}

	protected void initForm() {
	}

	protected boolean allowsBack() {
		return true;
	}

	public void onAction(Placement placement) {
		onCommand(placement);
	}

	public void onCommand(Placement placement) {
		if (rightCommand != null && placement.getCommand() == rightCommand) {
			onBack();
		}
	}

	protected void onBack() {
		closeScreen();
	}

	/** Leaves this screen for the one it was opened from. */
	public void closeScreen() {
		// Released before the parent is shown. Without a parent, the screen is only released.
		release();
		if (chatScreen != null && chatScreen.hasParent()) {
			chatScreen.getParent().show();
		}
	}

	public void release() {
		onDetach();
	}

	protected void onDetach() {
	}

	protected void keyPressed(int key) {
	}

	public void refresh() {
		if (chatScreen != null) {
			chatScreen.invalidateLayout(true);
		}
	}
}
