/*
 * Gathers device details for analytics once, in the constructor, from system properties; the
 * getters return these or fixed values.
 */
package com.ralnerex.nokia.utils;

import com.ralnerex.j2me.util.AnalyticsDataProvider;

public class NokiaAnalyticsDataProvider implements AnalyticsDataProvider{

	private final String platformVersion;

	private final String imei;
	private final String mobileCountryCode;
	private final String mobileNetworkCode;
	private final String platformName;

	public NokiaAnalyticsDataProvider() {
		String version = System.getProperty("microedition.platform");

		// Splits at the first '/': the text after it is the version and the text from index 5 up
		// to it is the name, so "ABCDE123/4.5" gives "123" and "4.5"; without a '/', both are
		// null.
		int versionPos = version.indexOf('/');
		if (versionPos >= 0) {
			platformVersion = version.substring(versionPos + 1);
			platformName = version.substring(5, versionPos);
		} else {
			platformVersion = null;
			platformName = null;
		}

		imei = System.getProperty("com.nokia.mid.imei");
		String mcup = System.getProperty("com.nokia.mid.mnc");
		// A value longer than three characters splits after the third, so "24491" gives "244" and
		// "91"; otherwise the country code is null and the raw value, possibly null, becomes the
		// network code.
		if ((mcup != null) && (mcup.length() > 3)) {
			mobileCountryCode = mcup.substring(0, 3);
			mobileNetworkCode = mcup.substring(3);
		} else {
			mobileCountryCode = null;
			mobileNetworkCode = mcup;
		}
	}

	@Override
	public String getPlatformType() {
		return "S40";
	}

	@Override
	public String getPlatformVersion() {
		return platformVersion;
	}

	@Override
	public String getManufacturer() {
		return "Nokia";
	}

	@Override
	public String getPlatformName() {
		return platformName;
	}

	@Override
	public String getImei() {
		return imei;
	}

	@Override
	public String getChannel() {
		return "download";
	}

	@Override
	public String getReferrer() {
		return null;
	}

	@Override
	public String getMobileCountryCode() {
		return mobileCountryCode;
	}

	@Override
	public String getMobileNetworkCode() {
		return mobileNetworkCode;
	}

}
