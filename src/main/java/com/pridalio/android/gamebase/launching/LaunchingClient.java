/*
 * Asks the server for launching information and for launching status over the shared
 * GamebaseWebSocket, and hands the caller a parsed value object or a GamebaseException. Both
 * requests read the user id and last-checked-notice time from the optional adapter, and send null
 * and 0 when no adapter is set. A successful launching response also copies language codes from
 * the response JSON into the DisplayLanguage singleton. A response the server marks as failed
 * becomes an error built from its result code, message and transaction id.
 */
package com.pridalio.android.gamebase.launching;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.request.GetLaunchingRequest;
import com.pridalio.android.gamebase.launching.request.GetLaunchingStatusRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 점검,공지에 대한 클라이언트
 */
public final class LaunchingClient {
    private static final String TAG = "LaunchingClient";
    private static final String DOMAIN = LaunchingClient.class.getCanonicalName();
    static final String JSON_REQUEST_KEY = "request";
    static final String JSON_APP_KEY = "app";
    static final String JSON_LANGUAGE_KEY ="language";
    static final String JSON_DEVICE_LANGUAGE_KEY = "deviceLanguage";
    static final String JSON_DISPLAY_LANGUAGE_KEY= "displayLanguage";
    static final String JSON_LAUNCHING_KEY = "launching";

    /**
     * Optional source of the user id and last-checked-notice time; it is read afresh on each
     * request, so an adapter set later applies to the next call.
     */
    private LaunchingClientAdapter mAdapter;

    /**
     * Launching Client Adapter
     *
     * @param adapter LaunchingClientAdapter
     */
    public void setAdapter(@NonNull LaunchingClientAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * 점검,공지 정보에 대한 응답 결과를 전달 받기 위한 콜백에 전달한다.
     *
     * @param callback {@link GamebaseDataCallback}
     */
    public void requestGetLaunching(@Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "requestGetLaunching()");

        WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable GamebaseException error) {
                LaunchingInfo launchingInfo = null;

                // A transport error is passed to the callback unchanged, with null data.
                if (error == null) {
                    // When there is no error, a response must be present; Validate checks this
                    // before the response is used.
                    Validate.notNull(response, "response");

                    if (response.isSuccess()) {
                        Logger.v(TAG, "Request getLaunching successful.");
                        // The value object is parsed before the language fields are read, so a
                        // JSON problem in the language part still leaves launchingInfo to be
                        // delivered.
                        launchingInfo = ValueObject.fromJson(response.getResponseData(), LaunchingInfo.class);
                        try {
                            JSONObject responseJson = new JSONObject(response.getResponseData());
                            // The device language is read from
                            // launching.app.language.deviceLanguage; getJSONObject and getString
                            // throw JSONException when a key is missing, which skips every
                            // language update after that point.
                            JSONObject appJson = responseJson.getJSONObject(JSON_LAUNCHING_KEY)
                                    .getJSONObject(JSON_APP_KEY);
                            JSONObject languageResponseData = appJson.getJSONObject(JSON_LANGUAGE_KEY);
                            if(languageResponseData != null) {
                                String deviceLanguageCode = languageResponseData.getString(JSON_DEVICE_LANGUAGE_KEY);
                                Logger.d(TAG, "response Device Language Key: " + deviceLanguageCode);
                                // The device language is stored before the request block is read,
                                // so a response missing request.language still updates the device
                                // code but not the console or display codes.
                                DisplayLanguage.getInstance().setDeviceLanguageCode(deviceLanguageCode);
                            }
                            // The console and display language codes are taken from the request's language
                            JSONObject launchingRequestData = responseJson.getJSONObject(JSON_REQUEST_KEY);
                            String consoleLnaguageCode = launchingRequestData.getString(JSON_LANGUAGE_KEY);
                            DisplayLanguage.getInstance().setConsoleLanguageCode(consoleLnaguageCode);

                            DisplayLanguage.getInstance().setDisplayLanguageCode(consoleLnaguageCode);

                        } catch (JSONException e) {
                            // Parsing failures only print a trace; the caller still gets
                            // launchingInfo with a null error.
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Logger.v(TAG, "Request getLaunching failed (" + response.getResponseData() + ")");
                        // Replacing the null error here makes the callback below receive null data
                        // together with the server error.
                        error = newErrorByResponse(DOMAIN, "getLaunching", response);
                    }
                }

                // Every completion reaches the callback once, with data or error, unless the
                // callback itself is null.
                if (callback != null) {
                    callback.onCallback(launchingInfo, error);
                }
            }
        };

        String userId = mAdapter != null ? mAdapter.getUserId() : null;
        // Without an adapter the request carries a null user and a notice time of 0.
        long lastCheckedNoticeTimeMillis = mAdapter != null ? mAdapter.getLastCheckedNoticeTimeMillis() : 0;

        GetLaunchingRequest request = new GetLaunchingRequest(userId, lastCheckedNoticeTimeMillis);
        GamebaseWebSocket webSocket = GamebaseWebSocket.getInstance();
        webSocket.request(request, requestCallback);
    }

    /**
     * 점검 상태 정보에 대한 응답 결과를 전달 받기 위한 콜백에 전달한다.
     *
     * @param callback {@link GamebaseDataCallback}
     */
    public void requestGetLaunchingStatus(@Nullable final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d(TAG, "requestGetLaunchingStatus()");

        WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable GamebaseException error) {
                LaunchingStatus launchingStatus = null;

                if (error == null) {
                    Validate.notNull(response, "response");

                    if (response.isSuccess()) {
                        Logger.v(TAG, "Request getLaunchingStatus successful.");

                        // The status response has the same shape as the launching response, so the
                        // status is taken out of a full LaunchingInfo parse.
                        LaunchingInfo launchingInfo = ValueObject.fromJson(response.getResponseData(), LaunchingInfo.class);
                        launchingStatus = launchingInfo.getStatus();
                    } else {
                        Logger.v(TAG, "Request getLaunchingStatus failed (" + response.getResponseData() + ")");
                        error = newErrorByResponse(DOMAIN, "getLaunchingStatus", response);
                    }
                }

                if (callback != null) {
                    callback.onCallback(launchingStatus, error);
                }
            }
        };

        String userId = mAdapter != null ? mAdapter.getUserId() : null;
        long lastCheckedNoticeTimeMillis = mAdapter != null ? mAdapter.getLastCheckedNoticeTimeMillis() : 0;

        GetLaunchingStatusRequest request = new GetLaunchingStatusRequest(userId, lastCheckedNoticeTimeMillis);
        GamebaseWebSocket webSocket = GamebaseWebSocket.getInstance();
        webSocket.request(request, requestCallback);
    }

    /**
     * WebSocketResponse에 대한 처리를 위한 메소드 정의
     *
     * @param domain   domain
     * @param method   method
     * @param response WebSocketResponse
     * @return GamebaseException Exception
     */
    private GamebaseException newErrorByResponse(String domain, String method, WebSocketResponse response) {
        // The transaction id goes into the extras so a failed call can be matched to its
        // server-side record.
        Map<String, Object> extras = new HashMap<>();
        extras.put("transactionId", response.getTransactionId());
        return GamebaseError.newErrorByServerError(domain, method, response.getResultCode(), response.getResultMessage(), extras);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Only logs; it releases nothing.
        Logger.d(TAG, "finalize()");
    }
}
