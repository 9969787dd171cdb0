/*
 * Wraps a NetworkManager singleton and reports each network status change to
 * GamebaseObserverManager as "network" data. initialize must run first, since isConnected, getType
 * and getTypeName call mNetworkManager without a null check. Calling initialize again replaces the
 * manager.
 */
package com.pridalio.android.gamebase;

import android.content.Context;

import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.ObserverData;

import java.util.HashSet;
import java.util.Set;

final class GamebaseNetworkManager {
    private static final String TAG = "GamebaseNetworkManager";

    private static class Singleton {
        private static final GamebaseNetworkManager INSTANCE = new GamebaseNetworkManager();
    }

    private NetworkManager mNetworkManager;
    private Set<NetworkManager.OnChangedStatusListener> mListeners = new HashSet<NetworkManager.OnChangedStatusListener>();

    private GamebaseNetworkManager() {
    }

    public static GamebaseNetworkManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Registers the change listener on the new manager right away, so no status change is missed
     * between creation and registration.
     */
    public void initialize(Context context) {
        mNetworkManager = new NetworkManager(context);
        mNetworkManager.setOnChangedNetworkStatusListener(mNetworkChangedListener);
    }

    public boolean isConnected() {
        return mNetworkManager.isConnected();
    }

    public int getType() {
        return mNetworkManager.getType();
    }

    public String getTypeName() {
        return mNetworkManager.getTypeName();
    }

    /**
     * Forwards to the private onChangedStatus so that method keeps its private access.
     */
    NetworkManager.OnChangedStatusListener mNetworkChangedListener = new NetworkManager.OnChangedStatusListener() {
        @Override
        public void onChangedStatus(int status)
        {
            GamebaseNetworkManager.this.onChangedStatus(status);
        }
    };

    /**
     * The connected or disconnected log line comes from the manager's current state, not from
     * status. The observer data carries the raw status as its code and its name as its message.
     */
    private void onChangedStatus(int status) {
        Logger.d(TAG, "onChangedStatus(" + status + ")");

        if (isConnected()) {
            Logger.v(TAG, "Network was connected");
        } else {
            Logger.v(TAG, "Network was disconnected");
        }

        ObserverData observerData = new ObserverData.Builder("network")
                .code(status)
                .message(networkTypeString(status))
                .build();
        GamebaseObserverManager.getInstance().onUpdate(observerData);
    }

    /**
     * Any value without a known constant maps to "undefined", the same as STATUS_UNDEFINED.
     */
    private String networkTypeString(int type) {
        switch (type) {
            case NetworkManager.STATUS_MOBILE:
                return "mobile";
            case NetworkManager.STATUS_WIFI:
                return "wifi";
            case NetworkManager.STATUS_ANY:
                return "any";
            case NetworkManager.STATUS_UNDEFINED:
            default:
                return "undefined";
        }
    }
}
