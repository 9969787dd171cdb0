/*
 * Contract for a subject that keeps observers, takes raw events and broadcasts messages to them.
 */
package com.pridalio.android.gamebase.observer;

public interface Observable {
    void addObserver(Observer observer);

    void removeObserver(Observer observer);

    void removeAllObserver();

    void onUpdate(ObserverData observerData);

    void notifyAllObservers(ObserverMessage observerMessage);
}
