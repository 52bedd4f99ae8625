/*
 * String keys, result codes and fallback values, declared once so the code that writes a value and
 * the code that reads it use one spelling.
 */
package com.cyvoria.lightning.app.configs;

public interface IntentConfig {
	String RESULT_KEY = "RESULT_KEY";
	String RESULT_CODE = "RESULT_CODE";
	int RESULT_ADD_LOCATION = 1;
	int RESULT_EDIT_LOCATION = 2;	
	
	String LOCATION_ADDRESS_KEY = "LOCATION_ADDRESS_KEY";
	String LOCATION_NAME_KEY = "LOCATION_NAME_KEY";
	String LOCATION_LATITUE_KEY = "LOCATION_LATITUE_KEY";
	String LOCATION_LONGTITUE_KEY = "LOCATION_LONGTITUE_KEY";
	String LOCATION_ISON_KEY = "LOCATION_ISON_KEY";
	String LOCATION_RADIUS_KEY = "LOCATION_RADIUS_KEY";
	String LOCATION_ID_KEY = "LOCATION_ID_KEY";
	
	String SNOOZE_TICK ="tick time";
	/**
	 * The fallback is negative (-111) rather than 0, so a real zero is not mistaken for an absent
	 * value.
	 */
	int DEFAULT_INT_VALUE = -111;
	String FR_MAP_ID = "FR_MAP_ID";
	String DEFAULT_STRING_VALUE = "DEFAULT_STRING_VALUE";
	

}
