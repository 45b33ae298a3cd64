/*
 * Wraps an lcdui Graphics and keeps the current toolkit Font beside it for callers to measure
 * with; drawing calls pass through, strings are anchored at their top-left and images paint
 * themselves.
 */
package ui.list;

/** Drawing surface of the toolkit: a thin wrapper of the lcdui Graphics. */
public final class Graphics {
	final javax.microedition.lcdui.Graphics g;
	public Font font;

	Graphics(javax.microedition.lcdui.Graphics g) {
		this.g = g;
		// The font field starts as a wrapper of the default font rather than being read from g.
		this.font = Font.getDefault();
	}

	public void setColor(int color) {
		// Only the low 24 bits are kept, so 0xff0081b8 becomes 0x0081b8.
		g.setColor(color & 0xffffff);
	}

	public void setFont(Font f) {
		// A null font leaves both the field and the lcdui font unchanged.
		if (f != null) {
			font = f;
			g.setFont(f.font);
		}
	}

	public void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	/** Clears the cell of a character (drawn over by an image). */
	public void drawChar(int x, int y, int w, int h) {
		// Fills the cell with the current colour.
		fillRect(x, y, w, h);
	}

	public void drawRect(int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public void drawString(String s, int x, int y) {
		g.drawString(s, x, y, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
	}

	public void drawImage(Image2 img, int x, int y) {
		if (img != null) {
			// Painting goes through paintAt so image subclasses can draw themselves.
			img.paintAt(this, null, x, y);
		}
	}

	public int getClipX() {
		return g.getClipX();
	}

	public int getClipY() {
		return g.getClipY();
	}

	public int getClipWidth() {
		return g.getClipWidth();
	}

	public int getClipHeight() {
		return g.getClipHeight();
	}

	public void setClip(int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public void clipRect(int x, int y, int w, int h) {
		g.clipRect(x, y, w, h);
	}

	/**
	 * Translations add up; callers undo them with the opposite values.
	 */
	public void translate(int x, int y) {
		g.translate(x, y);
	}
}
