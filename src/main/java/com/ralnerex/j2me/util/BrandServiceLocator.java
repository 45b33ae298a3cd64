/*
 * Builds and holds one set of brand-specific service objects, each picked by class name at run
 * time from the configured brand or push type. getInstance makes the single instance on first
 * call, reading both settings from ConfigInfo and using "generic" when either is missing. The
 * constructor creates the services at once, while the messages client is made only on first
 * request. loadService builds a class name from the brand and service name and falls back to the
 * generic brand when that class cannot be loaded.
 */
package com.ralnerex.j2me.util;

import app.util.Logger;

import com.ralnerex.j2me.network.ConnectivityChecker;
import com.ralnerex.j2me.util.messages.MidletMessagesClient;
import com.ralnerex.j2me.util.messages.MidletMessagesServer;
import com.ralnerex.sdk.ConfigInfo;

public final class BrandServiceLocator {

	private final String brand;
	public final String pushType;
	private static BrandServiceLocator instance;
	
	public ConnectivityChecker connectivity;
	public BackgroundUtils backgroundUtils;
	public AnalyticsDataProvider analytics;
	public MidletMessagesServer messagesServer;
	public PushConfiguration pushConfiguration;
	public StatusIndicator statusIndicator;
	
	private MidletMessagesClient messagesClient;
	
	private BrandServiceLocator(String brandId, String pushType) {
		this.brand = brandId;
		this.pushType = pushType;
	
		// initialize service manually (not lazy)
		analytics = (AnalyticsDataProvider) createService("AnalyticsDataProvider");
		connectivity = (ConnectivityChecker) createService("ConnectivityChecker");
		backgroundUtils = (BackgroundUtils) createService("BackgroundUtils");
		statusIndicator = (StatusIndicator) createService("StatusIndicator");
		
		// PushConfiguration is resolved by push type, not by brand, so its class comes from the
		// package named after the push type.
		pushConfiguration = (PushConfiguration) loadService("PushConfiguration", pushType);
	}
	
	/**
	 * Synchronized so that concurrent first calls still build only one instance.
	 */
	public static synchronized BrandServiceLocator getInstance() {
		if( instance == null ) {
			String brand = ConfigInfo.getValue("ralnerex.j2me.brand");
			if (brand == null) {
				brand = "generic";
			}
			String pushType = ConfigInfo.getValue("ralnerex.j2me.pushtype");
			if (pushType == null) {
				pushType = "generic";
			}
			instance = new BrandServiceLocator(brand, pushType);
		}
		return instance;
	}
	
	public final MidletMessagesClient getMessagesClient() {
		if (messagesClient == null) {
			messagesClient = (MidletMessagesClient) createService("MidletMessagesClient");
		}
		return messagesClient;
	}
	
	/**
	 * Lets other code load further services by name for the configured brand, with the same
	 * generic fallback.
	 */
	public final Object createService(String serviceName) {
		return loadService(serviceName, brand);
	}
	
	/**
	 * Example: service "BackgroundUtils" with brand "generic" resolves to
	 * com.ralnerex.generic.utils.GenericBackgroundUtils, which needs a public no-argument
	 * constructor. Any exception from loading or instantiating causes one retry with "generic". If
	 * that also fails, an IllegalArgumentException is thrown.
	 */
	private static Object loadService(String serviceName, String brand) {
		while (true) {
			String packageName = "com.ralnerex."+brand+".utils.";
			String className = packageName + brand.substring(0, 1).toUpperCase() + brand.substring(1) + serviceName;
			try {
				return Class.forName(className).newInstance();
			} catch (Exception e) {
				if(!"generic".equals(brand)) {
					Logger.logError("BrandServiceFactory", "Unable to load service "+className+" -> try default (generic) implementation");
					brand = "generic";
				} else {
					throw new IllegalArgumentException("The given service '"+className+"' was not found!");
				}
			}
		}
	}
}
