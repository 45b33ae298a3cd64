/*
 * Callback that receives a new index value when it changes.
 */
package app.event;

public interface IndexListener {
	void onIndexChanged(int index);
}
