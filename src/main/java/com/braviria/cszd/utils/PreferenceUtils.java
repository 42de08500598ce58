/*
 * Reads and writes boolean flags in one private SharedPreferences file named config. Every key
 * used through these methods shares that file.
 */
package com.braviria.cszd.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写同一个SharedPreferences文件
 */
public class PreferenceUtils {

	private static final String NAME = "config";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// commit writes before returning, so an immediate read sees the value; a key never written
		// reads back as defValue.
		getPreferences(context).edit().putBoolean(key, value).commit();
	}
}
