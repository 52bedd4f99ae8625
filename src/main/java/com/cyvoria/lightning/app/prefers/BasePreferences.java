/*
 * Static helpers that read and write typed values in one private SharedPreferences file, which
 * subclasses build named settings on. Reads return the given default when the key is absent. Each
 * write opens its own editor and commits at once, blocking until the value is stored.
 */
package com.cyvoria.lightning.app.prefers;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvoria.lightning.helper.LightlingApplication;

/**
 * Static reads and writes on the app's preferences file.
 */
public class BasePreferences {
	private static final String PREFERENCES_NAME = "lightningSettings";

	/*
	 * The static accessors always use the file above, whatever is passed here.
	 */
	public BasePreferences(String pPreferencesName, int pPreferencesMode) {
	}

	protected static SharedPreferences getPreferences() {
		// Looked up on every call rather than cached; if the application context is null this
		// throws NullPointerException.
		return LightlingApplication.getApContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	protected static String getValueFromPreferences(String pKey, String pDefaultValue) {
		// Reading a key stored with another type throws ClassCastException instead of returning
		// the default.
		return getPreferences().getString(pKey, pDefaultValue);
	}

	protected static int getValueFromPreferences(String pKey, int pDefaultValue) {
		return getPreferences().getInt(pKey, pDefaultValue);
	}

	protected static boolean getValueFromPreferences(String pKey, boolean pDefaultValue) {
		return getPreferences().getBoolean(pKey, pDefaultValue);
	}

	protected static long getValueLongFromPreferences(String pKey, long pDefaultValue) {
		// Named apart from the other readers because a plain int default would otherwise pick the
		// int overload.
		return getPreferences().getLong(pKey, pDefaultValue);
	}

	protected static void saveValueToSharedPreferences(String pKey, String pValue) {
		// commit is synchronous and returns a success flag, which is dropped here.
		getPreferences().edit().putString(pKey, pValue).commit();
	}

	protected static void saveValueToSharedPreferences(String pKey, int pValue) {
		getPreferences().edit().putInt(pKey, pValue).commit();
	}

	protected static void saveValueToSharedPreferences(String pKey, boolean pValue) {
		getPreferences().edit().putBoolean(pKey, pValue).commit();
	}
}
