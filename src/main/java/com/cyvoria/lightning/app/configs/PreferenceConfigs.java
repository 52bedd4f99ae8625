/*
 * Key strings and default values for settings: the location limit and default alert window, one
 * key per weekday, layer names with their opacity keys and levels, snooze keys, per-location keys,
 * alert-box keys, and Singapore's coordinates as text. Every field is implicitly public, static
 * and final. Because each is a compile-time constant, its value is copied into the classes that
 * use it, so changing one means recompiling those classes. A key's text is what identifies the
 * entry it names, so changing the text parts the key from values written under the old text.
 */
package com.cyvoria.lightning.app.configs;

public interface PreferenceConfigs {
	
	static final int NUMBER_LOCATION_MAX = 4;
	
	/**
	 * The default alert window runs from 07:00 to 19:00, with hour and minute held separately.
	 */
	static final int DEFAULT_START_HOUR = 7;
	static final int DEFAULT_START_MINUTE = 0;
	static final int DEFAULT_END_HOUR = 19;
	static final int DEFAULT_END_MINUTE= 0;
	
	/**
	 * Integer.MAX_VALUE is the default id; adding 1 to it wraps to Integer.MIN_VALUE.
	 */
	static final int DEFAULT_LOCATION_ID = Integer.MAX_VALUE;
	static final String DEFAULT_ADDRESS = "1 Example Road";
	
	static final int DEFAULT_FREQ_TIME = 5;
	static final int DEFAULT_LOCATION_RADIUS = 6;
	static final int LOCATION_RADIUS_EIGHT = 8;
	
	static final String KEY_GCM_ID = "key gcm id";
	
	/**
	 * There is one key per weekday, plus KEY_NEVER.
	 */
	static final String KEY_MON = "mon";
	static final String KEY_TUE = "tue";
	static final String KEY_WED = "wed";
	static final String KEY_THU = "thu";
	static final String KEY_FRI = "fri";
	static final String KEY_SAT = "sat";
	static final String KEY_SUN = "sun";
	static final String KEY_NEVER = "never";
	
	static final String KEY_START_HOUR = "start hour";
	static final String KEY_START_MINUTE = "start minute";
	static final String KEY_END_HOUR = "end hour";
	static final String KEY_END_MINUTE = "end minute";
	//OPACITY
	static final String RING = "ring";
	static final String CLOUD = "cloud";
	static final String GROUND = "ground";
	/**
	 * RADAR's value is "weather", not "radar". FORECAST, CLOUD, GROUND and RADAR spell exactly the
	 * type list in RequestConfigs.GET_LAYERS_URL_2, so these values and that URL must change
	 * together.
	 */
	static final String RADAR = "weather";
	static final String FORECAST = "forecast";
	
	static final String KEY_OP_RING = "opacity ring";
	static final String KEY_OP_C2C = "opacity c2c";
	static final String KEY_OP_C2G = "opacity c2g";
	static final String KEY__OP_RADAR = "opacity radar";
	static final String KEY_OP_FORECAST = "opacity forecast";
	static final String KEY_OP_TOTAL = "opacity total";
	
	
	static final String TOTAL = "total";
	
	/**
	 * Passed to MapConstants.getOpacityValue, these levels give LOW 0.75, MEDIUM 0.5 and HIGH
	 * 0.25.
	 */
	static final int HIGH = 2;
	static final int MEDIUM = 1;
	static final int LOW = 0;
	
	static final String SNOOZE_TEMP = "SNOOZE_TEMP";
	static final String SNOOZE_OLD_MINUTES = "SNOOZE_OLD_MINUTES";
	static final String SNOOZE_OLD_HOURS = "SNOOZE_OLD_HOURS";
	
	static final String SNOOZE_STICK_VALUE = "SNOOZE_STICK_VALUE";
	
	static final String SNOOZE_SETTING = "snooze setting";
	
	
	
	static final String KEY_LOCATION_ID = "KEY_LOCATION_ID";
	static final String KEY_LOCATION_NAME = "KEY_LOCATION_NAME";
	static final String KEY_LOCATION_ADDRESS = "KEY_LOCATION_ADDRESS";
	

	static final String KEY_LOCATION_LAT = "KEY_LOCATION_LAT";
	static final String KEY_LOCATION_LONG = "KEY_LOCATION_LONG";
	static final String KEY_LOCATION_RADIUS = "KEY_LOCATION_RADIUS";
	static final String KEY_LOCATION_IS_ON = "KEY_LOCATION_IS_ON";
	static final String KEY_LOCATION_IS_CURRENT = "KEY_LOCATION_IS_CURRENT";
	
	
	static final String KEY_LOCATION_MSG_TIME = "KEY_LOCATION_MSG_TIME";
	static final String KEY_LOCATION_LAST_MESSAGE = "KEY_LOCATION_LAST_MESSAGE";
	static final String KEY_LOCATION_LIGHTNING = "KEY_LOCATION_LIGHTNING";
	static final String KEY_LOCATION_THUNDERY = "KEY_LOCATION_THUNDERY";
	
	
	//BOX KEY
	static final String ID_NOTIFY = "id notify";
	static final String KEY_ALERT_MESSAGE_BOX = "message alert box";
	static final String KEY_TONE_ALERT = "tone alert";
	static final String KEY_SILENCE_ALERT = "silence alert";
	static final String KEY_VOICE_ALERT = "voice alert";
	//NEWS CRAWLER
	static final String NEWS_CRAWLER_TEXT = "new crawler text";
	static final String KEY_TEXT_CRAWLER = "text crawler";
	/**
	 * These are text values rather than key names.
	 */
	static final String CURRENT_LOCATION = "Current Location";
	static final String UNKNOWN_ADDRESS = "Unknown";
	
	static final String KEY_TEAM_OF_USE = "KEY_TEAM_OF_USE";
	static final String KEY_USE_DEFAULT_GPS_LOCATION = "KEY_USE_DEFAULT_GPS_LOCATION";
	static final String KEY_GPS_CONFIRM_IS_SHOW = "KEY_GPS_CONFIRM_IS_SHOW";
	
	static final String KEY_ITEM_LIGHTNING_MSG = "KEY_ITEM_LIGHTNING_MSG";
	static final String KEY_ITEM_LIGHTNING_TIME = "KEY_ITEM_LIGHTNING_TIME";
	static final String KEY_ITEM_THUNDER_MSG = "KEY_ITEM_THUNDER_MSG";
	static final String KEY_ITEM_THUNDER_TIME = "KEY_ITEM_THUNDER_TIME";
	static final String KEY_ITEM_NO_THUNDER_MSG = "KEY_ITEM_NO_THUNDER_MSG";
	static final String KEY_ITEM_NO_THUNDER_TIME = "KEY_ITEM_NO_THUNDER_TIME";
	static final String KEY_ITEM_NO_LIGHTNING_MSG = "KEY_ITEM_NO_LIGHTNING_MSG";
	static final String KEY_ITEM_NO_LIGHTNING_TIME = "KEY_ITEM_NO_LIGHTNING_TIME";
	
	//radar layer
	static final String KEY_CLOUD_CLOUD = "c2c";
	static final String KEY_CLOUD_GROUND = "c2g";
	static final String KEY_THUNDERY_FORECAST = "thundery shower forecast";
	static final String KEY_TOTAL_LIGHTNING = "total lightning";
	
	//ON_OFF
	static final int OFF = 0;
	static final int ON = 1;
	
	//LAT LONG OF SINGAPORE
	static final String LAT_LONG = "1.355741, 103.823244";
	static final String LAT = "1.355741";
	static final String LONG = "103.823244";
	static final String FREQUENCY_TIME = "frequency time";
	
	
	

}
