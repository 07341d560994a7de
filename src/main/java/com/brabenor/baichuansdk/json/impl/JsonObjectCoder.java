/*
 * Converts between JSON text and nested Java maps and lists through org.json. decode parses an
 * object, and getJsValue walks it, turning objects into HashMaps, arrays into ArrayLists and JSON
 * null into null. encode works the other way: getJsObject turns maps and collections into
 * JSONObject and JSONArray recursively and null into JSONObject.NULL, and getJsString renders the
 * result as text.
 */
package com.brabenor.baichuansdk.json.impl;

import com.brabenor.baichuansdk.json.StringCoder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON文本与Map、List之间的编解码
 */
public class JsonObjectCoder implements StringCoder<Map<String, ?>, Void> {

	/**
	 * 解码为Map，JSON对象为Map，数组为List；格式错误时返回null
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, ?> decode(String input, Void params) {
		try {
			// Only a top-level object is accepted; text holding an array or a bare value throws
			// JSONException, and the result is null.
			return (Map<String, ?>) getJsValue(new JSONObject(input));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String encode(Map<String, ?> input, Void params) {
		return getJsString(input);
	}

	/**
	 * JSON值转为Java值
	 */
	@Override
	public Object getJsValue(Object object) {
		if (object instanceof JSONObject) {
			JSONObject json = (JSONObject) object;
			Map<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				// opt reads the value without throwing, and each value is converted recursively.
				map.put(key, getJsValue(json.opt(key)));
			}
			return map;
		}
		if (object instanceof JSONArray) {
			JSONArray array = (JSONArray) object;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(getJsValue(array.opt(i)));
			}
			return list;
		}
		// Numbers, strings and booleans are passed through as org.json produced them.
		return object == JSONObject.NULL ? null : object;
	}

	/**
	 * Java值转为JSON值
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object getJsObject(Object obj) {
		if (obj == null) {
			return JSONObject.NULL;
		}
		if (obj instanceof Map) {
			return getJsMap((Map<String, ?>) obj);
		}
		if (obj instanceof Collection) {
			return getJsCollection((Collection<?>) obj);
		}
		// All other values are passed on unchanged for org.json to put and render.
		return obj;
	}

	/**
	 * Java值的JSON文本
	 */
	@Override
	public String getJsString(Object str) {
		if (str instanceof String) {
			// A String is quoted and escaped directly, so a"b becomes "a\"b" rather than its bare
			// text.
			return JSONObject.quote((String) str);
		}
		return getJsObject(str).toString();
	}

	@Override
	public Object getJsCollection(Collection<?> collection) {
		JSONArray array = new JSONArray();
		for (Object item : collection) {
			array.put(getJsObject(item));
		}
		return array;
	}

	@Override
	public Object getJsMap(Map<String, ?> map) {
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, ?> entry : map.entrySet()) {
				json.put(entry.getKey(), getJsObject(entry.getValue()));
			}
		} catch (JSONException e) {
			// put throws for a null key or a non-finite number. That is rethrown unchecked, so
			// encode doesn't need to declare a checked exception.
			throw new IllegalArgumentException(e);
		}
		return json;
	}
}
