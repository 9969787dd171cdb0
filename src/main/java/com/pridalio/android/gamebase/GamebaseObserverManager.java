/*
 * Keeps the observers and routes every ObserverData through a handler from mHandlerFactory. Each
 * handler reports back through mHandlerFinishedListener, which sends the resulting message to all
 * observers. Network and launching updates reach observers along this path.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.Observable;
import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObservableActionHandlerFactory;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.observer.ObserverMessage;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

final class GamebaseObserverManager implements Observable {
    private static final String TAG = "GamebaseObserverManager";

    private static class Singleton {
        public static final GamebaseObserverManager INSTANCE = new GamebaseObserverManager();
    }

    /**
     * Copy-on-write, so observers may be added or removed while a notification runs; the loop sees
     * a snapshot.
     */
    private Set<Observer> mGamebaseObservers = new CopyOnWriteArraySet<Observer>();
    public ObservableActionHandlerFactory mHandlerFactory = new ObservableActionHandlerFactory();

    /**
     * Every handler the factory builds shares this listener, so each finished message goes to all
     * observers.
     */
    private ObservableActionHandler.OnObservableActionHandlerFinishedListener mHandlerFinishedListener =
            new ObservableActionHandler.OnObservableActionHandlerFinishedListener() {
                @Override
                public void onFinished(ObserverMessage observerMessage) {
                    notifyAllObservers(observerMessage);
                }
            };

    private GamebaseObserverManager() { }

    public static GamebaseObserverManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * A null observer is rejected; a duplicate is not added again, and a warning is logged.
     */
    @Override
    public void addObserver(Observer observer) {
        if (observer == null) {
            Logger.w(TAG, "The observer can not be null.");
            return;
        }

        if (!mGamebaseObservers.add(observer)) {
            Logger.w(TAG, "Adding Observer failed. Gamebase already have a same observer.");
        }
    }

    @Override
    public void removeObserver(Observer observer) {
        if (observer == null) {
            Logger.w(TAG, "The observer can not be null.");
            return;
        }

        if (!mGamebaseObservers.remove(observer)) {
            Logger.w(TAG, "Removing Observer failed. Gamebase does not have the observer("
                    + observer.toString() + ").");
        }
    }

    @Override
    public void removeAllObserver() {
        mGamebaseObservers.clear();
    }

    @Override
    public void onUpdate(ObserverData observerData) {
        // The factory builds a handler for this data; when the handler finishes,
        // mHandlerFinishedListener broadcasts the message it produced.
        mHandlerFactory.create(observerData).onReceive(mHandlerFinishedListener);
    }

    @Override
    public void notifyAllObservers(ObserverMessage observerMessage) {
        // Each observer runs inside its own try, so an exception prints its stack trace, is
        // logged, and the loop goes on to the next observer.
        for (Observer observer : mGamebaseObservers) {
            try {
                observer.onUpdate(observerMessage);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w(TAG, "The GamebaseObserver is null. Please check the observer callee.");
            }
        }
    }
}
