/*
 * Holds an API key, a log prefix and test switches, all compile-time constants.
 */
package com.cyvoria.lightning.app.configs;

public interface AppConfig {
	String FlurryKey = "YOUR_FLURRY_API_KEY";
	String FlurryLog = "Lightning@SG"+":  ";
	//test
	boolean isTestDummyData = false;
	/**
	 * 1000*60 = 60000 ms, one minute.
	 */
	int timeTest = 1000*60;
	boolean isTestFastUpdateData = false;
	boolean isTestThunderyShowersForecastTime = false;
	boolean isTestUpdateCurrentLocation = false;
	

}
