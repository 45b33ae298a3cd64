/*
 * Base for push setups, loaded by push type through BrandServiceLocator. Subclasses supply start,
 * stop and release, and callers set and read the listener.
 */
package com.ralnerex.j2me.util;

import app.common.EpnsListener;

public abstract class PushConfiguration {

	public EpnsListener listener;
	
	public abstract void start();
	
	public abstract void stop();
	
	public abstract void release();
	
	public final void setListener(EpnsListener listener) {
		this.listener = listener;
	}
	
	public static void doNothing() {
	}

	public final EpnsListener getListener() {
		return listener;
	}
	
}
