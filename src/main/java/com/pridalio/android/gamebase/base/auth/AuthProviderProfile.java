/*
 * Base for a provider's user profile, which stores its fields in the public information map;
 * subclasses supply getUserId. The Object constructor turns any bean into that map by a Gson round
 * trip through JSON and falls back to an empty map on failure.
 */
package com.pridalio.android.gamebase.base.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public abstract class AuthProviderProfile {
    private static final String TAG = "AuthProviderProfile";
    public final Map<String, Object> information;

    public AuthProviderProfile() {
        this.information = new HashMap<>();
    }

    /**
     * Stores the given map by reference; a null map leaves information null, and toString and
     * toJsonString then return null.
     */
    public AuthProviderProfile(Map<String, Object> map) {
        this.information = map;
    }

    public AuthProviderProfile(@NonNull Object object) {
        Map<String, Object> map;

        try {
            Gson gson = new GsonBuilder().create();
            // Gson reads JSON numbers into a plain Map as Double, so an int field of 5 comes back
            // as 5.0.
            map = gson.fromJson(gson.toJson(object), Map.class);
        } catch (Exception e) {
            Logger.e(TAG, "Exception occured when parsing the object with json.\n" + e.toString());
            map = new HashMap<>();
        }

        this.information = map;
    }

    public abstract String getUserId();

    public Object get(String key) {
        return information.get(key);
    }

    public void put(String key, Object value) {
        information.put(key, value);
    }

    public void putAll(Map<String, Object> map) {
        information.putAll(map);
    }

    @Override
    @Nullable
    public String toString() {
        if (information == null) {
            return null;
        }

        return information.toString();
    }

    @Nullable
    public String toJsonString() {
        if (information == null) {
            return null;
        }

        try {
            return JsonUtil.toJSONString(information);
        } catch (JSONException e) {
            // do nothing
        }

        return null;
    }
}
