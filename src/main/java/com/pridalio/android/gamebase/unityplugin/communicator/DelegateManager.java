/*
 * Process-wide registry that maps a Unity message scheme to its asynchronous or synchronous
 * handler, reached through a lazily created singleton. Both maps are ConcurrentHashMaps, so
 * registration and lookup may happen on different threads. A later registration for the same
 * scheme replaces the earlier one, and a lookup for an unknown scheme returns null.
 */
package com.pridalio.android.gamebase.unityplugin.communicator;

import com.pridalio.android.gamebase.unityplugin.communicator.message.UnityMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes Unity messages by scheme to the delegates the plugins register.
 */
public final class DelegateManager {
    public interface AsyncListener {
        void onAsyncDelegate(UnityMessage message);
    }

    public interface SyncListener {
        String onSyncDelegate(UnityMessage message);
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * makes that thread-safe.
     */
    private static class Singleton {
        private static final DelegateManager INSTANCE = new DelegateManager();
    }

    private final Map<String, AsyncListener> mAsyncDelegates = new ConcurrentHashMap<>();
    private final Map<String, SyncListener> mSyncDelegates = new ConcurrentHashMap<>();

    private DelegateManager() {
    }

    public static DelegateManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so a null scheme or listener throws
     * NullPointerException.
     */
    public void addAsyncDelegate(String scheme, AsyncListener listener) {
        mAsyncDelegates.put(scheme, listener);
    }

    public AsyncListener getAsyncDelegate(String scheme) {
        return mAsyncDelegates.get(scheme);
    }

    /**
     * For the same reason, a lookup with a null scheme throws instead of returning null.
     */
    public SyncListener getSyncDelegate(String scheme) {
        return mSyncDelegates.get(scheme);
    }
}
