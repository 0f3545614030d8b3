/*
 * getMap and getList parse a string with org.json and pass each object to the recursive toMap,
 * which rebuilds it as a HashMap. convertTString goes the other way through a JSONObject built
 * from the map.
 */
package com.evreno.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON与Map/List互转。解析失败(如请求返回"ERROR")时返回null。
 */
public class JSonConvertUtil {

	public static String convertTString(Map<String, ?> map) {
		return new JSONObject(map).toString();
	}

	/** 嵌套数组保留为JSONArray，嵌套对象转为HashMap */
	public static Map<String, Object> getMap(String json) {
		try {
			// Any exception from parsing or conversion is swallowed and becomes null, so callers
			// must check for null before using the result.
			return toMap(new JSONObject(json));
		} catch (Exception e) {
			return null;
		}
	}

	/** 列表中的每项为HashMap，可放入Bundle */
	public static List<Map<String, Object>> getList(String json) {
		try {
			JSONArray array = new JSONArray(json);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws when an element is not an object, for example [1], so the
				// whole call returns null and never a partial list.
				list.add(toMap(array.getJSONObject(i)));
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	private static HashMap<String, Object> toMap(JSONObject obj) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = obj.get(key);
			// Only objects are converted recursively; a nested JSONArray falls through unchanged,
			// and so do objects inside that array.
			if (value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			} else if (value == JSONObject.NULL) {
				value = null;
			}
			map.put(key, value);
		}
		return map;
	}
}
