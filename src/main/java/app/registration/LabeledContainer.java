package app.registration;

import layout.RowLayout;
import ui.list.Drawable;
import ui.list.Label;
import ui.list.Panel;

public final class LabeledContainer extends Panel {
	public LabeledContainer(Drawable content) {
		this(content, " ");
	}

	public LabeledContainer(Drawable content, String title) {
		if (content != null && title != null) {
			this.setLayout(new RowLayout(2));
			Label l = new Label(title);
			l.setName("ComponentLabel");
			this.add(l);
			this.add(content);
		} else {
			throw new NullPointerException("content and title cannot be null");
		}
	}
}
