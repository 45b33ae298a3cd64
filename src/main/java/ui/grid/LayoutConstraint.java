package ui.grid;

/** The cell constraint of a RowLayout: the width of the cell in percent of the row (-1: share the rest). */
public final class LayoutConstraint {
	/**
	 * Any negative value means no fixed share: the cell splits the remaining percentage evenly
	 * with the other such cells.
	 */
	public int widthPercentage = -1;
}
