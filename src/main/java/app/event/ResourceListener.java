/*
 * Callback receiving a resource file together with its identifier.
 */
package app.event;

import app.resources.ResourceFile;

public interface ResourceListener {
	void onResource(String identifier, ResourceFile resource);
}
