package com.ralnerex.j2me.util;

import app.common.EpnsListener;

/**
 * Implementations are obtained through BrandServiceLocator, which builds them by class name and
 * falls back to the generic implementation when no brand-specific one exists.
 */
public interface BackgroundUtils {
	
	/**
	 * Checks whether the given group is permitted for the given country and carrier.
	 * @param group group of features
	 * @param country country name
	 * @param carrier carrier
	 * @return <code>true</code> if permitted, <code>false</code> otherwise
	 * @see #getIntValues(String, String)
	 */ 
	public boolean hasPermission(String group, String country, String carrier);
	
	/**
	 * Returns the carrier IDs allowed for the given country and group.
	 * @param group group of features
	 * @param country country name
	 * @return allowed carrier IDs
	 * @see #hasPermission(String, String, String)
	 */
	public int[] getIntValues(String group, String country);

	/**
	 * Reloads the data.
	 * @see #loadWithCallback(String, String, EpnsListener)
	 */
	public void refresh();
	
	/**
	 * Loads data from the given URL and notifies the callback.
	 * @param url URL of the data file
	 * @param tag log prefix
	 * @param callback callback to notify
	 * @see #refresh()
	 */
	public void loadWithCallback(String url, String tag, EpnsListener callback);
	
}
