package com.pridalio.android.gamebase.base;

import com.google.gson.Gson;

/**
 * Base of the data classes that Gson reads from and writes to JSON.
 */
public abstract class ValueObject {
    private static final Gson GSON = new Gson();

    /**
     * Parses JSON text into the class; null or malformed JSON throws Gson's unchecked exception.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    public String toJsonString() {
        return GSON.toJson(this);
    }
}
