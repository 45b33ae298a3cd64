/*
 * Pairs a title label named ComponentLabel with a content drawable in a border layout, adding the
 * title first; the one-argument form uses a single space as the title.
 */
package app.registration;

import layout.BorderLayout;
import ui.list.Drawable;
import ui.list.Label;
import ui.list.Container;

public final class LabeledContainer extends Container {
	public LabeledContainer(Drawable content) {
		this(content, " ");
	}

	public LabeledContainer(Drawable content, String title) {
		if (content != null && title != null) {
			this.setLayout(new BorderLayout(2));
			Label label = new Label(title);
			label.setName("ComponentLabel");
			this.add(label);
			this.add(content);
		} else {
			throw new NullPointerException("content and title cannot be null");
		}
	}
}
