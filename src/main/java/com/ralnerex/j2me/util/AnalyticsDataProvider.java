package com.ralnerex.j2me.util;

/**
 * Brand specific device data reported to the server and to analytics.
 */
public interface AnalyticsDataProvider {

	public String getPlatformType();

	public String getPlatformVersion();

	public String getManufacturer();

	public String getPlatformName();

	public String getImei();

	public String getChannel();

	public String getReferrer();

	public String getMobileCountryCode();

	public String getMobileNetworkCode();
}
