package com.pridalio.android.gamebase.observer;

/**
 * Handles one observer event; it calls the listener once the event is done with, and only then
 * are observers notified.
 */
public abstract class ObservableActionHandler {
    protected ObserverData mObserverData;

    public interface OnObservableActionHandlerFinishedListener {
        void onFinished(ObserverMessage observerMessage);
    }

    public ObservableActionHandler(ObserverData observerData) {
        mObserverData = observerData;
    }

    protected ObserverMessage makeObserverMessage() {
        return new ObserverMessage(mObserverData.type, mObserverData.code, mObserverData.message);
    }

    public abstract void onReceive(OnObservableActionHandlerFinishedListener listener);
}
