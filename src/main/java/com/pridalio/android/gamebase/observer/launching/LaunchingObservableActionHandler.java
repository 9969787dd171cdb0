/*
 * Handles launching observer events. onReceive logs the status code and, when a listener is given,
 * finishes at once on the calling thread. It passes on a message that copies the event's type,
 * code and message. With a null listener only the log line happens.
 */
package com.pridalio.android.gamebase.observer.launching;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObserverData;

/**
 * Passes a launching status change to the observers.
 */
public class LaunchingObservableActionHandler extends ObservableActionHandler {
    private static final String TAG = "LaunchingObservableActionHandler";

    public LaunchingObservableActionHandler(ObserverData observerData) {
        super(observerData);
    }

    @Override
    public void onReceive(OnObservableActionHandlerFinishedListener listener) {
        Logger.d(TAG, "Launching status changed (" + mObserverData.code + ")");
        if (listener != null) {
            listener.onFinished(makeObserverMessage());
        }
    }
}
