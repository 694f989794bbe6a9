/*
 * Turns org.json objects into HashMaps; jsonArray2List applies json2Map to each element in index
 * order, so the list keeps the array's order while each map has none. Values stay as org.json
 * gives them, which pairs with MapUtil's getter treating JSONObject.NULL as missing.
 */
package com.dorrenex.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * One entry per key with the value as it is: a nested JSONArray or JSONObject is not converted,
	 * and JSON null stays JSONObject.NULL.
	 */
	public static Map<String, Object> json2Map(JSONObject json) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, json.get(key));
		}
		return map;
	}

	/**
	 * Each element of the array must be an object; it becomes a map through json2Map.
	 */
	public static List<Map<String, Object>> jsonArray2List(JSONArray array) throws JSONException {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < array.length(); i++) {
			// getJSONObject throws for an element that is not an object, ending the whole
			// conversion with no partial list.
			list.add(json2Map(array.getJSONObject(i)));
		}
		return list;
	}
}
