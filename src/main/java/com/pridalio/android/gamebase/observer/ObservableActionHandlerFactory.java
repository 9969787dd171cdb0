/*
 * Picks the handler for an observer event by matching its type string, ignoring case, against
 * network, heartbeat and launching. Any other type gets an anonymous handler that logs a warning
 * and reports straight back. Callers therefore always get a handler whose listener is notified.
 */
package com.pridalio.android.gamebase.observer;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.heartbeat.HeartbeatObservableActionHandler;
import com.pridalio.android.gamebase.observer.launching.LaunchingObservableActionHandler;
import com.pridalio.android.gamebase.observer.network.NetworkObservableActionHandler;

public class ObservableActionHandlerFactory{

    private static final String TAG = "ObservableActionHandlerFactory";

    public ObservableActionHandler create(@NonNull ObserverData observerData) {
        // Captured in a final local so the anonymous handler below can log it.
        final String observableActionType = observerData.type;

        // equalsIgnoreCase lets "Network" or "NETWORK" select the same handler.
        if (observerData.type.equalsIgnoreCase("network")) {
            return new NetworkObservableActionHandler(observerData);
        } else if (observerData.type.equalsIgnoreCase("heartbeat")) {
            return new HeartbeatObservableActionHandler(observerData);
        } else if (observerData.type.equalsIgnoreCase("launching")) {
            return new LaunchingObservableActionHandler(observerData);
        } else {
            // Returns a handler even for an unknown type, so a caller waiting on onFinished is
            // still resolved with the usual observer message.
            return new ObservableActionHandler(observerData) {
                @Override
                public void onReceive(OnObservableActionHandlerFinishedListener listener) {
                    Logger.w(TAG, "The ObservableActionType(" + observableActionType
                                  + ") is not defined internally. Therefore, there is nothing to do.");

                    if (listener != null) {
                        listener.onFinished(makeObserverMessage());
                    }
                }
            };
        }
    }
}
