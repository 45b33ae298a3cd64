package theme;

import app.geom.Size;
import ui.list.Drawable;
import ui.list.Image2;
import ui.list.ListBox;

/** The look and feel: defaults the components read (list placement, scrollbar, smooth scrolling, combo image). */
public final class StyleTheme {
	public int defaultY;
	/** Default smooth (animated) scrolling of the components. */
	public boolean smoothScrolling;
	public Image2 comboImage;

	public int getScrollbarWidth() {
		return 4;
	}

	/** Width of the widest of the first visible items, height of all items. */
	public Size getListPreferredSize(ListBox list) {
		// Only the first visibleCount items are measured, but the height counts all n items, each
		// as tall as the tallest measured one plus itemGap.
		int n = list.model.getSize(), w = 0, h = 0;
		for (int i = 0; i < Math.min(n, list.visibleCount); i++) {
			// Each measured item is bound with its index and selection state, so the selected row
			// is measured in its selected look.
			Drawable c = list.renderer.bindWith(list, list.model.getValue(i), i, i == list.getSelectedIndex());
			Size s = c.getPreferredSize();
			Style m = c.getStyle();
			w = Math.max(w, s.width + m.getMargin(1) + m.getMargin(3));
			h = Math.max(h, s.height + m.getMargin(0) + m.getMargin(2));
		}
		Style s = list.getStyle();
		return new Size(w + s.getPadding(1) + s.getPadding(3), n * (h + list.itemGap) + s.getPadding(0) + s.getPadding(2));
	}
}
