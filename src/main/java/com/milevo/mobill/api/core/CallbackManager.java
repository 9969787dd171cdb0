package com.milevo.mobill.api.core;

import com.milevo.common.INECallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the callbacks of purchases waiting for IAPActivity, by transaction id.
 */
final class CallbackManager {
    private static final AtomicInteger sTransactionId = new AtomicInteger();
    private static final Map<Integer, INECallback> sCallbacks = new ConcurrentHashMap<>();

    private CallbackManager() {
    }

    static int getTransactionId() {
        return sTransactionId.incrementAndGet();
    }

    static void registerCallback(Integer transactionId, INECallback callback) {
        sCallbacks.put(transactionId, callback);
    }

    /** Returns and forgets the callback; null when none waits under the id. */
    static INECallback removeCallback(int transactionId) {
        return sCallbacks.remove(transactionId);
    }
}
