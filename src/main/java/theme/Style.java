/*
 * Holds the mutable visual attributes of one component, written through public fields or setters
 * and read by layouts and painters. Padding and margin are four-entry arrays indexed by side, and
 * the getters taking rtl swap left and right, so one theme can be drawn mirrored.
 */
package theme;

import app.util.Border;
import ui.list.Font;
import ui.theme.BackgroundPainter;

/** The look of a component: colours, background transparency, font, alignment, padding and margin per side
 * (0 top, 1 left, 2 bottom, 3 right), border and background painter. */
public class Style {
	public int foregroundColor;
	/**
	 * Defaults: background 0xffffff, foreground 0, alignment 1, and the font Font.getFont(0, 0,
	 * 0).
	 */
	public int backgroundColor = 0xffffff;
	public int transparency;
	public int alignment = 1;
	public Font font = Font.getFont(0, 0, 0);
	public Border border;
	public BackgroundPainter painter;
	private final int[] padding = new int[4];
	private final int[] margin = new int[4];

	/**
	 * For right-to-left, odd sides become 4 - side, so 1 (left) and 3 (right) swap; top 0 and
	 * bottom 2 stay as they are.
	 */
	private static int side(boolean rtl, int side) {
		return rtl && (side & 1) == 1 ? 4 - side : side;
	}

	public int getPadding(boolean rtl, int side) {
		return padding[side(rtl, side)];
	}

	/**
	 * Reads the side as given, without regard to text direction.
	 */
	public int getPadding(int side) {
		return padding[side];
	}

	public int getMargin(boolean rtl, int side) {
		return margin[side(rtl, side)];
	}

	public int getMargin(int side) {
		return margin[side];
	}

	/**
	 * The parameters come in the order top, bottom, left, right, unlike the array's side order 0
	 * top, 1 left, 2 bottom, 3 right.
	 */
	public void setPadding(int top, int bottom, int left, int right) {
		padding[0] = top;
		padding[2] = bottom;
		padding[1] = left;
		padding[3] = right;
	}

	/** The padding of one side (0 top, 1 left, 2 bottom, 3 right). */
	public void setPadding(int side, int value, boolean override) {
		padding[side] = value;
	}

	public void setMargin(int top, int bottom, int left, int right) {
		margin[0] = top;
		margin[2] = bottom;
		margin[1] = left;
		margin[3] = right;
	}

	public void setBackgroundTransparency(int transparency, boolean override) {
		this.transparency = transparency;
	}

	public void setBackgroundColor(int color, boolean override) {
		backgroundColor = color;
	}

	public void setBackground(int color) {
		backgroundColor = color;
	}

	public void setColor(int color) {
		foregroundColor = color;
	}

	public void setForeground(int color) {
		foregroundColor = color;
	}

	public void setForeground(int color, boolean override) {
		foregroundColor = color;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/** Keeps face and size, changes the style bits (bold, italic, underlined). */
	public void setFont(int style) {
		// Builds a new font from the current font's face and size, so a later setFont(Font)
		// replaces these style bits.
		font = Font.getFont(font.getFace(), style, font.getSize());
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setAlignment(int alignment, boolean override) {
		this.alignment = alignment;
	}

	public void setAnchor(int alignment) {
		this.alignment = alignment;
	}

	public void setBorder(Border border) {
		this.border = border;
	}

	public void setBackgroundPainter(BackgroundPainter painter) {
		this.painter = painter;
	}
}
