/*
 * Wraps an lcdui Font so toolkit code measures text through one type; each measuring method passes
 * straight to the wrapped font.
 */
package ui.list;

/** A font of the toolkit: wraps the lcdui Font. */
public final class Font {
	/**
	 * Package-private so Graphics can hand the lcdui font to its own drawing surface.
	 */
	final javax.microedition.lcdui.Font font;

	private Font(javax.microedition.lcdui.Font font) {
		this.font = font;
	}

	/**
	 * Each call makes a new wrapper around the font lcdui returns.
	 */
	public static Font getFont(int face, int style, int size) {
		return new Font(javax.microedition.lcdui.Font.getFont(face, style, size));
	}

	static Font getDefault() {
		return new Font(javax.microedition.lcdui.Font.getDefaultFont());
	}

	public int getFace() {
		return font.getFace();
	}

	public int getSize() {
		return font.getSize();
	}

	public int charWidth(char c) {
		return font.charWidth(c);
	}

	public int charsWidth(char[] chars, int offset, int length) {
		return font.charsWidth(chars, offset, length);
	}

	public int stringWidth(String s) {
		return font.stringWidth(s);
	}

	/** Width of the first n characters of s. */
	public int widthUpTo(String s, int n) {
		// n is clamped to the string length, so "abc" with n = 5 measures all three characters.
		return font.substringWidth(s, 0, Math.min(n, s.length()));
	}

	public int getHeight() {
		return font.getHeight();
	}
}
