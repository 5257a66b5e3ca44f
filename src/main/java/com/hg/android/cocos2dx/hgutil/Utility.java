package com.hg.android.cocos2dx.hgutil;

import android.content.SharedPreferences;
import android.os.Looper;

import com.hg.android.cocos2dx.Application;

import java.util.HashMap;
import java.util.UUID;

/**
 * Reads backend data and gives the thread and installation facts the backends log and send. A
 * missing key, or a value that does not parse, gives the default.
 */
public class Utility {
	private static final String PREFERENCES_NAME = "hgutil";
	private static final String PREFERENCES_KEY_UUID = "uuid";

	public static String getStringProperty(String key, HashMap<String, String> backendData, String defaultValue) {
		String value = backendData.get(key);
		return value != null ? value : defaultValue;
	}

	public static boolean getBooleanProperty(String key, HashMap<String, String> backendData, boolean defaultValue) {
		String value = backendData.get(key);
		if ("true".equalsIgnoreCase(value)) {
			return true;
		}
		if ("false".equalsIgnoreCase(value)) {
			return false;
		}
		return defaultValue;
	}

	public static int getIntegerProperty(String key, HashMap<String, String> backendData, int defaultValue) {
		try {
			return Integer.parseInt(backendData.get(key));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * One identifier per installation: made on the first call and kept in the preferences.
	 */
	public static synchronized String getUuid() {
		SharedPreferences preferences = Application.getInstance().getSharedPreferences(PREFERENCES_NAME, 0);
		String uuid = preferences.getString(PREFERENCES_KEY_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			preferences.edit().putString(PREFERENCES_KEY_UUID, uuid).commit();
		}
		return uuid;
	}

	public static String getThreadInfo() {
		return Thread.currentThread().getName() + "/" + Thread.currentThread().getId();
	}

	public static boolean isRunningOnMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}
}
