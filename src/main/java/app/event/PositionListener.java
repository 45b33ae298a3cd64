/*
 * Callback receiving a new x and y position.
 */
package app.event;

public interface PositionListener {
	void onMove(int x, int y);
}
