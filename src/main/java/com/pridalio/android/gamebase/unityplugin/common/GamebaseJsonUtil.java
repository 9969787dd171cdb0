package com.pridalio.android.gamebase.unityplugin.common;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON helpers for the Unity bridge's logs.
 */
public final class GamebaseJsonUtil {
    private GamebaseJsonUtil() {
    }

    /**
     * Indents a JSON object or array; any other text is returned as it is.
     */
    public static String toPrettyJsonString(String json) {
        try {
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONObject) {
                return ((JSONObject) value).toString(4);
            }
            if (value instanceof JSONArray) {
                return ((JSONArray) value).toString(4);
            }
        } catch (Exception ignored) {
            // Not JSON: logged as it came.
        }
        return json;
    }
}
