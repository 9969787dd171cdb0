package com.pridalio.android.gamebase.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 애플리케이션 Activity의 생명주기를 추적하여 foreground/background 전환을 알립니다.
 */
public class ActivityLifecycleTracker {
    private static final String TAG = "ActivityLifecycleTracker";

    public interface ActivityLifecycleListener {
        void onEnterForeground();
        void onEnterBackground();
    }

    /**
     * startTracking registers callbacks only once per process, guarded by this flag.
     */
    private static AtomicBoolean sTracking = new AtomicBoolean(false);
    private static ActivityLifecycleListener sListener;
    /**
     * Counts activities that are started but not yet stopped. Foreground means the count is
     * greater than zero.
     */
    private static AtomicInteger sForegroundActivityCount = new AtomicInteger(0);

    /**
     * ActivityLifecycle을 tracking 하기 시작할 때 한번만 호출합니다.
     *
     * @param application : 현재 애플리케이션 객체
     */
    public static void startTracking(Application application) {
        // 한번 set되면 바뀌지 않습니다 (fail fast)
        if (!sTracking.compareAndSet(false, true)) {
            Logger.d(TAG, "Tracking is already in progress.");
            return;
        }

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Logger.d(TAG, "onActivityCreated: " + activity.toString());
            }
            @Override
            public void onActivityStarted(Activity activity) {
                Logger.d(TAG, "onActivityStarted: " + activity.toString());
                // Only the 0 to 1 step fires foreground. When one activity opens another, the new
                // one starts before the old one stops, so the count never drops to zero in
                // between.
                if (sForegroundActivityCount.getAndIncrement() == 0) {
                    Logger.d(TAG, "onEnterForeground");
                    if (sListener != null) {
                        sListener.onEnterForeground();
                    }
                }
                Logger.d(TAG, "Activity count: " + sForegroundActivityCount.get());
            }
            @Override
            public void onActivityResumed(Activity activity) {
                Logger.d(TAG, "onActivityResumed: " + activity.toString());
            }
            @Override
            public void onActivityPaused(Activity activity) {
                Logger.d(TAG, "onActivityPaused: " + activity.toString());
            }
            @Override
            public void onActivityStopped(Activity activity) {
                Logger.d(TAG, "onActivityStopped: " + activity.toString());
                if (sForegroundActivityCount.decrementAndGet() <= 0) {
                    // decrement and get 해서 실행이 되었다는 것은 0 혹은 -1일 때 이므로
                    // set(0)을 해서 확실하게 0을 만들어준다
                    sForegroundActivityCount.set(0);
                    Log.d(TAG, "onEnterBackground");
                    if (sListener != null) {
                        sListener.onEnterBackground();
                    }
                }
                Logger.d(TAG, "Activity count: " + sForegroundActivityCount.get());
            }
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Logger.d(TAG, "onActivitySaveInstanceState: " + activity.toString());
            }
            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger.d(TAG, "onActivityDestroyed: " + activity.toString());
            }
        });
    }


    /**
     * 현재 애플리케이션이 background 상태에서 foreground 상태로 전환되었을 때와
     * foreground 상태에서 background 상태로 전환되었을 때의 이벤트 콜백을 받기 위해서 listener를 설정합니다.
     *
     * @param listener : 애플리케이션의 foreground/background 이벤트콜백의 수신자
     */
    public static void setActivityLifecycleListener(ActivityLifecycleListener listener) {
        // This can be set before or after tracking starts. Transitions that happen while it is
        // null are not delivered later.
        sListener = listener;
    }

    /**
     * 현재 애플리케이션이 background 상태인지 체크합니다.
     * 백그라운드 상태이면 true 반환, 그렇지 않으면 false를 반환합니다.
     */
    public static boolean isBackground() {
        // Also true before any activity has started, or when tracking was never started.
        return sForegroundActivityCount.get() <= 0;
    }

    /**
     * 현재 애플리케이션이 foreground 상태인지 체크합니다.
     * 포그라운드 상태이면 true 반환, 그렇지 않으면 false를 반환합니다.
     */
    public static boolean isForeground() {
        return sForegroundActivityCount.get() > 0;
    }
}
