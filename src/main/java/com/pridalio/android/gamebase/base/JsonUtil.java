/*
 * Converts JSON between org.json trees and plain Java collections. toMap walks a JSONObject
 * recursively through fromJson and toList, turning nested objects into HashMaps, arrays into
 * ArrayLists and JSON null into Java null. toJSONObject does the reverse through toJson, which
 * also accepts Collections, Object arrays and ValueObjects. toJSONString is that result rendered
 * as text.
 */
package com.pridalio.android.gamebase.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts between org.json objects and plain Maps/Lists.
 */
public final class JsonUtil {
    private JsonUtil() {
    }

    public static Map<String, Object> toMap(String json) throws JSONException {
        // A null string raises JSONException rather than NullPointerException, so callers handle
        // only one failure type. Text that is not a JSON object, such as "[1]", also fails in the
        // JSONObject constructor.
        if (json == null) {
            throw new JSONException("json is null");
        }
        return toMap(new JSONObject(json));
    }

    /**
     * Nested objects become Maps and arrays Lists; JSON null becomes null.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each value goes through fromJson, so the returned map holds no org.json types at any
            // depth.
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
        }
        return list;
    }

    private static Object fromJson(Object value) throws JSONException {
        // Mapping the JSONObject.NULL sentinel to null means a key present with JSON null reads
        // back as a null value rather than a missing key.
        if (value == JSONObject.NULL) {
            return null;
        } else if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return value;
    }

    public static JSONObject toJSONObject(Map<String, Object> map) throws JSONException {
        if (map == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            object.put(entry.getKey(), toJson(entry.getValue()));
        }
        return object;
    }

    @SuppressWarnings("unchecked")
    private static Object toJson(Object value) throws JSONException {
        // Null is written as JSONObject.NULL so the key is kept in the output.
        if (value == null) {
            return JSONObject.NULL;
        } else if (value instanceof Map) {
            return toJSONObject((Map<String, Object>) value);
        } else if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        } else if (value instanceof ValueObject) {
            // A ValueObject is serialized with Gson and reparsed as a JSONObject, so it is
            // embedded as a nested object, not as a quoted string.
            return new JSONObject(((ValueObject) value).toJsonString());
        } else if (value instanceof Object[]) {
            JSONArray array = new JSONArray();
            for (Object item : (Object[]) value) {
                array.put(toJson(item));
            }
            return array;
        }
        // Strings, numbers, booleans and any other type pass through unchanged for JSONObject.put
        // to handle.
        return value;
    }

    /**
     * JSON text of the map (null gives null).
     */
    public static String toJSONString(Map<String, Object> map) throws JSONException {
        JSONObject object = toJSONObject(map);
        return object == null ? null : object.toString();
    }
}
