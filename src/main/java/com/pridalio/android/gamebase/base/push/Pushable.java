package com.pridalio.android.gamebase.base.push;

import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.Map;

/**
 * Contract for a push adapter. PushProvider creates implementations from a class name. The
 * settings map holds the keys GamebasePush puts in it.
 */
public interface Pushable {
    void init();

    void registerPush(Map<String, Object> settings, PushCallback callback);

    void queryPush(Map<String, Object> settings, PushConfigurationCallback callback);

    interface PushCallback {
        void onSuccess();

        void onError(GamebaseException error);
    }

    interface PushConfigurationCallback {
        void onSuccess(PushConfiguration configuration);

        void onError(GamebaseException error);
    }
}
