/*
 * Measures and paints one line of text with an optional icon before it. getContentBounds sizes the
 * label from font metrics, icon size and padding. paint fits the text into the width left after
 * padding, cutting it with "..." when it overflows. It then places icon and text as one block by
 * the style's alignment and centres each vertically. The text and icon setters invalidate the
 * layout and repaint, so a change is measured again.
 */
package ui.list;

import app.geom.Size;
import theme.Style;

/** Text and/or an icon, aligned by its style (3 right, 4 center, else left). */
public class Label extends Drawable {
	private String text;
	private Image2 icon;
	private int gap = 2;
	/** Cuts the text with "..." when it does not fit. */
	public boolean endsWith3Points = true;

	public Label() {
		this("");
	}

	public Label(String text) {
		this.text = text;
		name = "Label";
		focusable = false;
	}

	public Label(Image2 icon) {
		this("");
		this.icon = icon;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		invalidateLayout(true);
		repaint();
	}

	public void setLabel(String text) {
		setText(text);
	}

	public void setImage(Image2 icon) {
		this.icon = icon;
		invalidateLayout(true);
		repaint();
	}

	public void setIcon(Image2 icon) {
		setImage(icon);
	}

	public void setGap(int gap) {
		this.gap = gap;
	}

	/** Marks a renderer; as it is in no form, it asks for no repaint (see Drawable.repaint). */
	public void setCellRenderer(boolean cellRenderer) {
	}

	protected Size getContentBounds() {
		Style s = getStyle();
		// Null or empty text gives width 0 and so height 0, which makes an icon-only label exactly
		// as tall as its icon.
		int w = text == null || text.length() == 0 ? 0 : s.font.stringWidth(text), h = w > 0 ? s.font.getHeight() : 0;
		if (icon != null) {
			// The gap counts only when there is text: text 40 wide, icon 16, gap 2 gives 58.
			w += icon.getWidth() + (w > 0 ? gap : 0);
			h = Math.max(h, icon.getHeight());
		}
		return new Size(w + s.getPadding(1) + s.getPadding(3), h + s.getPadding(0) + s.getPadding(2));
	}

	public void paint(Graphics g) {
		Style s = currentStyle();
		g.setFont(s.font);
		g.setColor(s.foregroundColor);
		int left = getX() + s.getPadding(rtl, 1), width = getWidth() - s.getPadding(1) - s.getPadding(3);
		int top = getY() + s.getPadding(0), height = getHeight() - s.getPadding(0) - s.getPadding(2);
		String t = text == null ? "" : text;
		// The icon's share includes the gap only if the text is not empty, matching
		// getContentBounds.
		int iw = icon == null ? 0 : icon.getWidth() + (t.length() > 0 ? gap : 0);
		if (endsWith3Points && t.length() > 1 && iw + s.font.stringWidth(t) > width) {
			// Drops one character at a time until text plus "..." fits, but keeps at least one
			// character, so a very narrow label still shows one letter and "...".
			while (t.length() > 1 && iw + s.font.stringWidth(t + "...") > width) {
				t = t.substring(0, t.length() - 1);
			}
			t += "...";
		}
		int w = iw + s.font.stringWidth(t);
		// With width 100 and w 60, centring gives left+20 and right alignment left+40; a block
		// wider than the width starts left of the padding.
		int x = s.alignment == 4 ? left + (width - w) / 2 : s.alignment == 3 ? left + width - w : left;
		if (icon != null) {
			g.drawImage(icon, x, top + (height - icon.getHeight()) / 2);
		}
		g.drawString(t, x + iw, top + (height - s.font.getHeight()) / 2);
	}
}
