/*
 * Reads and writes string values in one shared-preferences file, chosen on each call from a static
 * name. Null selects the app's default file, and any other name selects a private file of that
 * name.
 */
package com.garretra.middletier.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * String values in a shared-preferences file. The file is the app's default one until
 * setSharedPrefsName names another; resetSharedPrefsName goes back to the default.
 */
public class SharedPrefs {

	/**
	 * Static, so a name set here switches the file for every caller until it is reset.
	 */
	private static String sharedPrefsName = null;

	public static String getSharedPrefsName() {
		return sharedPrefsName;
	}

	public static void setSharedPrefsName(String name) {
		sharedPrefsName = name;
	}

	public static void resetSharedPrefsName() {
		sharedPrefsName = null;
	}

	/**
	 * Resolved on every call, so a changed name applies to the next read or write.
	 */
	private static SharedPreferences getPrefs(Context context) {
		if (sharedPrefsName == null) {
			return PreferenceManager.getDefaultSharedPreferences(context);
		}
		return context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
	}

	/** The stored value, or null when there is none. */
	public static String getString(Context context, String key) {
		return getPrefs(context).getString(key, null);
	}

	/** The stored value, or defaultValue when there is none. */
	public static String getString(Context context, String key, String defaultValue) {
		return getPrefs(context).getString(key, defaultValue);
	}

	/** The stored value, or defaultValue when there is none or it is empty. */
	public static String getStringOrDefault(Context context, String key, String defaultValue) {
		String value = getPrefs(context).getString(key, null);
		// An empty string counts as missing, so ("", "x") gives "x".
		if (value == null || value.length() == 0) {
			return defaultValue;
		}
		return value;
	}

	public static void putString(Context context, String key, String value) {
		// commit writes synchronously, so a read right after this call sees the value.
		getPrefs(context).edit().putString(key, value).commit();
	}
}
