package ui.list;

import app.common.EpnsListener;
import app.game.GameMidlet;
import java.util.Vector;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The display of the toolkit: one full-screen canvas (app.game), the current form, and the UI thread that runs
 * queued tasks, input events, animations and painting one after the other. */
public final class UiThread implements Runnable {
	/**
	 * Created eagerly; getInstance, current and getScreen all return this one object.
	 */
	private static final UiThread instance = new UiThread();
	private MIDlet midlet;
	private Thread thread;
	private final Vector queue = new Vector();
	Form current;
	private boolean dirty, pointerMode, dragActive, busy;
	private int mode = 1, width = 240, height = 320, lastX, lastY;
	private EpnsListener activity;
	private long lastTime;
	private float speedX, speedY;

	public static UiThread getInstance() {
		return instance;
	}

	public static UiThread current() {
		return instance;
	}

	public static UiThread getScreen() {
		return instance;
	}

	public static void setMidlet(MIDlet midlet) {
		instance.midlet = midlet;
	}

	/** Creates the canvas and starts the UI thread. */
	public synchronized void initialize() {
		// A second call does nothing. The screen size read here is later updated by size events
		// (type 5).
		if (thread == null) {
			GameMidlet.start(midlet);
			width = GameMidlet.getWidth();
			height = GameMidlet.getHeight();
			thread = new Thread(this, "UiThread");
			thread.start();
		}
	}

	/** How commands are shown (2: soft keys). */
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** The keyboard type: 1, a phone keypad. */
	public int getKeyboardMode() {
		return 1;
	}

	/** The listener of user activity: woken by input (isReady for keys, isBusy for the pointer; true: the screen
	 * was asleep, the event only wakes it), onRefresh when the canvas is shown, onPoll when it is hidden. */
	public void register(EpnsListener activity) {
		this.activity = activity;
	}

	public void setFullScreen(boolean fullScreen) {
		// Before initialize there is no canvas, so the call is ignored.
		if (thread != null) {
			GameMidlet.setFullScreen(fullScreen);
		}
	}

	public static void refresh() {
		instance.repaint();
	}

	public int getScreenWidth() {
		return width;
	}

	public int getScreenHeight() {
		return height;
	}

	// ---- the queue

	public void post(Runnable task) {
		synchronized (queue) {
			queue.addElement(task);
			// Wakes the loop in runWhile if it is waiting.
			queue.notify();
		}
	}

	public void enqueue(Runnable task) {
		post(task);
	}

	public void invokeLater(Runnable task) {
		post(task);
	}

	public void show(Runnable task) {
		post(task);
	}

	public boolean isOnUiThread() {
		return Thread.currentThread() == thread;
	}

	public boolean isCurrentThread() {
		return isOnUiThread();
	}

	public void repaint() {
		synchronized (queue) {
			// Set under the queue lock so the waiting loop sees it and wakes.
			dirty = true;
			queue.notify();
		}
	}

	public void run() {
		runWhile(null, null);
	}

	/** Runs r in another thread while this thread goes on with the events until r is done. */
	public void invokeAndBlock(Runnable r) {
		Thread t = new Thread(r);
		t.start();
		runWhile(null, t);
	}

	/** Runs tasks, events, animations and painting; in a nested loop until the dialog closes or the thread ends. */
	void runWhile(Dialog dialog, Thread t) {
		// The top loop (no dialog, no thread) never ends by itself. A nested loop runs until the
		// dialog stops showing or thread t ends.
		while (dialog == null ? t == null || t.isAlive() : dialog.showing) {
			Runnable task = null;
			Form f = current;
			synchronized (queue) {
				if (queue.isEmpty() && !dirty) {
					try {
						// Waits 40 ms while a thread is awaited or the form has animations (about
						// 25 passes a second), else 1 s.
						queue.wait(t != null || f != null && !f.animated.isEmpty() ? 40 : 1000);
					} catch (InterruptedException e) {
						// An interrupt ends this loop, nested or not.
						return;
					}
				}
				if (!queue.isEmpty()) {
					// One task per pass, oldest first, so animation and painting get a turn
					// between tasks.
					task = (Runnable) queue.elementAt(0);
					queue.removeElementAt(0);
				}
			}
			try {
				if (task != null) {
					task.run();
				}
				if (current != null && current.animate()) {
					dirty = true;
				}
				// Painting waits until the queue is empty, so a burst of events is painted once.
				// dirty stays set until then.
				if (dirty && queue.isEmpty()) {
					dirty = false;
					render();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	void setCurrent(Form f) {
		Form old = current;
		current = f;
		// The old form stays attached when the new one is a Dialog, or is the same form.
		if (old != null && old != f && !(f instanceof Dialog)) {
			Form.detachTree(old);
		}
		f.shown();
		f.doLayout(); // laid out at once, so that whoever showed it may read its size
		if (thread != null) {
			GameMidlet.show();
		}
		repaint();
	}

	private void render() {
		// Nothing is painted before initialize or while no form is shown.
		if (thread == null || current == null) {
			return;
		}
		current.paintScreen(new Graphics(GameMidlet.getGraphics()));
		GameMidlet.flush();
	}

	// ---- input

	public int getGameAction(int key) {
		// These key codes map to UP 1, DOWN 6, LEFT 2, RIGHT 5 and FIRE 8 without asking the
		// canvas.
		switch (key) {
			case -1: return 1;
			case -2: return 6;
			case -3: return 2;
			case -4: return 5;
			case -5: return 8;
			default:
				try {
					return thread == null ? 0 : GameMidlet.getGameAction(key);
				} catch (IllegalArgumentException e) {
					return 0;
				}
		}
	}

	public int getKeyAction(int key) {
		return getGameAction(key);
	}

	public int keyAction(int key) {
		return getGameAction(key);
	}

	public int getKeyType(int key) {
		return getGameAction(key);
	}

	/** Whether the focus (selection) is shown: not after pointer input. */
	public boolean shouldPaintFocus(Drawable c) {
		return !pointerMode;
	}

	public boolean isFocused(Drawable c) {
		return !pointerMode;
	}

	public boolean isFocused() {
		return !pointerMode;
	}

	public boolean isActive(Drawable c) {
		return !pointerMode;
	}

	/** A pointer was used. */
	public void onTouch() {
		pointerMode = true;
	}

	public boolean isDragActive() {
		return dragActive;
	}

	/** Speed of the last drag in pixels per millisecond. */
	public float getDragSpeed(boolean vertical) {
		return vertical ? speedY : speedX;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/** Hands the text of a native editor to the component edited (on the UI thread). */
	public static void send(Drawable c, String text) {
		instance.post(new Input(6, 0, 0, c, text));
	}

	/** The form commands are dispatched on. */
	public Form getCurrent() {
		return current;
	}

	public boolean isBuiltinSoundsEnabled() {
		return false;
	}

	/** Plays the feedback sound of an event. */
	public void playBuiltinSound(String event) {
		if (midlet != null) {
			AlertType.CONFIRMATION.playSound(Display.getDisplay(midlet));
		}
	}

	/** Queues an event of the canvas: 0 key press, 1 key release, 2/3/4 pointer press/drag/release, 5 size,
	 * 6 shown, 7 hidden. */
	public void postInput(int type, int x, int y) {
		post(new Input(type, x, y, null, null));
	}

	private void dispatch(int type, int x, int y) {
		Form f = current;
		// The size is stored even when no form is shown.
		if (type == 5) {
			width = x;
			height = y;
		}
		if (f == null) {
			return;
		}
		// Key events bring back focus painting after pointer use.
		if (type < 2) {
			pointerMode = false;
		}
		// A key press or pointer press that only wakes the screen is dropped. Releases and drags
		// still pass.
		if (activity != null && (type == 0 && activity.isReady() || type == 2 && activity.isBusy())) {
			return;
		}
		if (activity != null && type > 5) {
			if (type == 6) {
				activity.onRefresh();
			} else {
				activity.onPoll();
			}
		}
		switch (type) {
			case 0: f.keyPressed(x); break;
			case 1: f.keyReleased(x); break;
			case 2:
				onTouch();
				dragActive = false;
				speedX = speedY = 0;
				lastX = x;
				lastY = y;
				lastTime = System.currentTimeMillis();
				f.pointerPressed(x, y);
				break;
			case 3:
				// Moves of under 6 pixels (x plus y distance) from the last point are ignored
				// until a drag starts. After that every move counts.
				if (!dragActive && Math.abs(x - lastX) + Math.abs(y - lastY) < 6) {
					return;
				}
				dragActive = true;
				// dt is at least 1 ms, so there is no division by zero. E.g. 30 pixels in 10 ms
				// gives a speed of 3.0.
				long now = System.currentTimeMillis(), dt = Math.max(1, now - lastTime);
				// Positive when the pointer moves toward smaller x or y.
				speedX = (lastX - x) / (float) dt;
				speedY = (lastY - y) / (float) dt;
				lastX = x;
				lastY = y;
				lastTime = now;
				f.pointerDragged(x, y);
				break;
			case 4: f.pointerReleased(x, y); break;
			case 5: f.invalidateLayout(true); break;
			default: repaint();
		}
	}

	private static final class Input implements Runnable {
		private final int type, x, y;
		private final Drawable edited;
		private final String text;

		Input(int type, int x, int y, Drawable edited, String text) {
			this.type = type;
			this.x = x;
			this.y = y;
			this.edited = edited;
			this.text = text;
		}

		public void run() {
			if (edited != null) {
				// The busy flag is cleared when the editor's text arrives.
				instance.busy = false;
				edited.onEditComplete(text);
			} else {
				instance.dispatch(type, x, y);
			}
		}
	}
}
