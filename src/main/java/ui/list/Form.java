package ui.list;

import app.common.EpnsListener;
import app.event.Placement;
import app.event.PlacementListener;
import app.geom.Rect;
import app.geom.Size;
import app.listener.ListenerList;
import java.util.Vector;
import layout.BorderLayout;
import resources.Strings;
import ui.layout.LayoutManager;

/** A screen: title, body (content pane) and the soft-key bar of its commands; it holds the focus, hands keys and
 * pointer events to its components and runs their animations. */
public class Form extends Container implements Runnable {
	public boolean showTitle = true;
	/** The menu of the commands beyond the two soft keys. */
	public ListMenu menu;
	final Label title;
	final Container body = new Container();
	final Container bar = new Container(new BorderLayout());
	final Vector commands = new Vector();
	final Vector animated = new Vector();
	final DialogButton menuCommand = new DialogButton(Strings.getInstance().get("menu", "Options"));
	private PlacementListener commandListener;
	private final ListenerList listeners = new ListenerList();
	private EpnsListener glassPane;
	Drawable focused;
	private Drawable pressedItem, dragTarget, keyTarget;
	private int pressX, pressY, softKey;
	boolean dirty = true;

	public Form() {
		this("");
	}

	public Form(String title) {
		super(new BorderLayout());
		name = "Form";
		this.title = new Label(title == null ? "" : title);
		this.title.name = "Title";
		body.name = "ContentPane";
		body.scrollable = true;
		bar.name = "SoftBar";
		insert(0, "North", this.title);
		insert(1, "Center", body);
		insert(2, "South", bar);
	}

	public Container getBodyPanel() {
		return body;
	}

	public void add(Drawable c) {
		body.add(c);
	}

	public void add(Object constraint, Drawable c) {
		body.add(constraint, c);
	}

	public void add(int index, Drawable c) {
		body.add(index, c);
	}

	public void setLayout(LayoutManager layout) {
		body.setLayout(layout);
	}

	/** Shows this form (on the UI thread); a form does not wait, so no command is returned (see Dialog). */
	public DialogButton show() {
		UiThread ui = UiThread.getInstance();
		if (ui.isOnUiThread()) {
			run();
		} else {
			ui.post(this);
		}
		return null;
	}

	public void run() {
		UiThread.getInstance().setCurrent(this);
	}

	/** Called when the form is shown after having been away. */
	public void attach() {
	}

	/** Closes the form: its components are detached. */
	public void dismiss() {
		detachTree(this);
	}

	/**
	 * A fresh show forgets the key held on the form shown before, so a release that arrives here
	 * is neither delivered nor fires a soft key.
	 */
	final void shown() {
		keyTarget = null;
		softKey = 0;
		// The tree is attached and the attach hook runs only on the first show after a dismiss; a
		// form shown again keeps its components' state.
		if (!initialized) {
			attachTree(this);
			attach();
		}
		focusFirst();
		invalidateLayout(true);
	}

	/** Gives the focus to the first focusable component when none has it (as when shown, or after its content changed). */
	public void focusFirst() {
		// Nothing gets the focus before the form is attached, so calls made while building it are
		// harmless.
		if (focused == null && initialized) {
			Vector v = focusables();
			setFocus(v.isEmpty() ? null : (Drawable) v.elementAt(0));
		}
	}

	public void invalidateLayout(boolean recalc) {
		super.invalidateLayout(recalc);
		// OR keeps a pending recalculation: a later call with false does not cancel it.
		dirty |= recalc;
		repaint();
	}

	void doLayout() {
		// Cleared before laying out, so an invalidation raised during the layout (in
		// onLayoutChanged) schedules another pass instead of being lost.
		dirty = false;
		UiThread ui = UiThread.getInstance();
		// A null preferred size lets the title size itself; 0x0 hides it.
		title.setPreferredSize(showTitle ? null : new Size(0, 0));
		setBounds(0, 0, ui.getScreenWidth(), ui.getScreenHeight());
		layoutTree(this);
	}

	void paintScreen(Graphics g) {
		if (dirty) {
			doLayout();
		}
		paintComponent(g);
		if (glassPane != null) {
			glassPane.onBind(g, new Rect(0, 0, getWidth(), getHeight()));
		}
	}

	/** A painter drawn over the whole form. */
	public void setGlassPane(EpnsListener painter) {
		glassPane = painter;
		repaint();
	}

	/**
	 * Parents are laid out before their children, whose bounds the parent's layout sets;
	 * onLayoutChanged of a container runs after its whole subtree.
	 */
	static void layoutTree(Drawable d) {
		if (d instanceof Container) {
			Container c = (Container) d;
			c.getLayout().layoutContainer(c);
			c.valid = true;
			c.laidWidth = c.getWidth();
			c.laidHeight = c.getHeight();
			for (int i = 0; i < c.getChildCount(); i++) {
				layoutTree(c.getChild(i));
			}
		}
		d.onLayoutChanged();
	}

	/**
	 * Parents are attached before children and children after parents are detached; the
	 * initialized flag makes both idempotent per component.
	 */
	static void attachTree(Drawable d) {
		if (!d.initialized) {
			d.initialized = true;
			d.initLayout();
			d.onAttach();
		}
		for (int i = 0; d instanceof Container && i < ((Container) d).getChildCount(); i++) {
			attachTree(((Container) d).getChild(i));
		}
	}

	static void detachTree(Drawable d) {
		for (int i = 0; d instanceof Container && i < ((Container) d).getChildCount(); i++) {
			detachTree(((Container) d).getChild(i));
		}
		if (d.initialized) {
			d.initialized = false;
			d.onDetach();
		}
	}

	/** c leaves the form: it loses the focus and its animations. */
	void forget(Drawable c) {
		// Walks up from the focused component, so removing any ancestor of it clears the focus too
		// (without setSelected or focusLost).
		for (Drawable d = focused; d != null; d = d.parent) {
			if (d == c) {
				focused = null;
			}
		}
		animated.removeElement(c);
	}

	// ---- focus

	private Vector focusables() {
		Vector v = new Vector();
		collect(body, v);
		return v;
	}

	/**
	 * Tree order gives the focus order. Children of an invisible container are skipped, those of a
	 * disabled one are not; only the body is searched, so title and soft keys never get the focus.
	 */
	private static void collect(Drawable d, Vector v) {
		if (d.isVisible() && d.isEnabled() && d.focusable) {
			v.addElement(d);
		}
		for (int i = 0; d instanceof Container && i < ((Container) d).getChildCount() && d.isVisible(); i++) {
			collect(((Container) d).getChild(i), v);
		}
	}

	public void setFocus(Drawable c) {
		Drawable old = focused;
		if (c == old) {
			return;
		}
		// Set before the old component's focusLost runs, so it already sees the new focus.
		focused = c;
		if (old != null) {
			old.setSelected(false);
			old.focusLost();
		}
		if (c != null) {
			c.setSelected(true);
			c.focusGained();
			if (c.parent != null) {
				c.parent.scrollTo(new Rect(c.getX(), c.getY(), c.getWidth(), c.getHeight()), c.parent);
			}
		}
		repaint();
	}

	public Drawable getCurrentItem() {
		return focused;
	}

	/** The focusable component after (or before) the focused one, or null. */
	public Drawable getNeighbor(boolean next) {
		Vector v = focusables();
		// A focused component missing from the list gives indexOf -1; the null check covers no
		// focus at all.
		int i = v.indexOf(focused) + (next ? 1 : -1);
		return focused == null || i < 0 || i >= v.size() ? null : (Drawable) v.elementAt(i);
	}

	/** True when no other component can take the focus. */
	public boolean keepsFocus() {
		// Also true when nothing is focusable.
		return focusables().size() <= 1;
	}

	/** Moves the focus along the game action (down/right: next, up/left: previous). */
	final void moveFocus(int action) {
		boolean next = action == 6 || action == 5;
		if (!next && action != 1 && action != 2) {
			return;
		}
		// Explicit nextItem/previousItem links win over tree order.
		Drawable target = focused == null ? null : next ? focused.nextItem : focused.previousItem;
		if (target == null) {
			Vector v = focusables();
			if (v.isEmpty()) {
				return;
			}
			int i = v.indexOf(focused);
			// Wraps around: with 4 focusables, next from index 3 gives (3+1)%4 = 0 and previous
			// from 0 gives (0+3)%4 = 3; no current focus starts at the first.
			target = (Drawable) v.elementAt(i < 0 ? 0 : (i + (next ? 1 : v.size() - 1)) % v.size());
		}
		setFocus(target);
	}

	// ---- keys and pointer

	public void keyPressed(int key) {
		// Remembers who had the focus at the press: the release goes only to it, and if onKeyPress
		// moved the focus, the form does not move it again.
		keyTarget = focused;
		// Soft keys act on release; the press only records which one was pressed.
		if (key == -6 || key == -7) {
			softKey = key;
			return;
		}
		if (focused != null && focused.isEnabled()) {
			focused.onKeyPress(key);
		}
		if (focused == keyTarget && (focused == null || !focused.handlesInput())) {
			moveFocus(UiThread.getInstance().getGameAction(key));
		}
	}

	public void keyReleased(int key) {
		if (key == -6 || key == -7) {
			// Fires only when the same soft key was pressed here. -6 takes bar child 0 (West) and
			// -7 child 1 (East), so with a single command -7 does nothing.
			Drawable b = key != softKey ? null : bar.getChildCount() > (key == -6 ? 0 : 1) ? bar.getChild(key == -6 ? 0 : 1) : null;
			softKey = 0;
			if (b instanceof Button) {
				((Button) b).notifyPressed();
			}
		} else if (focused != null && focused == keyTarget && focused.isEnabled()) {
			focused.onKeyRelease(key);
		}
	}

	/** Pointer pressed: focuses and presses the component under it. */
	public void pointerPressed(int x, int y) {
		pressX = x;
		pressY = y;
		dragTarget = null;
		pressedItem = getComponentAt(x, y);
		Drawable f = pressedItem;
		// The press focuses the nearest focusable, enabled ancestor of the component hit, never
		// the form itself.
		while (f != null && !(f.focusable && f.isEnabled())) {
			f = f.parent;
		}
		if (f != null && f != this) {
			setFocus(f);
		}
		if (pressedItem != this) {
			pressedItem.pointerPressed(x, y);
		}
	}

	/** Pointer dragged: drags the nearest component under the pointer that scrolls or drags. */
	public void pointerDragged(int x, int y) {
		if (pressedItem == null) {
			return;
		}
		// The drag target is chosen once per gesture; when it differs from the pressed item, that
		// item's state is reset and the press is replayed at the original point, so the target
		// sees a whole press-drag sequence.
		if (dragTarget == null) {
			Drawable t = pressedItem;
			while (t != null && !t.supportsDrag() && !t.isScrollable()) {
				t = t.parent;
			}
			dragTarget = t == null ? pressedItem : t;
			if (dragTarget != pressedItem) {
				pressedItem.resetState();
				dragTarget.pointerPressed(pressX, pressY);
			}
		}
		if (dragTarget != this) {
			dragTarget.pointerDragged(x, y);
		}
	}

	/** Pointer released: releases the pressed (or dragged) component. */
	public void pointerReleased(int x, int y) {
		Drawable t = dragTarget != null ? dragTarget : pressedItem;
		// Cleared before dispatching, so a release that opens another screen finds no stale press.
		pressedItem = dragTarget = null;
		if (t != null && t != this) {
			t.pointerReleased(x, y);
		}
	}

	// ---- animations

	public void registerAnimated(Drawable d) {
		if (!animated.contains(d)) {
			animated.addElement(d);
		}
		repaint();
	}

	/** One step of every animation; true when something changed. */
	final boolean animate() {
		boolean changed = false;
		// Backwards with a size check, because an update may unregister entries.
		for (int i = animated.size() - 1; i >= 0; i--) {
			if (i < animated.size() && ((Drawable) animated.elementAt(i)).updateAnimation()) {
				changed = true;
			}
		}
		return changed;
	}

	// ---- commands

	/** Adds a command first in the list (the first added one goes to the right soft key). */
	public void addCommand(DialogButton cmd) {
		addCommand(cmd, 0);
	}

	public void addCommand(DialogButton cmd, int index) {
		if (!commands.contains(cmd)) {
			// The index is clamped to the end but must not be negative.
			commands.insertElementAt(cmd, Math.min(index, commands.size()));
			updateBar();
		}
	}

	public void addButton(DialogButton cmd) {
		addCommand(cmd);
	}

	public void removeCommand(DialogButton cmd) {
		if (commands.removeElement(cmd)) {
			updateBar();
		}
	}

	public void removeButton(DialogButton cmd) {
		removeCommand(cmd);
	}

	public void remove(DialogButton cmd) {
		removeCommand(cmd);
	}

	public void removeAllButtons() {
		commands.removeAllElements();
		updateBar();
	}

	public int commandCount() {
		return commands.size();
	}

	public int size() {
		return commands.size();
	}

	public DialogButton get(int i) {
		return (DialogButton) commands.elementAt(i);
	}

	/** The command on the right soft key (a text field's clear command covers it), or null. */
	public DialogButton getSelected() {
		return commands.isEmpty() ? null : get(commands.size() - 1);
	}

	/** Left soft key: the first command, or the menu of all but the last one when there are more than two;
	 * right soft key: the last command. */
	private void updateBar() {
		while (bar.getChildCount() > 0) {
			bar.remove(bar.getChild(0));
		}
		int n = commands.size();
		if (n > 0) {
			// Example: commands A,B,C give West = the menu (listing A,B) and East = C; A,B give
			// West A, East B; A alone only West.
			bar.add("West", softButton(n > 2 ? menuCommand : get(0)));
		}
		if (n > 1) {
			bar.add("East", softButton(get(n - 1)));
		}
	}

	private static Button softButton(DialogButton cmd) {
		Button b = new Button(cmd);
		b.name = "SoftButton";
		b.focusable = false;
		return b;
	}

	public void setCommandListener(PlacementListener listener) {
		commandListener = listener;
	}

	public void addListener(PlacementListener listener) {
		listeners.addListener(listener);
	}

	public void removeListener(PlacementListener listener) {
		listeners.removeListener(listener);
	}

	/** Runs a command: the command's own action, then (unless consumed) the command listeners. */
	public void dispatchCommand(DialogButton cmd, Placement evt) {
		// The menu command only opens the menu and never reaches the listeners.
		if (cmd == menuCommand) {
			showMenu();
			return;
		}
		cmd.actionPerformed(evt);
		fireCommand(evt);
	}

	/** Hands a command that ran to the command listeners (unless consumed). */
	final void fireCommand(Placement evt) {
		// The command listener goes first; consuming the event stops the remaining listeners.
		if (!evt.consumed && commandListener != null) {
			commandListener.onAction(evt);
		}
		if (!evt.consumed) {
			listeners.fireEvent(evt);
		}
	}

	/** Lets the user choose one of the commands that have no soft key (in the menu). */
	protected void showMenu() {
		Vector v = new Vector();
		// All but the last, which is on the right soft key.
		for (int i = 0; i < commands.size() - 1; i++) {
			v.addElement(commands.elementAt(i));
		}
		if (menu == null) {
			menu = new ListMenu();
			menu.setForm(this);
		}
		menu.show(v);
	}
}
