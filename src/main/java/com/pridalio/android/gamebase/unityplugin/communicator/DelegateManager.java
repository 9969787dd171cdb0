package com.pridalio.android.gamebase.unityplugin.communicator;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.unityplugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.unityplugin.communicator.message.UnityMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes Unity messages by scheme to the delegates the plugins register. A scheme without a
 * delegate gets one that only logs, so the receiver never calls into null.
 */
public final class DelegateManager {
    private static final String PREFIX = GamebasePluginUtil.makePrefix("DelegateManager");

    public interface AsyncListener {
        void onAsyncDelegate(UnityMessage message);
    }

    public interface SyncListener {
        String onSyncDelegate(UnityMessage message);
    }

    private static class Singleton {
        private static final DelegateManager INSTANCE = new DelegateManager();
    }

    private final Map<String, AsyncListener> mAsyncDelegates = new ConcurrentHashMap<>();

    private DelegateManager() {
    }

    public static DelegateManager getInstance() {
        return Singleton.INSTANCE;
    }

    public void addAsyncDelegate(String scheme, AsyncListener listener) {
        mAsyncDelegates.put(scheme, listener);
    }

    public AsyncListener getAsyncDelegate(String scheme) {
        AsyncListener listener = scheme == null ? null : mAsyncDelegates.get(scheme);
        if (listener != null) {
            return listener;
        }
        return new AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                warnNoDelegate(message.scheme);
            }
        };
    }

    /**
     * No plugin registers a sync delegate, so every scheme answers "".
     */
    public SyncListener getSyncDelegate(String scheme) {
        return new SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage message) {
                warnNoDelegate(message.scheme);
                return "";
            }
        };
    }

    private static void warnNoDelegate(String scheme) {
        Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(PREFIX,
                "No delegate for scheme(" + scheme + "). The message is dropped."));
    }
}
