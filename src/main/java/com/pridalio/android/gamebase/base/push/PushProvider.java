/*
 * Creates a push adapter chosen by provider name through reflection. The name is lower-cased and
 * placed between a fixed package prefix and a class suffix, and that class is instantiated and
 * cast to Pushable. Every failure is reported as one ReflectionException.
 */
package com.pridalio.android.gamebase.base.push;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.ClassUtil;
import com.pridalio.android.gamebase.base.ReflectionException;

/**
 * Builds the adapter class name from the provider name. For example, "FCM" resolves to
 * com.pridalio.android.gamebase.push.fcm.PushAdapter.
 */
public class PushProvider {
    private static final String PUSH_PACKAGE_PREFIX = "com.pridalio.android.gamebase.push.";
    private static final String PUSH_PACKAGE_SUFIX = ".PushAdapter";

    @NonNull
    public static Pushable newPushable(@NonNull final String providerName) throws ReflectionException {
        Pushable pushable;

        try {
            // Any exception here, including a ClassCastException when the class is not a Pushable
            // or a NullPointerException for a null name, is wrapped with the provider name.
            pushable = (Pushable) ClassUtil.newInstanceForName(PUSH_PACKAGE_PREFIX + providerName.toLowerCase() + PUSH_PACKAGE_SUFIX);
        } catch (Exception e) {
            throw new ReflectionException("Not supported provider(" + providerName + ")", e);
        }

        // A null instance with no exception is also treated as an unsupported provider, so callers
        // never receive null.
        if (pushable == null) {
            throw new ReflectionException("Not supported provider(" + providerName + ")");
        }

        return pushable;
    }
}
