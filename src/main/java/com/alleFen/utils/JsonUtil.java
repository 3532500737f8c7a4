/*
 * JSON helpers built on two parsers: org.json turns objects into nested maps and lists, and one
 * shared Gson converts between JSON text and Java objects. Most methods catch failures and return
 * a fallback (null, "{}", "[]" or an empty list) instead of throwing. The map converters instead
 * pass on the JSONException raised by malformed input.
 */
package com.alleFen.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	private static final String TAG = "JsonUtil";

	/**
	 * A single Gson instance is reused by every method; Gson instances can be shared across
	 * threads.
	 */
	private static final Gson gson = new GsonBuilder().create();

	public static Map<String, Object> jsonToMap(@NonNull String json) throws JSONException {
		// A null or empty string returns null, not an empty map; text that is not a JSON object
		// throws JSONException from the JSONObject constructor.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return jsonToMap(new JSONObject(json));
	}

	public static Map<String, String> jsonToMapStr(@NonNull String json) throws JSONException {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return jsonToMapStr(new JSONObject(json));
	}

	/**
	 * JsonObject转Map<String, String>的形式
	 *
	 * @param object
	 * @return
	 * @throws JSONException
	 */
	public static Map<String, String> jsonToMapStr(JSONObject object) throws JSONException {
		Map<String, String> result = new HashMap<String, String>();
		// JSONObject.NULL is the org.json marker for a JSON null, and a reference match on it
		// yields an empty map.
		if (object == JSONObject.NULL) {
			return result;
		} else {
			return toMapStr(object);
		}
	}

	/**
	 * JsonObject转Map<String, Object>的形式
	 *
	 * @param object
	 * @return
	 * @throws JSONException
	 */
	public static Map<String, Object> jsonToMap(JSONObject object) throws JSONException {
		Map<String, Object> result = new HashMap<String, Object>();
		if (object == JSONObject.NULL) {
			return result;
		} else {
			return toMap(object);
		}
	}

	/**
	 * 将JSONObject对象转换成Map
	 *
	 * @param object JSONObject对象
	 * @return Map
	 */
	private static Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Nested values are converted recursively, so {"a":[1,{"b":2}]} becomes a map from a
			// to a list of 1 and a map from b to 2. JSON null leaves stay as JSONObject.NULL.
			Object value = object.get(key);
			if (value instanceof JSONArray) {
				value = toList((JSONArray) value);
			} else if (value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			}
			map.put(key, value);
		}
		return map;
	}

	/**
	 * 将JSONObject对象转换成Map
	 *
	 * @param object JSONObject对象
	 * @return Map
	 */
	private static Map<String, String> toMapStr(JSONObject object) throws JSONException {
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// getString turns every value into text, so the number 5 becomes "5" and nested
			// objects or arrays become their JSON strings.
			map.put(key, object.getString(key));
		}
		return map;
	}

	/*
	 * 将JSONArray对象转换成List集合
	 * 
	 * @param array
	 * 
	 * @return
	 */
	private static List<Object> toList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			Object value = array.get(i);
			if (value instanceof JSONArray) {
				value = toList((JSONArray) value);
			} else if (value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			}
			list.add(value);
		}
		return list;
	}

	/**
	 * A null object or any serialization error yields "{}", so callers never see an exception.
	 */
	public static String jsonFromObject(Object object) {
		if(object == null){
			return "{}";
		}
		try {
			return gson.toJson(object);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "{}";
	}

	/**
	 * Same as jsonFromObject, but the fallback is "[]".
	 */
	public static String jsonFromList(Object object) {
		if(object == null){
			return "[]";
		}
		try {
			return gson.toJson(object);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "[]";
	}

	/**
	 * Returns null for empty text, a null class or any parse failure, so a null result doesn't
	 * tell the caller which of these happened.
	 */
	public static <T> T objectFromJson(String json, Class<T> clazz) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}

		if(clazz == null){
			return null;
		}
		try {
			return gson.fromJson(json, clazz);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	public static <T> ArrayList<T> jsonToList(String json, Class<T> clazz) {

		ArrayList<T> list = new ArrayList<>();

		// Null, empty or whitespace-only text returns the empty list. clazz must not be null,
		// because isPrimitive is called on it next.
		if (TextUtils.isEmpty(json) || TextUtils.isEmpty(json.trim())) {
			return list;
		}

		// Primitive classes such as int.class read the array as JsonPrimitive values; other
		// classes read it as generic elements. Each element is then converted to clazz one by one,
		// so "[1,2]" with Integer.class gives [1, 2]. Parse errors propagate here, unlike in
		// objectFromJson.
		if (clazz.isPrimitive()) {
			Type type = new TypeToken<ArrayList<JsonPrimitive>>() {}.getType();

			ArrayList<JsonPrimitive> primitives = gson.fromJson(json, type);
			for (JsonPrimitive primitive : primitives) {
				list.add(gson.fromJson(primitive, clazz));
			}
		} else {
			Type type = new TypeToken<ArrayList<JsonElement>>() {}.getType();

			ArrayList<JsonElement> elements = gson.fromJson(json, type);
			for (JsonElement element : elements) {
				list.add(gson.fromJson(element, clazz));
			}
		}

		return list;
	}

	/**
	 * Treats only null, "" and exactly "{}" as empty; "[]" or "{ }" with a space count as
	 * non-empty.
	 */
	public static boolean isEmpty(String json){
		if(TextUtils.isEmpty(json)){
			return true;
		}

		if(TextUtils.equals(json, "{}")){
			return true;
		}
		return false;
	}

}
