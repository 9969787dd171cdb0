/*
 * Parses one raw websocket message, a JSON object, into final fields that callers read through
 * getters. The constructor requires a header object that carries a success flag, a result code and
 * a result message, and it throws JSONException when any of these is missing or has the wrong
 * type. Every other part is optional and falls back to null or false. Server push data counts only
 * when all seven of its fields parse. When the auth policy map is present, it drives
 * shouldResetAuthToken and shouldResetLastLoggedInProvider, which otherwise return the class
 * defaults.
 */
package com.pridalio.android.gamebase.websocket;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketResponse {
    private static final String TAG = "WebSocketResponse";

    // Response fields
    public static final String HEADER_KEY = "header";
    /**
     * The result, popup, transfer and failTransferAccount keys are read from the outer object, and
     * a missing or unreadable one leaves only its own field null.
     */
    public static final String RESULT_KEY = "result";
    public static final String POPUP_KEY = "popup";
    public static final String TRANSFER_KEY = "transfer";
    public static final String AUTH_FAIL_TRANSFER_ACCOUNT_KEY = "failTransferAccount";
    /**
     * Although it is grouped with the top-level keys, authPolicy is read from inside the header
     * object, as traceError is.
     */
    public static final String AUTH_POLICY_KEY = "authPolicy";

    // Header fields
    public static final String TRANSACTION_ID_KEY = "transactionId";                // Optional
    /**
     * The constructor throws if isSuccessful, resultCode or resultMessage is absent; traceError is
     * looked up in the same header but never throws.
     */
    public static final String IS_SUCCESSFUL_KEY = "isSuccessful";
    public static final String RESULT_CODE_KEY = "resultCode";
    public static final String RESULT_MESSAGE_KEY = "resultMessage";
    public static final String TRACE_ERROR_KEY = "traceError";

    // If server push
    public static final String SERVERPUSH_KEY = "serverPush";                       // Optional
    /**
     * These keys are looked up inside the header's serverPush object, and all seven must parse for
     * the message to count as a push.
     */
    public static final String SERVERPUSH_TYPE_KEY = "type";
    public static final String SERVERPUSH_VERSION_KEY = "version";
    public static final String SERVERPUSH_STAMP_KEY = "stamp";
    public static final String SERVERPUSH_DISCONNECT_KEY = "disconnect";
    public static final String SERVERPUSH_STOP_HEARTBEAT_KEY = "stopHeartbeat";
    /**
     * This is the same string as POPUP_KEY, but here it is read as a boolean inside serverPush,
     * whereas POPUP_KEY names an object at the top level.
     */
    public static final String SERVERPUSH_POPUP_KEY = "popup";
    public static final String SERVERPUSH_LOGOUT_KEY = "logout";

    // If error
    public static final String TRACE_ERROR_PRODUCT_ID_KEY = "productId";
    /**
     * These resultCode and resultMessage keys repeat the header key strings but apply to the
     * nested traceError object.
     */
    public static final String TRACE_ERROR_RESULT_CODE_KEY = "resultCode";
    public static final String TRACE_ERROR_RESULT_MESSAGE_KEY = "resultMessage";
    public static final String TRACE_ERROR_THROW_POINT_KEY = "throwPoint";

    /**
     * The two should-reset methods look up these boolean keys in the authPolicy map.
     */
    public static final String RESET_AUTH_TOKEN_KEY = "resetAuthToken";        // Optional
    public static final String RESET_LAST_LOGGED_IN_PROVIDER_KEY = "resetLastLoggedInProvider"; // Optional

    /**
     * These are returned when authPolicy is absent or lacks the key, so a response without a
     * policy resets the auth token but keeps the last logged-in provider.
     */
    public static final boolean DEFAULT_SHOULD_RESET_AUTH_TOKEN = true;
    public static final boolean DEFAULT_SHOULD_RESET_LAST_LOGGED_IN_PROVIDER = false;

    private final String mResponseData;
    private final boolean mIsSuccess;
    private final int mResultCode;
    private final String mResultMessage;
    private final Map<String, Object> mTraceError;
    private final String mTransactionId;

    private final boolean mIsServerPush;
    private final String mServerPushType;
    private final String mServerPushVersion;
    private final String mServerPushStamp;
    private final boolean mServerPushDisconnect;
    private final boolean mServerPushStopHeartbeat;
    private final boolean mServerPushPopup;
    private final boolean mServerPushLogout;

    private final Map<String, Object> mPopup;
    private final Map<String, Object> mTransfer;
    private final Map<String, Object> mFailTransferAccount;
    private final Map<String, Object> mAuthPolicy;

    /**
     * This holds the top-level result read with getString, or null when it cannot be read.
     */
    private final String mResult;

    /**
     * Parse {@code dataString} and set response data.
     *
     * @param dataString the raw websocket response
     * @throws JSONException if the response or its required header fields cannot be parsed
     */
    @SuppressWarnings("unchecked")
    public WebSocketResponse(@NonNull final String dataString) throws JSONException {
        // Malformed text throws JSONException here, before any field is set, so no partly built
        // object is returned.
        final JSONObject dataJson = new JSONObject(dataString);

        // header
        final JSONObject headerJson = dataJson.getJSONObject(HEADER_KEY);
        mIsSuccess = headerJson.getBoolean(IS_SUCCESSFUL_KEY);
        mResultCode = headerJson.getInt(RESULT_CODE_KEY);
        mResultMessage = headerJson.getString(RESULT_MESSAGE_KEY);

        Map<String, Object> traceError;
        // This catch takes any Exception, not only JSONException, so a missing key or a failure
        // inside JsonUtil.toMap both yield null.
        try {
            traceError = JsonUtil.toMap(headerJson.getJSONObject(TRACE_ERROR_KEY));
        } catch (Exception ignored) {
            traceError = null;
        }
        mTraceError = traceError;

        Map<String, Object> authPolicy;
        try {
            authPolicy = JsonUtil.toMap(headerJson.getJSONObject(AUTH_POLICY_KEY));
        } catch (Exception ignored) {
            authPolicy = null;
        }
        mAuthPolicy = authPolicy;

        mResponseData = dataString;

        // Optional data
        String transactionId;
        // The transactionId is optional; its absence is logged at debug level and stored as null.
        try {
            transactionId = headerJson.getString(TRANSACTION_ID_KEY);
        } catch (JSONException ignored) {
            Logger.d(TAG, "Websocket response does not have transactionId field. Set null to that.");
            transactionId = null;
        }
        mTransactionId = transactionId;

        String serverPushType = null;
        String serverPushVersion = null;
        String serverPushStamp = null;
        boolean serverPushDisconnect = false;
        boolean serverPushStopHeartbeat = false;
        boolean serverPushPopup = false;
        boolean serverPushLogout = false;
        boolean isServerPush;
        // For example, a serverPush object that has type, version, stamp and three flags but no
        // logout key passes six reads and throws on the seventh, so isServerPush ends false.
        try {
            JSONObject serverPushJson = headerJson.getJSONObject(SERVERPUSH_KEY);
            serverPushType = serverPushJson.getString(SERVERPUSH_TYPE_KEY);
            serverPushVersion = serverPushJson.getString(SERVERPUSH_VERSION_KEY);
            serverPushStamp = serverPushJson.getString(SERVERPUSH_STAMP_KEY);
            serverPushDisconnect = serverPushJson.getBoolean(SERVERPUSH_DISCONNECT_KEY);
            serverPushStopHeartbeat = serverPushJson.getBoolean(SERVERPUSH_STOP_HEARTBEAT_KEY);
            serverPushPopup = serverPushJson.getBoolean(SERVERPUSH_POPUP_KEY);
            serverPushLogout = serverPushJson.getBoolean(SERVERPUSH_LOGOUT_KEY);
            isServerPush = true;
        } catch (JSONException ignored) {
            Logger.d(TAG, "Websocket response does not have serverPush fields. Set default values to them.");
            // A missing field resets every server push value to its default
            serverPushType = null;
            serverPushVersion = null;
            serverPushStamp = null;
            serverPushDisconnect = false;
            serverPushStopHeartbeat = false;
            serverPushPopup = false;
            serverPushLogout = false;
            isServerPush = false;
        }

        // The fields are assigned from locals after the try, so each final field is written
        // exactly once whichever path ran.
        mIsServerPush = isServerPush;
        mServerPushType = serverPushType;
        mServerPushVersion = serverPushVersion;
        mServerPushStamp = serverPushStamp;
        mServerPushDisconnect = serverPushDisconnect;
        mServerPushStopHeartbeat = serverPushStopHeartbeat;
        mServerPushPopup = serverPushPopup;
        mServerPushLogout = serverPushLogout;

        String result;
        try {
            // Each optional top-level entry has its own try, so one bad entry nulls only its own
            // field and the remaining ones are still read.
            result = dataJson.getString(RESULT_KEY);
        } catch (Exception ignored) {
            result = null;
        }
        mResult = result;

        Map<String, Object> popup;
        try {
            popup = JsonUtil.toMap(dataJson.getJSONObject(POPUP_KEY));
        } catch (Exception ignored) {
            popup = null;
        }
        mPopup = popup;

        Map<String, Object> transfer;
        try {
            transfer = JsonUtil.toMap(dataJson.getJSONObject(TRANSFER_KEY));
        } catch (Exception ignored) {
            transfer = null;
        }
        mTransfer = transfer;

        Map<String, Object> authFailTransferAccount;
        try {
            authFailTransferAccount = JsonUtil.toMap(dataJson.getJSONObject(AUTH_FAIL_TRANSFER_ACCOUNT_KEY));
        } catch (Exception ignored) {
            authFailTransferAccount = null;
        }
        mFailTransferAccount = authFailTransferAccount;
    }

    public String getResponseData() {
        return mResponseData;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public String getResultMessage() {
        return mResultMessage;
    }

    public Map<String, Object> getTraceError() {
        return mTraceError;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public boolean isServerPush() {
        return mIsServerPush;
    }

    public String getServerPushType() {
        return mServerPushType;
    }

    public String getServerPushVersion() {
        return mServerPushVersion;
    }

    public String getServerPushStamp() {
        return mServerPushStamp;
    }

    public boolean isServerPushDisconnect() {
        return mServerPushDisconnect;
    }

    public boolean isServerPushStopHeartbeat() {
        return mServerPushStopHeartbeat;
    }

    public boolean isServerPushPopup() {
        return mServerPushPopup;
    }

    public boolean isServerPushLogout() {
        return mServerPushLogout;
    }

    public String getResult() {
        return mResult;
    }

    public Map<String, Object> getPopup() {
        return mPopup;
    }

    public Map<String, Object> getTransfer() {
        return mTransfer;
    }

    public Map<String, Object> getFailTransferAccount() {
        return mFailTransferAccount;
    }

    public Map<String, Object> getAuthPolicy() {
        return mAuthPolicy;
    }

    public boolean shouldResetAuthToken() {
        // For example, an authPolicy of {resetAuthToken: false} returns false, while no
        // authPolicy, or a policy without that key, returns true. The stored value is cast to
        // boolean, so it is expected to be a JSON boolean.
        if (mAuthPolicy != null && mAuthPolicy.containsKey(RESET_AUTH_TOKEN_KEY)) {
            return (boolean)mAuthPolicy.get(RESET_AUTH_TOKEN_KEY);
        }
        return DEFAULT_SHOULD_RESET_AUTH_TOKEN;
    }

    public boolean shouldResetLastLoggedInProvider() {
        // This uses the same lookup as shouldResetAuthToken but defaults to false, so an empty
        // policy keeps the last logged-in provider.
        if (mAuthPolicy != null && mAuthPolicy.containsKey(RESET_LAST_LOGGED_IN_PROVIDER_KEY)) {
            return (boolean)mAuthPolicy.get(RESET_LAST_LOGGED_IN_PROVIDER_KEY);
        }
        return DEFAULT_SHOULD_RESET_LAST_LOGGED_IN_PROVIDER;
    }

    @Override
    public String toString() {
        // Returns the raw websocket response
        return mResponseData;
    }
}
