package ui.list;

import app.game.GameMidlet;
import app.geom.Size;
import java.util.Vector;
import theme.Style;

/** A text area: its text in one line or, wrapped at its width, in as many lines as it takes; unless read-only, FIRE
 * or a click edits the text in the native editor. */
public class TextLabel extends Drawable {
	public String text;
	/** Wraps the text into lines. */
	public boolean multiline;
	/** The lines of the text at the width they were made for, and the text they were made of. */
	public String[] lines;
	public Object cachedLayout;
	private int lineWidth;
	boolean editable = true, editing;
	/** Most characters the text takes; MIDP TextField constraints (2 numeric, 0x200000 sentence caps). */
	int maxSize = 160;
	public int constraints;
	int columns = 10, gap;

	/** The byte marks the public twin of the constructor (as elsewhere in the code); it carries nothing. */
	public TextLabel(String text, byte unused) {
		this.text = text == null ? "" : text;
		name = "TextArea";
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidateLayout(true);
		repaint();
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/** Shows the text in as many lines as it takes. */
	public void setWrapping() {
		multiline = true;
		invalidateLayout(true);
	}

	public void initToggle() {
		setWrapping();
	}

	public void setReadOnly() {
		setWrapping();
		editable = false;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	/** Preferred width, in characters. */
	public void setColumns(int columns) {
		this.columns = columns;
		invalidateLayout(true);
	}

	/** Space between the lines, in pixels. */
	public void setGap(int gap) {
		this.gap = gap;
		invalidateLayout(true);
	}

	/** The lines of the text at the width w (pixels). */
	final String[] getLines(Font f, int w) {
		// The cache is compared by reference, so it is reused only for the same String object and
		// the same width.
		if (cachedLayout != text || lineWidth != w) {
			Vector v = new Vector();
			for (int start = 0, n = text.length(); start < n;) {
				int end = start, space = -1;
				// The first character of a line is always taken, even when wider than w, so every
				// pass moves on. A line also stops at a newline.
				while (end < n && text.charAt(end) != '\n' && (end == start || f.stringWidth(text.substring(start, end + 1)) <= w)) {
					if (text.charAt(end) == ' ') {
						space = end;
					}
					end++;
				}
				// A width cut falls back to the last space after the line's start. With no such
				// space the word is cut mid-way. E.g. "ab cd" where "ab c" is too wide: end stops
				// at 3, falls back to the space at 2, and gives "ab" and "cd".
				if (end < n && text.charAt(end) != '\n' && space > start) {
					end = space;
				}
				v.addElement(text.substring(start, end));
				// The space or newline a line ended at is skipped. After a mid-word cut the next
				// line starts at the cut character.
				start = end < n && (text.charAt(end) == ' ' || text.charAt(end) == '\n') ? end + 1 : end;
			}
			lines = new String[v.size()];
			v.copyInto(lines);
			cachedLayout = text;
			lineWidth = w;
		}
		return lines;
	}

	private int textWidth(Style s) {
		// Before the first layout the width is 0, so the screen width is used instead.
		return (getWidth() > 0 ? getWidth() : UiThread.getInstance().getScreenWidth()) - s.getPadding(1) - s.getPadding(3);
	}

	protected Size getContentBounds() {
		Style s = getStyle();
		Font f = s.font;
		// On one line the preferred width is columns times the width of 'W', whatever the text.
		int w = multiline ? Math.min(f.stringWidth(text), textWidth(s)) : columns * f.charWidth('W');
		// Empty text still takes one row.
		int rows = multiline ? Math.max(1, getLines(f, textWidth(s)).length) : 1;
		return new Size(w + s.getPadding(1) + s.getPadding(3), rows * (f.getHeight() + gap) + s.getPadding(0) + s.getPadding(2));
	}

	/** Wrapped at the width it got, the text may take other lines than it was measured with. */
	protected void onLayoutChanged() {
		// Wrapping at the width actually given can change the line count. The layout is redone
		// only when the height differs, which stops the loop.
		if (multiline && getPreferredSize().height != getContentBounds().height) {
			invalidateLayout(true);
		}
	}

	public void paint(Graphics g) {
		Style s = currentStyle();
		Font f = s.font;
		g.setFont(f);
		g.setColor(s.foregroundColor);
		// Half the gap goes above the first line, so each line sits centered in its own height
		// plus gap.
		int w = textWidth(s), x = getX() + s.getPadding(rtl, 1), y = getY() + s.getPadding(0) + gap / 2;
		String[] l = multiline ? getLines(f, w) : new String[] { text };
		for (int i = 0; i < l.length; i++, y += f.getHeight() + gap) {
			int lw = f.stringWidth(l[i]);
			g.drawString(l[i], s.alignment == 4 ? x + (w - lw) / 2 : s.alignment == 3 ? x + w - lw : x, y);
		}
	}

	public void onKeyRelease(int key) {
		// Game action 8 is FIRE; key code -5 maps to it.
		if (UiThread.getInstance().getGameAction(key) == 8) {
			edit();
		}
	}

	protected void notifyPressed() {
		edit();
	}

	/** Edits the text in the native editor; its OK hands the text to onEditComplete. */
	final void edit() {
		if (editable && enabled && !editing) {
			// Guards against a second edit while GameMidlet.edit is still running. The length
			// limit is raised to the current text length so existing text fits.
			editing = true;
			// a numeric field's editor takes a phone keypad's digits, any number of them (TextField.PHONENUMBER)
			GameMidlet.edit(this, text, Math.max(maxSize, text.length()), (constraints & 0xffff) == 2 ? 3 : constraints);
			editing = false;
		}
	}

	protected void onEditComplete(String text) {
		setText(text);
	}
}
