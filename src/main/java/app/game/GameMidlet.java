package app.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;
import ui.list.Drawable;
import ui.list.UiThread;

/** The bridge between the toolkit's display (UiThread) and the lcdui canvas (GameView): it shows the canvas, hands
 * its graphics out, forwards its input events, and edits text in a native TextBox. */
public final class GameMidlet {
	static Display display;
	static final Command okCommand = new Command("OK", Command.OK, 1);
	private static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);
	private static GameMidlet instance;
	private final GameView view = new GameView(this);
	final UiThread uiThread = UiThread.getInstance();
	TextBox textBox;
	Drawable callback;

	/** Creates the full-screen canvas of the MIDlet. */
	public static void start(MIDlet midlet) {
		display = Display.getDisplay(midlet);
		instance = new GameMidlet();
		instance.view.setFullScreenMode(true);
	}

	static Displayable getView(GameMidlet game) {
		return game.view;
	}

	public static void show() {
		// Not while a TextBox edit is open, so the editor stays on screen.
		if (display.getCurrent() != instance.view && instance.textBox == null) {
			display.setCurrent(instance.view);
		}
	}

	public static void setFullScreen(boolean fullScreen) {
		instance.view.setFullScreenMode(fullScreen);
	}

	public static int getWidth() {
		return instance.view.getWidth();
	}

	public static int getHeight() {
		return instance.view.getHeight();
	}

	public static int getGameAction(int key) {
		return instance.view.getGameAction(key);
	}

	/** The graphics of the off-screen buffer, clipped to the screen. */
	public static Graphics getGraphics() {
		Graphics g = instance.view.getGraphics();
		// Every call clips to the canvas size.
		g.setClip(0, 0, getWidth(), getHeight());
		return g;
	}

	public static void flush() {
		instance.view.flushGraphics();
	}

	/** Edits the text of c in a native TextBox; returns when the user is done (OK hands the text to c). */
	public static void edit(Drawable c, String text, int maxSize, int constraints) {
		GameMidlet game = instance;
		game.callback = c;
		// Empty title. The current text is the starting value, limited to maxSize characters with
		// the given TextField constraints.
		game.textBox = new TextBox("", text, maxSize, constraints);
		game.textBox.addCommand(okCommand);
		game.textBox.addCommand(cancelCommand);
		game.textBox.setCommandListener(game.view);
		display.setCurrent(game.textBox);
		// Reset before invokeAndBlock runs the view, so the edit starts not stopped.
		game.view.setStopped(false);
		UiThread.getInstance().invokeAndBlock(game.view);
	}

	/**
	 * postInput codes: 0 key press, 1 key release, 2 pointer press, 3 drag, 4 pointer release, 5
	 * size change, 6 shown, 7 hidden.
	 */
	static void keyPressed(int key) {
		UiThread.getInstance().postInput(0, key, 0);
	}

	static void keyReleased(int key) {
		UiThread.getInstance().postInput(1, key, 0);
	}

	static void pointerPressed(GameMidlet game, int x, int y) {
		UiThread.getInstance().postInput(2, x, y);
	}

	static void pointerDragged(GameMidlet game, int x, int y) {
		UiThread.getInstance().postInput(3, x, y);
	}

	static void pointerReleased(GameMidlet game, int x, int y) {
		UiThread.getInstance().postInput(4, x, y);
	}

	static void sizeChanged(int w, int h) {
		UiThread.getInstance().postInput(5, w, h);
	}

	static void showNotify() {
		UiThread.getInstance().postInput(6, 0, 0);
	}

	/** Hidden (another displayable or the phone's screen): no pointer is held any longer. */
	static void hideNotify() {
		// A pointer release at -1,-1 ends any press or drag in progress, and it is posted before
		// the hidden event.
		UiThread.getInstance().postInput(4, -1, -1);
		UiThread.getInstance().postInput(7, 0, 0);
	}
}
