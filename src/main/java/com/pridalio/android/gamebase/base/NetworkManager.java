/*
 * Tracks the device's active network and reports changes as one of four status codes. The
 * constructor records the current status and registers a receiver for CONNECTIVITY_ACTION
 * broadcasts. On each broadcast the receiver recomputes the status through getStatus and calls the
 * listener only when the status differs from the last one. isConnected, getType and getTypeName
 * query ConnectivityManager directly each time, so they do not depend on that cached status.
 */
package com.pridalio.android.gamebase.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pridalio.android.gamebase.base.log.Logger;

/**
 * Watches connectivity broadcasts and reports status changes: -1 none, 0 mobile, 1 wifi, 2 any other.
 */
public class NetworkManager {
    private static final String TAG = "NetworkManager";

    public static final int STATUS_UNDEFINED = -1;
    public static final int STATUS_MOBILE = 0;
    public static final int STATUS_WIFI = 1;
    public static final int STATUS_ANY = 2;

    public interface OnChangedStatusListener {
        void onChangedStatus(int status);
    }

    private final Context mContext;
    private OnChangedStatusListener mListener;
    /**
     * The last status reported, or the one found at construction; it suppresses callbacks for
     * broadcasts that change nothing.
     */
    private int mLastStatus;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = getStatus();
            Logger.v(TAG, "Connectivity changed: " + status);
            if (status != mLastStatus) {
                mLastStatus = status;
                // The listener is read once into a local, so a concurrent setter cannot make the
                // null check and the call see different objects.
                OnChangedStatusListener listener = mListener;
                if (listener != null) {
                    listener.onChangedStatus(status);
                }
            }
        }
    };

    public NetworkManager(Context context) {
        // The application context is preferred so the receiver is not tied to a shorter-lived
        // Activity; the passed context is used when that is null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The status is seeded before registering, so a broadcast that reports the same state as
        // at construction triggers no callback.
        mLastStatus = getStatus();
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setOnChangedNetworkStatusListener(OnChangedStatusListener listener) {
        mListener = listener;
    }

    public boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo(mContext);
        return info != null && info.isConnected();
    }

    /**
     * ConnectivityManager.TYPE_* of the active network, or -1 when there is none.
     */
    public int getType() {
        NetworkInfo info = getActiveNetworkInfo(mContext);
        // Unlike getStatus, this returns the type even when the active network is only connecting
        // and not yet connected.
        return info == null ? -1 : info.getType();
    }

    public String getTypeName() {
        return getTypeName(mContext);
    }

    /**
     * Type name of the active network (e.g. "WIFI"), or "NONE".
     */
    public static String getTypeName(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null) {
            return "NONE";
        } else if (info.getTypeName() != null) {
            return info.getTypeName();
        }
        // This branch is reached only when the platform gives no type name; it falls back to the
        // type constant.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI"
                : info.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "UNKNOWN";
    }

    private int getStatus() {
        NetworkInfo info = getActiveNetworkInfo(mContext);
        // A network that is present but not connected counts as STATUS_UNDEFINED, the same as no
        // network.
        if (info == null || !info.isConnected()) {
            return STATUS_UNDEFINED;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return STATUS_MOBILE;
            case ConnectivityManager.TYPE_WIFI:
                return STATUS_WIFI;
            default:
                return STATUS_ANY;
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
