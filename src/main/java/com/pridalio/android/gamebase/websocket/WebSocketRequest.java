/*
 * Mutable description of one game-server call. Its identifiers are fixed at construction, the
 * caller fills three separate maps for parameters, headers and payload, and it carries a retry
 * budget. The getters return the live maps, not copies, so whoever sends the request sees every
 * put made before sending.
 */
package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.base.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every game-server request. The transaction id is made once per instance, so retries
 * resend the same id.
 */
public class WebSocketRequest {

    /**
     * Made in a field initializer, so it exists before the constructor body runs and never changes
     * afterwards.
     */
    private final String mTransactionId = Utility.generateUUID();
    private final String mProductId;
    private final String mApiId;
    private final String mApiVersion;
    private final String mAppId;
    /**
     * Not final, because decreaseRetryCount changes it.
     */
    private int mRetryCount;

    private final Map<String, Object> mParameters = new HashMap<>();
    private final Map<String, Object> mHeaders = new HashMap<>();
    private final Map<String, Object> mPayload = new HashMap<>();

    public WebSocketRequest(String productId, String apiId, String apiVersion, String appId, int retryCount) {
        mProductId = productId;
        mApiId = apiId;
        mApiVersion = apiVersion;
        mAppId = appId;
        mRetryCount = retryCount;
    }

    /**
     * Takes only String values, although the map is typed Object.
     */
    public void putHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    public void putParameter(String key, Object value) {
        mParameters.put(key, value);
    }

    public void putPayload(String key, Object value) {
        mPayload.put(key, value);
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getApiId() {
        return mApiId;
    }

    public String getApiVersion() {
        return mApiVersion;
    }

    public String getAppId() {
        return mAppId;
    }

    public Map<String, Object> getParameters() {
        return mParameters;
    }

    public Map<String, Object> getHeaders() {
        return mHeaders;
    }

    public Map<String, Object> getPayload() {
        return mPayload;
    }

    /**
     * With a starting count of 2 this gives true, still true after one decrease, and false after
     * the second. A starting count of zero or less never retries.
     */
    public boolean isNeedRetry() {
        return mRetryCount > 0;
    }

    /**
     * Has no lower bound. Going past zero makes the count negative, which isNeedRetry still treats
     * as no retry.
     */
    public void decreaseRetryCount() {
        mRetryCount--;
    }

    public int getRetryCount() {
        return mRetryCount;
    }
}
