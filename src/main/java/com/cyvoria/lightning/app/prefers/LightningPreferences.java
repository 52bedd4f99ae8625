/*
 * Static access to the app's SharedPreferences through the static helpers inherited from
 * BasePreferences, whose overloads are chosen by the type of the default or saved value. Simple
 * settings are stored under keys given by the caller. Saved locations are flattened into one key
 * per field, suffixed with the location's index, and can be rebuilt from those keys.
 */
package com.cyvoria.lightning.app.prefers;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvoria.lightning.app.configs.IntentConfig;
import com.cyvoria.lightning.app.configs.PreferenceConfigs;
import com.cyvoria.lightning.app.model.LocationPreferenModel;

public class LightningPreferences extends BasePreferences {
	private static final String LIGHTNING_SETTINGS = "lightningSettings";
	private static final String PREFS_VERSION = "ligtningVersion";

	private static final int PRIVATE_MODE = Context.MODE_PRIVATE;

	/*
	 * Constructor to create Lightning Preferences
	 */
	public LightningPreferences(String pPreferencesName, int pPreferencesMode) {
		// The arguments are not used: the superclass always gets LIGHTNING_SETTINGS with
		// MODE_PRIVATE.
		super(LIGHTNING_SETTINGS, PRIVATE_MODE);
	}

	/**
	 * Retrieves the Lightning version number.
	 * @return Lightning version code
	 **/
//CHECKSTYLE:OFF
	public static String getVersion() { //CHECKSTYLE:ON
		// Returns null when no version has been saved.
		return getValueFromPreferences(PREFS_VERSION, null);
	}

	/**
	 * Saves the give Lightning Version number to SharedPreferences.
	 * @param version containing Lightning version code
	 */
	public static void saveVersion(String version) {
		saveValueToSharedPreferences(PREFS_VERSION, version);
	}

	/**
	 * Generic int store for on/off flags compared with PreferenceConfigs.ON and OFF. The
	 * notification code also uses it under "id notify" as a counter that it raises by one after
	 * each notification.
	 */
	public static int getOnOffMode(String pModeName, int pDefaultValue) {
		return getValueFromPreferences(pModeName, pDefaultValue);
	}

	public static void setOnOffMode(String pModeName, int pMode) {
		saveValueToSharedPreferences(pModeName, pMode);
	}

	public static String getStringValue(String pKeyName, String pDefaultValue) {
		return getValueFromPreferences(pKeyName, pDefaultValue);
	}

	public static void setStringValue(String pKeyName, String pValue) {
		saveValueToSharedPreferences(pKeyName, pValue);
	}

	/**
	 * Like the boolean getters and setters below, the key comes from the caller, so the method
	 * name does not choose the key that is used.
	 */
	public static void setTeamOfUseValue(String pKeyName, boolean pValue) {
		saveValueToSharedPreferences(pKeyName, pValue);
	}

	public static boolean getTeamOfUseValue(String pKeyName, boolean pDefaultValue) {
		return getValueFromPreferences(pKeyName, pDefaultValue);
	}

	public static void setGPSFirstShowValue(String pKeyName, boolean pValue) {
		saveValueToSharedPreferences(pKeyName, pValue);
	}

	public static boolean getGPSFirstShowValue(String pKeyName, boolean pDefaultValue) {
		return getValueFromPreferences(pKeyName, pDefaultValue);
	}

	public static void setUseGPSDefaultValue(String pKeyName, boolean pValue) {
		saveValueToSharedPreferences(pKeyName, pValue);
	}

	public static boolean getUseGPSDefaultValue(String pKeyName, boolean pDefaultValue) {
		return getValueFromPreferences(pKeyName, pDefaultValue);
	}

	/**
	 * Writes ten keys, each ending in pIndex. Index 3 gives "KEY_LOCATION_ID3" and so on; no
	 * prefix ends in a digit, so index 1 ("...ID1") and index 11 ("...ID11") stay apart.
	 */
	public static void saveLocationValue(LocationPreferenModel pLocationPreferenModel, int pIndex) {
		SharedPreferences.Editor pEdit = getPreferences().edit();
		pEdit.putInt("KEY_LOCATION_ID" + pIndex, pLocationPreferenModel.getId());
		pEdit.putBoolean("KEY_LOCATION_IS_CURRENT" + pIndex, pLocationPreferenModel.isCurent());
		pEdit.putBoolean("KEY_LOCATION_IS_ON" + pIndex, pLocationPreferenModel.isOn());
		pEdit.putString("KEY_LOCATION_NAME" + pIndex, pLocationPreferenModel.getName());
		pEdit.putString("KEY_LOCATION_ADDRESS" + pIndex, pLocationPreferenModel.getAddress());
		pEdit.putInt("KEY_LOCATION_RADIUS" + pIndex, pLocationPreferenModel.getRadius());
		// Store doubles as their long bit patterns
		pEdit.putLong("KEY_LOCATION_LAT" + pIndex, Double.doubleToLongBits(pLocationPreferenModel.getLatitude()));
		pEdit.putLong("KEY_LOCATION_LONG" + pIndex, Double.doubleToLongBits(pLocationPreferenModel.getLongitude()));
		pEdit.putBoolean("KEY_LOCATION_THUNDERY" + pIndex, pLocationPreferenModel.isThundery());
		pEdit.putBoolean("KEY_LOCATION_LIGHTNING" + pIndex, pLocationPreferenModel.isLightning());

		// commit() writes all ten fields together and synchronously before the method returns.
		pEdit.commit();
	}

	/**
	 * Rebuilds a location from the keys written by saveLocationValue for the same index. For an
	 * index never saved, the flags come back false, the name and address are the literal text
	 * "DEFAULT_STRING_VALUE", the radius is DEFAULT_LOCATION_RADIUS, and both coordinates are 0.0,
	 * since longBitsToDouble(0L) is 0.0.
	 */
	public static LocationPreferenModel getLocationPreferenModel(int pIndex) {
		LocationPreferenModel locationPreferenModel = new LocationPreferenModel();
		locationPreferenModel.setId(getValueFromPreferences("KEY_LOCATION_ID" + pIndex, IntentConfig.DEFAULT_INT_VALUE));
		locationPreferenModel.setOn(getValueFromPreferences("KEY_LOCATION_IS_ON" + pIndex, false));
		locationPreferenModel.setCurent(getValueFromPreferences("KEY_LOCATION_IS_CURRENT" + pIndex, false));
		locationPreferenModel.setName(getValueFromPreferences("KEY_LOCATION_NAME" + pIndex, "DEFAULT_STRING_VALUE"));
		locationPreferenModel.setAddress(getValueFromPreferences("KEY_LOCATION_ADDRESS" + pIndex, "DEFAULT_STRING_VALUE"));
		locationPreferenModel.setRadius(getValueFromPreferences("KEY_LOCATION_RADIUS" + pIndex, PreferenceConfigs.DEFAULT_LOCATION_RADIUS));
		// Read through the long getter because the coordinates were stored with putLong as raw
		// double bits.
		locationPreferenModel.setLatitude(Double.longBitsToDouble(getValueLongFromPreferences("KEY_LOCATION_LAT" + pIndex, 0L)));
		locationPreferenModel.setLongitude(Double.longBitsToDouble(getValueLongFromPreferences("KEY_LOCATION_LONG" + pIndex, 0L)));
		locationPreferenModel.setThundery(getValueFromPreferences("KEY_LOCATION_THUNDERY" + pIndex, false));
		locationPreferenModel.setLightning(getValueFromPreferences("KEY_LOCATION_LIGHTNING" + pIndex, false));
		return locationPreferenModel;
	}
}
