package app.event;

import resource.Resource;

public interface ResourceListener {
	void onResource(String identifier, Resource resource);
}
