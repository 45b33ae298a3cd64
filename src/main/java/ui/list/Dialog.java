package ui.list;

import app.event.Placement;

/** A modal form shown over the current one, in a box of its preferred height; a command closes it. */
public class Dialog extends Form {
	private Form previous;
	private DialogButton lastCommand;
	boolean showing;
	private String position = "Center";

	public Dialog() {
		this("");
	}

	public Dialog(String title) {
		super(title);
		name = "Dialog";
		opaque = false;
		this.title.name = "DialogTitle";
		body.name = "DialogBody";
		showTitle = title != null && title.length() > 0;
	}

	/** Shows the dialog and waits until it is closed; returns the command that closed it (or null). */
	public DialogButton show() {
		return showAndWait();
	}

	public DialogButton showAndWait() {
		UiThread ui = UiThread.getInstance();
		lastCommand = null;
		showing = true;
		if (ui.isOnUiThread()) {
			run();
			ui.runWhile(this, null);
		} else {
			ui.post(this);
			synchronized (this) {
				while (showing) {
					try {
						wait();
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}
		return lastCommand;
	}

	public void run() {
		UiThread ui = UiThread.getInstance();
		if (showing && ui.current != this) {
			previous = ui.current;
			ui.setCurrent(this);
		}
	}

	/** Shows the dialog and returns at once (a progress box closed by the code). */
	public void showModeless() {
		showing = true;
		UiThread.getInstance().post(this);
	}

	public DialogButton getSelectedButton() {
		return lastCommand;
	}

	/** Where the box stands: "North", "Center" or "South". */
	public void setAlignment(String position) {
		this.position = position;
		invalidateLayout(true);
	}

	public void dispose() {
		if (!showing) {
			return;
		}
		showing = false;
		onDispose();
		UiThread ui = UiThread.getInstance();
		if (ui.current == this && previous != null) {
			Form back = previous; // a dialog below that was closed meanwhile is skipped
			while (back instanceof Dialog && !((Dialog) back).showing && ((Dialog) back).previous != null) back = ((Dialog) back).previous;
			ui.setCurrent(back);
		}
		synchronized (this) {
			notifyAll();
		}
		ui.repaint();
	}

	public void dismiss() {
		dispose();
	}

	/** Called when the dialog closes. */
	protected void onDispose() {
	}

	/** Called when the screen size changed. */
	public void onSizeChanged(int w, int h) {
	}

	public void dispatchCommand(DialogButton cmd, Placement evt) {
		if (cmd != menuCommand) {
			lastCommand = cmd;
			dispose();
		}
		super.dispatchCommand(cmd, evt);
	}

	void doLayout() {
		int w = getWidth(), h = getHeight();
		super.doLayout();
		if (w != getWidth() || h != getHeight()) {
			onSizeChanged(getWidth(), getHeight());
		}
		w = getWidth() - 16;
		h = getHeight() - bar.getHeight() - 16;
		int th = showTitle ? title.getContentHeight() : 0;
		int bh = Math.min(body.getContentHeight() + th, h);
		int y = "North".equals(position) ? 8 : "South".equals(position) ? 8 + h - bh : 8 + (h - bh) / 2;
		title.setBounds(8, y, w, th);
		body.setBounds(8, y + th, w, bh - th);
		layoutTree(title);
		layoutTree(body);
	}

	void paintScreen(Graphics g) {
		if (previous != null) {
			previous.paintScreen(g);
		}
		super.paintScreen(g);
		int top = showTitle ? title.getY() : body.getY();
		g.setColor(0x808080);
		g.drawRect(body.getX() - 1, top - 1, body.getWidth() + 1, body.getY() + body.getHeight() - top + 1);
	}
}
