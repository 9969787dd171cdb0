/*
 * Handles network observer events. onReceive logs the code and message. When a listener is given,
 * it then finishes at once with a message copying the event's type, code and message. With a null
 * listener nothing is forwarded, and only the log line remains.
 */
package com.pridalio.android.gamebase.observer.network;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObserverData;

/**
 * Passes a network status change to the observers.
 */
public class NetworkObservableActionHandler extends ObservableActionHandler {
    private static final String TAG = "NetworkObservableActionHandler";

    public NetworkObservableActionHandler(ObserverData observerData) {
        super(observerData);
    }

    @Override
    public void onReceive(OnObservableActionHandlerFinishedListener listener) {
        Logger.d(TAG, "Network changed (" + mObserverData.code + ", " + mObserverData.message + ")");
        if (listener != null) {
            listener.onFinished(makeObserverMessage());
        }
    }
}
