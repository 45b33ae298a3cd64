/*
 * initialize builds the two tabs and a bar of their buttons above the body, then selectTab puts
 * one tab on show. Key presses and button actions both end in selectTab, which swaps icons and the
 * hosted screen. The selected index starts at -1, so the first selectTab call has no panel to
 * remove and no icon to reset. Until initialize runs, the tabs and buttons are null.
 */
package app.chatui;

import app.event.Placement;
import app.event.PlacementListener;
import app.screens.ContactsTab;
import app.screens.MessagesTab;
import com.ralnerex.j2me.xms.XmsMIDlet;
import layout.BorderLayout;
import ui.list.Button;
import ui.list.Container;
import ui.list.UiThread;

/** The main screen of a signed-in user: the Messages and Contacts tabs, chosen with their tab buttons or the
 * left and right keys. */
public final class MainScreen extends ChatScreen implements PlacementListener {
	private final XmsMIDlet midlet;
	private Screen[] tabs;
	private Button[] tabButtons;
	private int selected = -1;

	public MainScreen(XmsMIDlet midlet) {
		this(midlet, false);
	}

	public MainScreen(XmsMIDlet midlet, boolean initialize) {
		super(null);
		this.midlet = midlet;
		if (initialize) {
			initialize();
		}
	}

	/** Builds the tabs and their buttons and shows the first tab. */
	public void initialize() {
		tabs = new Screen[] { new MessagesTab(midlet), new ContactsTab(midlet) };
		tabButtons = new Button[tabs.length];
		Container bar = new Container(new BorderLayout(1));
		for (int i = 0; i < tabs.length; i++) {
			tabButtons[i] = new Button(tabs[i].title, tabs[i].tabIcon);
			tabButtons[i].focusable = false;
			tabButtons[i].setListener(this);
			bar.add(tabButtons[i]);
		}
		addBodyItemAt("North", bar);
		selectTab(0);
	}

	private void selectTab(int index) {
		if (index == selected) {
			return;
		}
		if (selected >= 0) {
			// The panel holding the shown tab's content is taken out of its parent before
			// setScreen hosts the next tab.
			Container panel = screen.content.parent;
			panel.parent.remove(panel);
			tabButtons[selected].setImage(tabs[selected].tabIcon);
		}
		selected = index;
		tabButtons[index].setImage(tabs[index].selectedTabIcon);
		setScreen(tabs[index]);
		focusFirst();
	}

	public void keyPressed(int key) {
		int action = UiThread.getInstance().getGameAction(key);
		if (action == 2 || action == 5) {
			// Game action 2 moves one tab left and 5 one tab right, clamped to the ends. For
			// example, left on tab 0 gives 0, and selectTab returns at once.
			selectTab(action == 2 ? Math.max(0, selected - 1) : Math.min(tabs.length - 1, selected + 1));
		} else {
			super.keyPressed(key);
		}
	}

	public void onAction(Placement placement) {
		for (int i = 0; i < tabButtons.length; i++) {
			if (placement.getDrawable() == tabButtons[i]) {
				selectTab(i);
			}
		}
	}
}
