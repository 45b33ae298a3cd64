/*
 * Callbacks told when a drawable layer is added or removed.
 */
package app.event;

import ui.list.Drawable;

public interface LayerListener {
	void onAdded(Drawable layer);

	void onRemoved(Drawable layer);
}
