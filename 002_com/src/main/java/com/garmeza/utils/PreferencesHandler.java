/*
 * Reads and writes single long and String values in one private SharedPreferences file, looked up
 * from the given context on each call.
 */
package com.garmeza.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own settings. A missing long reads 0, a missing String null.
 */
public class PreferencesHandler {

	private static final String PREFERENCES_NAME = "garmeza_preferences";

	private static SharedPreferences preferences(Context ctx) {
		return ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static long getLong(String key, Context ctx) {
		return preferences(ctx).getLong(key, 0);
	}

	public static void saveLong(String key, long value, Context ctx) {
		// apply updates memory at once and writes to disk in the background, so a read straight
		// after sees the new value.
		preferences(ctx).edit().putLong(key, value).apply();
	}

	public static String getString(String key, Context ctx) {
		return preferences(ctx).getString(key, null);
	}

	public static void saveString(String key, String value, Context ctx) {
		preferences(ctx).edit().putString(key, value).apply();
	}
}
