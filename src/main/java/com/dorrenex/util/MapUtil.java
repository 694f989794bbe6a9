/*
 * Reads values out of maps built from JSON, where JSON null is held as JSONObject.NULL; the
 * two-argument getter returns that as it is, while the three-argument one turns it into the
 * default.
 */
package com.dorrenex.util;

import java.util.Map;

import org.json.JSONObject;

public class MapUtil {

	/**
	 * The value's text, so a number 1 reads as "1". A missing key, null or JSON null gives the
	 * default.
	 */
	public static String getValueFromMap(Map<String, Object> map, String key, String defaultValue) {
		Object value = map.get(key);
		if (value == null || JSONObject.NULL.equals(value)) {
			return defaultValue;
		}
		return value.toString();
	}

	/**
	 * The raw value, or null when the key is missing.
	 */
	public static Object getValueFromMap(Map<String, Object> map, String key) {
		return map.get(key);
	}
}
