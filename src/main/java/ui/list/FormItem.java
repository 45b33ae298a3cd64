package ui.list;

import app.event.Placement;
import app.event.PlacementListener;
import app.event.PositionListener;
import app.listener.ListenerList;
import resources.Strings;
import theme.Style;

/** A text field edited in place: a caret, the input modes ("Abc", "abc", "ABC", "123") changed with '#', multi-tap
 * of the digit keys of a keypad (a keyboard's letters are typed as they come), a maximum length, the numeric
 * constraint and a hint shown while it is empty. Left/right move the caret, clear deletes before it (held: all).
 * While focused it blinks its caret and may put its clear and edit commands on its form (installCommands). */
public class FormItem extends TextLabel {
	/** The characters of the keypad keys '0'..'9' in the letter modes. */
	private static final String[] KEYS = { " 0", ".,?!'\"1-()@/:_", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };
	/** The symbols a field offers. */
	public char[] keyChars = ".,?!$@'-_)(:;&/~\\%*#+>=<\"".toCharArray();
	public String modeLabel;
	/** Shows how many characters are left after the mode label. */
	public boolean showCounter;
	/** Scrolls the text sideways to keep the caret in sight. */
	public boolean wrapText = true;
	/** A multi-tap character is typed that the same key may still change; the caret blinked or a tap was taken. */
	public boolean pendingUpdate, repaintNeeded;
	private String[] modes = { "Abc", "abc", "ABC", "123" };
	private int mode, caret, lastKey, tapIndex;
	private long lastTime, blinkTime, pressTime;
	private boolean caretOn;
	private String hint;
	private PlacementListener listener;
	private final ListenerList dataListeners = new ListenerList();
	private final DialogButton clearCommand = new FieldCommand(Strings.getInstance().get("clear", "Clear"), this);
	private final DialogButton editCommand = new FieldCommand(Strings.getInstance().get("edit", "Edit"), this);
	private DialogButton original;

	public FormItem() {
		super("", (byte) 0);
		name = "TextField";
		setHandlesInput(true);
		updateDisplay();
	}

	/** '+' is typed with '*' on a keypad. */
	public static boolean isPlusKey(int key) {
		return key == '*' || key == '+';
	}

	/** Keys that do not type: clear and the mode key. */
	public static boolean isSpecialKey(int key) {
		return key == -8 || key == '#';
	}

	public int getCaret() {
		return caret;
	}

	public void setCaret(int pos) {
		// Clamped to 0..length, so moving left at 0 or right at the end stays put.
		caret = Math.max(0, Math.min(pos, text.length()));
		repaint();
	}

	public int getCaretPosition() {
		return getCaret();
	}

	public void setCaretPosition(int pos) {
		setCaret(pos);
	}

	public String getInputText() {
		return getText();
	}

	/** Keeps the caret where it is (within the new text) and tells the data listeners. */
	public void setText(String text) {
		super.setText(text);
		// Re-clamps the caret when the new text is shorter.
		setCaret(caret);
		fireDataChanged(0, caret);
	}

	/** Inserts s at the caret unless the text would get too long or s breaks the numeric constraint. */
	public void insertText(String s) {
		// One non-digit rejects the whole string under the numeric constraint.
		for (int i = 0; (constraints & 0xffff) == 2 && i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return;
			}
		}
		// All or nothing: text that would exceed maxSize is not truncated, it is dropped.
		if (text.length() + s.length() <= maxSize) {
			int at = caret;
			// The caret moves before setText, which clamps it to the new text and reports it to
			// the data listeners.
			caret += s.length();
			setText(text.substring(0, at) + s + text.substring(at));
		}
	}

	/** Deletes the character before the caret. */
	public void deleteBackward() {
		if (caret > 0) {
			pendingUpdate = false;
			caret--;
			setText(text.substring(0, caret) + text.substring(caret + 1));
		}
	}

	/** The text changed (0 set) at index: tells the data listeners. */
	public void fireDataChanged(int type, int index) {
		dataListeners.fire(type, index);
	}

	/** Clear held down: deletes the whole text. */
	protected void clearInput() {
		setText("");
	}

	public void onKeyPress(int key) {
		handleKey(key);
	}

	public void onKeyRelease(int key) {
		handleKeyRelease(key);
	}

	/** A key pressed: up/down are left to the form (focus), left/right move the caret; clear deletes, '#' changes
	 * the mode, others type. */
	public void handleKey(int key) {
		int action = UiThread.getInstance().getGameAction(key);
		pressTime = System.currentTimeMillis();
		// Up and down clear handlesInput so the form moves the focus; every other key keeps it.
		setHandlesInput(action != 1 && action != 6);
		if (action == 2 || action == 5) {
			pendingUpdate = false;
			setCaret(caret + (action == 2 ? -1 : 1));
		} else if (key == -8 && editable) {
			deleteBackward();
		} else if (key == '#') {
			pendingUpdate = false;
			mode = (mode + 1) % modes.length;
			updateDisplay();
		} else if (action != 8 && key > 0 && editable) {
			handlePress(key);
		}
	}

	/** Types the character of a key: a digit key of a keypad gives, in a letter mode, the first of its characters,
	 * pressed again within a second the next one in place of it; other keys type their character. */
	public void handlePress(int key) {
		long now = System.currentTimeMillis();
		String m = modes[mode];
		// Multi-tap applies only to digit keys in a letter mode and a keyboard mode below 2.
		String chars = key >= '0' && key <= '9' && !m.equals("123") && UiThread.getInstance().getKeyboardMode() < 2 ? KEYS[key - '0'] : String.valueOf((char) key);
		boolean again = pendingUpdate && key == lastKey && now - lastTime < 1000;
		// Example: key '2' cycles a, b, c, 2, then back to a.
		tapIndex = again ? (tapIndex + 1) % chars.length() : 0;
		if (again) {
			// The previous tap's character is replaced, not appended.
			deleteBackward();
		}
		pendingUpdate = false;
		char c = chars.charAt(tapIndex);
		int n = text.length();
		// Only keypad letters are cased: "ABC" always, "Abc" only at the start of the text, so '2'
		// at caret 0 types 'A'.
		insertText(String.valueOf(chars.length() > 1 && (m.equals("ABC") || m.equals("Abc") && caret == 0) ? Character.toUpperCase(c) : c));
		// Pending only if the insert took, so a rejected tap (too long, numeric) does not delete
		// on the next tap.
		pendingUpdate = chars.length() > 1 && text.length() > n;
		lastKey = key;
		lastTime = now;
	}

	/** A key released: FIRE edits in the native editor, clear held for a second deletes all. */
	public void handleKeyRelease(int key) {
		// A short clear already deleted one character on the press; held a second or more it then
		// deletes everything.
		if (key == -8 && editable && System.currentTimeMillis() - pressTime >= 1000) {
			clearInput();
		} else {
			super.onKeyRelease(key);
		}
	}

	public void setInputModes(String[] modes) {
		this.modes = modes;
		// The first mode becomes current; modes must not be empty, as updateDisplay reads
		// modes[0].
		mode = 0;
		updateDisplay();
	}

	public void setHints(String[] modes) {
		setInputModes(modes);
	}

	/** Takes digits only. */
	public void applyNumericConstraint() {
		constraints = 2;
		setInputModes(new String[] { "123" });
	}

	/** Text shown while the field is empty. */
	public void setHint(String hint) {
		this.hint = hint;
		repaint();
	}

	public void setMaxLength(int maxSize) {
		setMaxSize(maxSize);
	}

	public void setSendEnabled(boolean editable) {
		setEditable(editable);
	}

	public boolean isBlocked() {
		return !isEnabled();
	}

	/** True while its form is shown. */
	public boolean isShowing() {
		return initialized;
	}

	/** True while the text is edited in the native editor. */
	public boolean isLocked() {
		return editing;
	}

	public boolean isInputActive() {
		return isLocked();
	}

	/** Goes back to the first input mode (the text typed so far stays: ConversationScreen resets its input on each
	 * update of the contact). */
	public void reset() {
		pendingUpdate = false;
		mode = 0;
		updateDisplay();
	}

	/** Shows the current input mode. */
	public void updateDisplay() {
		modeLabel = modes[mode];
		repaint();
	}

	/** Told when the text was edited natively. */
	public void setListener(PlacementListener listener) {
		this.listener = listener;
	}

	/** Told of each change of the text. */
	public void addPositionListener(PositionListener listener) {
		dataListeners.addListener(listener);
	}

	public void removeListener(PositionListener listener) {
		dataListeners.removeListener(listener);
	}

	public Form getCommandBar() {
		return getForm();
	}

	/** Hook: puts the field's clear and edit commands on its form while it has the focus and returns the command
	 * they cover; a plain field leaves the form's commands as they are. */
	protected DialogButton installCommands(DialogButton clear, DialogButton edit) {
		return null;
	}

	/** Hook: takes the field's commands off its form when it loses the focus. */
	protected void removeCommands(DialogButton clear, DialogButton edit, DialogButton original) {
		Form f = getForm();
		if (f != null) {
			f.removeCommand(clear);
			f.removeCommand(edit);
		}
	}

	/** Puts the field's commands on its form again. */
	protected void reinstallCommands() {
		removeCommands(clearCommand, editCommand, original);
		original = installCommands(clearCommand, editCommand);
	}

	protected void focusGained() {
		super.focusGained();
		// The focus always puts the caret at the end.
		setCaret(text.length());
		Form f = getForm();
		if (f != null) {
			f.registerAnimated(this);
			if (editable) {
				original = installCommands(clearCommand, editCommand);
			}
		}
	}

	protected void focusLost() {
		super.focusLost();
		pendingUpdate = false;
		deregisterAnimated();
		removeCommands(clearCommand, editCommand, original);
	}

	protected void onAttach() {
		super.onAttach();
		onResume();
	}

	/** Its form is shown (again). */
	protected void onResume() {
		updateDisplay();
	}

	protected void onEditComplete(String text) {
		setText(text);
		setCaret(text.length());
		if (listener != null) {
			listener.onAction(new Placement(this));
		}
	}

	/** Blinks the caret; a multi-tap character is taken after a second. */
	public boolean updateAnimation() {
		long now = System.currentTimeMillis();
		// Same one-second window as handlePress: after it the next tap starts a new character.
		if (pendingUpdate && now - lastTime >= 1000) {
			pendingUpdate = false;
			repaintNeeded = true;
		}
		// Toggles every 500 ms; repaintNeeded stays true until paint clears it.
		if (now - blinkTime >= 500) {
			blinkTime = now;
			caretOn = !caretOn;
			repaintNeeded = true;
		}
		return repaintNeeded;
	}

	public void paint(Graphics g) {
		repaintNeeded = false;
		Style s = currentStyle();
		Font f = s.font;
		int pad = s.getPadding(rtl, 1), w = getWidth(), fh = f.getHeight(), y = (getHeight() - fh) / 2;
		String mode = showCounter ? modeLabel + " " + (maxSize - text.length()) : modeLabel;
		// Mode label and caret appear only while focused, editable and the UI is not busy; a zero
		// width hides both.
		int modeWidth = isFocused() && editable && !UiThread.getInstance().isBusy() ? f.stringWidth(mode) : 0;
		int caretX = f.widthUpTo(text, caret), shift = 0;
		// Shifts left so the caret sits just inside the text area. Example: w=100, modeWidth=20,
		// pad=2, caretX=90 gives shift = 100-20-4-90-1 = -15, caret drawn at x 77 of a 2..78 area.
		if (wrapText && w > fh << 1 && caretX >= w - modeWidth - (pad << 1)) {
			shift = w - modeWidth - (pad << 1) - caretX - 1;
		}
		g.translate(getX(), getY());
		// Saved because clipRect only narrows; restored before the mode label is drawn outside the
		// text area.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(pad, 0, w - modeWidth - (pad << 1), getHeight());
		if (text.length() == 0 && hint != null) {
			g.setColor(0x999999);
			g.drawString(hint, pad, y);
		} else {
			g.drawString(text, pad + shift, y);
		}
		if (pendingUpdate) {
			// Underlines the pending multi-tap character, from caret-1 to caret.
			g.fillRect(pad + shift + f.widthUpTo(text, caret - 1), y + fh - 1, f.widthUpTo(text, caret) - f.widthUpTo(text, caret - 1), 1);
		}
		if (modeWidth > 0 && caretOn) {
			g.fillRect(pad + shift + caretX, y, 1, fh);
		}
		g.setClip(cx, cy, cw, ch);
		if (modeWidth > 0) {
			g.drawString(mode, w - modeWidth - s.getPadding(rtl, 3), y);
		}
		g.translate(-getX(), -getY());
	}

	/** The clear and edit commands of a field: they work on the field and go no further. */
	private static final class FieldCommand extends DialogButton {
		private final FormItem field;

		FieldCommand(String label, FormItem field) {
			super(label);
			this.field = field;
		}

		public void actionPerformed(Placement evt) {
			// Consumed so the form's command listeners never see field commands.
			evt.consumed = true;
			if (this == field.clearCommand) {
				field.deleteBackward();
			} else {
				field.edit();
			}
		}
	}
}
