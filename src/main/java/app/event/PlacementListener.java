/*
 * Callback receiving a Placement describing an action and its position.
 */
package app.event;

public interface PlacementListener {
	void onAction(final Placement place);
}
