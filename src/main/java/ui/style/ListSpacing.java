package ui.style;

import app.event.Placement;
import app.event.PlacementListener;
import ui.list.Drawable;
import ui.list.Form;

/** Picks an item of a picker grid (rows x columns): the dialog showing the grid closes with its own command, as if
 * that soft key had been pressed. */
public final class ListSpacing implements PlacementListener {
	public ListSpacing(int rows, int columns) {
	}

	public void onAction(Placement p) {
		Drawable list = p.getDrawable();
		Form f = list == null ? null : list.getForm();
		if (f != null && f.size() > 0) {
			f.dispatchCommand(f.get(f.size() - 1), new Placement(f.get(f.size() - 1), list, p.x, p.y));
		}
	}
}
