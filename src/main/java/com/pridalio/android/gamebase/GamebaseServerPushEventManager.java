/*
 * Collects server push listeners and delivers each incoming server push to them, holding the push
 * back while the app is in the background. onEvent builds a handler from the push data with
 * mHandlerFactory. In the foreground that handler runs at once; otherwise it is queued until
 * LifeCycleListener reports a return to the foreground. When a handler finishes, its message is
 * posted to the main thread and passed to every registered listener. Foreground state changes only
 * through the listener returned by getLifeCycleListener.
 */
package com.pridalio.android.gamebase;

import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.serverpush.ServerPushEventHandler;
import com.pridalio.android.gamebase.serverpush.ServerPushEventHandlerFactory;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

final class GamebaseServerPushEventManager {

    private static final String TAG = "GamebaseServerPushEventManager";

    /**
     * Copy-on-write set: add rejects duplicates, and notifyAllListeners iterates over a snapshot,
     * so listeners may add or remove themselves during delivery.
     */
    private Set<ServerPushEvent> mServerPushEventListeners = new CopyOnWriteArraySet<ServerPushEvent>();

    private static class Singleton {
        private static final GamebaseServerPushEventManager INSTANCE = new GamebaseServerPushEventManager();
    }

    private GamebaseServerPushEventManager() {
    }

    public static GamebaseServerPushEventManager getInstance() {
        return Singleton.INSTANCE;
    }

    public ServerPushEventHandlerFactory mHandlerFactory = new ServerPushEventHandlerFactory();

    private LifeCycleListener mLifeCycleListener = new LifeCycleListener();
    private List<ServerPushEventHandler> mPendingHandlerArray = new ArrayList<ServerPushEventHandler>();

    /**
     * Whatever thread a handler finishes on, posting to the main looper makes every listener call
     * run on the main thread.
     */
    private ServerPushEventHandler.OnServerPushEventHandlerFinishedListener mHandlerFinishedListener = new ServerPushEventHandler.OnServerPushEventHandlerFinishedListener() {
        @Override
        public void onFinished(final ServerPushEventMessage eventMessage) {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    notifyAllListeners(eventMessage);
                }
            });
        }
    };

    public void addServerPushEvent(ServerPushEvent event) {
        if (event == null) {
            Logger.w(TAG, "The server push event can not be null.");
            return;
        }

        // add returns false for an equal listener that is already present, so the same listener is
        // never called twice for one message.
        if (!mServerPushEventListeners.add(event)) {
            Logger.w(TAG, "Adding ServerPushEvent failed. Gamebase already have a same event.");
        }
    }

    public void removeServerPushEvent(ServerPushEvent event) {
        if (event == null) {
            Logger.w(TAG, "The server push event can not be null.");
            return;
        }

        if (!mServerPushEventListeners.remove(event)) {
            Logger.w(TAG, "Removing ServerPushEvent failed. Gamebase does not have the event(" + event.toString() + ").");
        }
    }

    public void removeAllServerPushEvent() {
        mServerPushEventListeners.clear();
    }

    public void onEvent(ServerPushData pushData) {
        final ServerPushEventHandler handler = mHandlerFactory.create(pushData);
        // The handler is created immediately even when it is queued. Queued handlers later run in
        // arrival order.
        if (!mLifeCycleListener.isForeground()) {
            Logger.d(TAG, "Application is on background. " +
                    "ServerPushEvent will be resolved when the application reveals on foreground");
            mPendingHandlerArray.add(handler);
            return;
        }

        handler.onReceive(mHandlerFinishedListener);
    }

    public void notifyAllListeners(ServerPushEventMessage message) {
        for (ServerPushEvent event : mServerPushEventListeners) {

            // Each listener is called in its own try block, so one that throws does not stop the
            // remaining listeners from receiving the message.
            try {
                event.onReceive(message);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w(TAG, "The ServerPushEvent is null. Please check the event callee.");
            }
        }
    }

    public ActivityLifecycleTracker.ActivityLifecycleListener getLifeCycleListener() {
        return mLifeCycleListener;
    }

    private void resolvePendingHandlers() {
        Iterator<com.pridalio.android.gamebase.serverpush.ServerPushEventHandler> iterator = mPendingHandlerArray.iterator();
        while (iterator.hasNext()) {
            ServerPushEventHandler handler = iterator.next();
            // Each handler is removed before it runs, so the queue is empty once the loop
            // completes.
            iterator.remove();
            handler.onReceive(mHandlerFinishedListener);
        }
    }

    private class LifeCycleListener implements ActivityLifecycleTracker.ActivityLifecycleListener {

        private boolean mIsForeground;

        public LifeCycleListener() {
            // Starts as foreground, so pushes that arrive before any lifecycle callback are
            // handled immediately rather than queued.
            mIsForeground = true;
        }

        @Override
        public void onEnterForeground() {
            mIsForeground = true;
            resolvePendingHandlers();
        }

        @Override
        public void onEnterBackground() {
            mIsForeground = false;
        }

        public boolean isForeground() {
            return mIsForeground;
        }
    }
}
