/*
 * A single-label row used for group entries and as a blank fallback for unsupported items; its
 * layout and bounds callbacks do nothing.
 */
package app.chat.view;

import layout.BorderLayout;
import ui.list.Container;
import ui.list.Label;

final class MoreRow extends Container {
	final Label label = new Label();

	MoreRow()
	{
		super(new BorderLayout(2));

		// Zero margin and the alignment setting keep the label flush with the row edges.
		label.getStyle().setAlignment(0, false);
		label.getStyle().setMargin(0, 0, 0, 0);

		add(label);

		setName("ListRow");
	}

	/** inheritDoc */
	@Override
    public void onLayoutChanged()
	{
	}

	/** inheritDoc */
	@Override
    public void setBounds(int x, int y, int width, int height)
	{
	}
}
