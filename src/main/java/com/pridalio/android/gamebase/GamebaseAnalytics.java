/*
 * Sends login-level, level-up and purchase-completion analytics records to the server through the
 * injected GamebaseWebSocket. initialize builds the shared AnalyticsRequestBaseInfo, and the
 * auth-token listener later writes the user id and IdP code into it. Each send method first checks
 * that both steps have happened, then builds its request from that shared info and sends it. The
 * callback for each request only logs failures. The level recorded by the login and level-up calls
 * is attached to later purchase records. The calls must come in this order: initialize, then a
 * token update, then any send.
 */
package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.analytics.request.AnalyticsRequestBaseInfo;
import com.pridalio.android.gamebase.analytics.request.LevelUpRequest;
import com.pridalio.android.gamebase.analytics.request.LoginRequest;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.listeners.OnAuthTokenUpdateListener;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.purchase.listeners.OnPurchaseCompleteListener;
import com.pridalio.android.gamebase.purchase.request.PurchaseCompleteRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class GamebaseAnalytics {
    private static final String TAG = "GamebaseAnalytics";

    private final AtomicBoolean isInitialized       = new AtomicBoolean(false);
    /**
     * Last user level taken from setLevelDataOnLogin or setLevelUpData; it stays 0 until either of
     * them sends, and completePurchase reads it.
     */
    private AtomicInteger       userLevel           = new AtomicInteger();
    private GamebaseWebSocket   gamebaseWebSocket;
    /**
     * Null until initialize runs; the token listener and every request builder read or write this
     * one shared object.
     */
    private AnalyticsRequestBaseInfo baseInfo             = null;

    private GamebaseAnalytics() {
    }

    public GamebaseAnalytics(@NonNull GamebaseWebSocket gamebaseWebSocket) {
        this.gamebaseWebSocket = gamebaseWebSocket;
    }

    /**
     * May be called again, which replaces baseInfo with a new object built from the configuration;
     * this code does not carry over the user id or IdP code written into the previous object.
     */
    public void initialize(GamebaseConfiguration configuration) {
        String appId = configuration.getAppId();
        String appVersion = configuration.getAppVersion();
        String serverApiVersion = configuration.getServerApiVersion();

        // A second call only logs here and does not return early, so baseInfo is still rebuilt
        // below.
        if (!isInitialized.compareAndSet(false, true)) {
            Logger.d(TAG, "GamebaseAnalytics was already initialized. Initialize again.");
        }

        baseInfo = new AnalyticsRequestBaseInfo(appId, appVersion, serverApiVersion);
    }

    public void setLevelDataOnLogin(GameUserData gameUserInfo) {
        Logger.d(TAG, "setLevelDataOnLogin called.");

        // The level is stored only after this check passes, so a call made before login leaves
        // userLevel unchanged.
        if (!isReadyForSendingLog()) {
            return;
        }

        LoginRequest request = new LoginRequest(gameUserInfo, baseInfo);
        userLevel.set(gameUserInfo.userLevel);

        sendRequest(request, onRequestCompleteSetLevelDataOnLogin);
    }

    public void setLevelUpData(LevelUpData gameUserStatus) {
        Logger.d(TAG, "setLevelUpData called.");

        if (!isReadyForSendingLog()) {
            return;
        }

        LevelUpRequest request = new LevelUpRequest(gameUserStatus, baseInfo);
        userLevel.set(gameUserStatus.userLevel);

        sendRequest(request, onRequestCompleteSetLevelUpData);
    }

    /**
     * Purchase records carry the level last stored by a login or level-up call; for example, after
     * setLevelUpData with level 12 the request carries 12, and before either call it carries 0.
     */
    public void completePurchase(@NonNull String storeCode, PurchasableReceipt gameSaleInfo) {
        Logger.d(TAG, "completePurchase called.");

        if (!isReadyForSendingLog()) {
            return;
        }

        PurchaseCompleteRequest request = new PurchaseCompleteRequest(gameSaleInfo, userLevel.get(), baseInfo);

        sendRequest(request, onRequestCompleteSendPurchaseComplete);
    }

    /**
     * Wraps the optional callback so a null callback can be passed; the wrapper forwards socket,
     * response and error unchanged.
     */
    private void sendRequest(@NonNull WebSocketRequest request, @Nullable final WebSocketRequestCallback callback) {
        gamebaseWebSocket.request(request, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket socket, @Nullable WebSocketResponse response, @Nullable GamebaseException error) {
                if (callback != null) {
                    callback.onCompleted(socket, response, error);
                }
            }
        });
    }

    /**
     * Ready means initialize has run and the token listener has set both the user id and the IdP
     * code on baseInfo.
     */
    private boolean isReadyForSendingLog() {
        if (!isInitialized.get()) {
            Logger.w(TAG, "GamebaseAnalytics is not initialized. Please initialize Gamebase first.");
            return false;
        }

        if (baseInfo.getUserId() == null || baseInfo.getIdpCode() == null) {
            Logger.w(TAG, "Not LoggedIn. This api should be called after logged-in.");
            return false;
        }

        return true;
    }

    /**
     * The error check and the response check are independent, so both may log for one completion;
     * outcomes are only logged and never reach the caller.
     */
    private final WebSocketRequestCallback onRequestCompleteSetLevelDataOnLogin = new WebSocketRequestCallback() {
        @Override
        public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse webSocketResponse, @Nullable GamebaseException error) {
            if (error != null) {
                Logger.w(TAG, "RequestCompleteSetLevelDataOnLogin is failed.");
                Logger.w(TAG, error.toString());
            }

            if (webSocketResponse != null && !webSocketResponse.isSuccess()) {
                Logger.w(TAG, "RequestCompleteSetLevelDataOnLogin is failed.");
                Logger.w(TAG, webSocketResponse.getResultMessage());
            }
        }
    };

    private final WebSocketRequestCallback onRequestCompleteSetLevelUpData = new WebSocketRequestCallback() {
        @Override
        public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse webSocketResponse, @Nullable GamebaseException error) {
            if (error != null) {
                Logger.w(TAG, "RequestCompleteSetLevelUpData is failed.");
                Logger.w(TAG, error.toString());
            }

            if (webSocketResponse != null && !webSocketResponse.isSuccess()) {
                Logger.w(TAG, "RequestCompleteSetLevelUpData is failed.");
                Logger.w(TAG, webSocketResponse.getResultMessage());
            }
        }
    };

    private final WebSocketRequestCallback onRequestCompleteSendPurchaseComplete = new WebSocketRequestCallback() {
        @Override
        public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse webSocketResponse, @Nullable GamebaseException error) {
            if (error != null) {
                Logger.w(TAG, "RequestCompleteSendPurchaseComplete is failed.");
                Logger.w(TAG, error.toString());
            }


            if (webSocketResponse != null && !webSocketResponse.isSuccess()) {
                Logger.w(TAG, "RequestCompleteSendPurchaseComplete is failed.");
                Logger.w(TAG, webSocketResponse.getResultMessage());
            }
        }
    };


    /**
     * Returns the same listener instance on every call; it must be registered for token updates
     * before the send methods can pass the readiness check.
     */
    @NonNull
    public OnAuthTokenUpdateListener getOnAuthTokenUpdateListener() {
        return onAuthTokenUpdateListener;
    }

    // auth token
    private final OnAuthTokenUpdateListener onAuthTokenUpdateListener = new OnAuthTokenUpdateListener() {
        @Override
        public void onAuthTokenUpdate(@NonNull AuthToken authToken) {
            // Writes into the object created by initialize, so initialize must run before the
            // first token update.
            baseInfo.setUserId(authToken.getUserId());
            baseInfo.setIdpCode(Gamebase.getLastLoggedInProvider());
        }
    };

    @NonNull
    public OnPurchaseCompleteListener getOnPurchaseCompleteListener() {
        return onPurchaseCompleteListener;
    }

    /**
     * Routes store purchase completions into completePurchase, so the same readiness rules apply
     * to them.
     */
    private final OnPurchaseCompleteListener onPurchaseCompleteListener = new OnPurchaseCompleteListener() {
        @Override
        public void onPurchaseComplete(@NonNull String storeCode, @NonNull PurchasableReceipt gamebaseReceipt) {
            completePurchase(storeCode, gamebaseReceipt);
        }
    };
}
