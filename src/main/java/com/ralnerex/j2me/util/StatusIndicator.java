/*
 * Brand-specific on/off status display, created through BrandServiceLocator.
 */
package com.ralnerex.j2me.util;

public interface StatusIndicator {
	
	public void setStatus(boolean active);
	
}
