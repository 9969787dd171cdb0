// Stand-in for Google Play services' API client: connecting needs no service and always succeeds.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    private final Context mContext;
    private final ConnectionCallbacks mConnectionCallbacks;
    private final GoogleSignInOptions mSignInOptions;
    private boolean mConnected;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mConnectionCallbacks = builder.mConnectionCallbacks;
        mSignInOptions = builder.mSignInOptions;
    }

    public Context getContext() {
        return mContext;
    }

    public GoogleSignInOptions getSignInOptions() {
        return mSignInOptions;
    }

    public void connect() {
        // Calls onConnected at once on each call; Google's connects asynchronously and ignores
        // calls while connected.
        mConnected = true;
        if (mConnectionCallbacks != null) {
            mConnectionCallbacks.onConnected(null);
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    public interface ConnectionCallbacks {
        void onConnected(@Nullable Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private ConnectionCallbacks mConnectionCallbacks;
        private GoogleSignInOptions mSignInOptions;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mConnectionCallbacks = callbacks;
            return this;
        }

        /** The stand-in never fails to connect, so the listener is not kept. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * Ignores the api; only the options are kept.
         */
        public Builder addApi(Object api, GoogleSignInOptions options) {
            mSignInOptions = options;
            return this;
        }

        public GoogleApiClient build() {
            // Builds with no API added; Google's build throws unless addApi was called.
            return new GoogleApiClient(this);
        }
    }
}
