/*
 * Draws a check box inside the button's right padding, a square of font height minus 4 pixels, and
 * widens the measured content by that square plus 2. Each press flips the checked state before the
 * button's own press handling runs.
 */
package ui.list;

/** A check box: a button that toggles its checked state when pressed. */
public class Indicator extends Button {
	private boolean checked;

	public Indicator() {
		super("");
		name = "CheckBox";
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		repaint();
	}

	protected void notifyPressed() {
		setChecked(!checked);
		super.notifyPressed();
	}

	protected app.geom.Size getContentBounds() {
		app.geom.Size s = super.getContentBounds();
		int box = getStyle().font.getHeight() - 4;
		return new app.geom.Size(s.width + box + 2, Math.max(s.height, box));
	}

	public void paint(Graphics g) {
		theme.Style s = currentStyle();
		int box = s.font.getHeight() - 4, x = getX() + getWidth() - s.getPadding(3) - box, y = getY() + (getHeight() - box) / 2;
		g.drawRect(x, y, box - 1, box - 1);
		if (checked) {
			// With a 14-pixel font, the box is 10 pixels and the fill is 4 pixels, inset 3 from
			// each side.
			g.fillRect(x + 3, y + 3, box - 6, box - 6);
		}
		super.paint(g);
	}
}
