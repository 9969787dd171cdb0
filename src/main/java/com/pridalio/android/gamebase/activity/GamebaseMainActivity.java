/*
 * Unity player activity that hooks Gamebase into the app lifecycle. On creation it applies
 * AsyncTask workarounds for old API levels, reports a push-open to the optional push SDK, and
 * calls Gamebase.activeApp. Activity results go to Gamebase, and each new intent is reported to
 * the push SDK again. Every hook catches exceptions and only logs warnings, so a failure in one of
 * them does not stop the activity.
 */
package com.pridalio.android.gamebase.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.unityplugin.GamebaseAuthPlugin;
import com.pridalio.android.gamebase.unityplugin.common.GamebasePluginUtil;
import com.unity.iv.m;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

public class GamebaseMainActivity extends UnityPlayerActivity
{
	private String domain = GamebasePluginUtil.makeDomain(GamebaseAuthPlugin.class.getSimpleName());
	/**
	 * Prepended to every log message through makeMessage.
	 */
	private String prefix = GamebasePluginUtil.makePrefix(GamebaseAuthPlugin.class.getSimpleName());

    @Override
    protected void onCreate(Bundle savedInstanceState){
		m.r(this);
        super.onCreate(savedInstanceState);

        try {
            // The three steps share one try block, so an exception in one skips the steps after
            // it.
            initializeAsyncTask();

            onOpendPushAnalytics(this.getIntent());

            Gamebase.activeApp(getApplicationContext());

        } catch(Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Runs after the superclass handling; an exception from Gamebase is logged, not
            // rethrown.
            Gamebase.onActivityResult(requestCode, resultCode, data);

        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);

        try {
            Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("onNewIntent : %s", intent.toString())));
            Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("Extras : %s", intent.getExtras())));

            // Covers a push opened while the activity is already running; a push that starts the
            // activity is reported from onCreate.
            onOpendPushAnalytics(intent);

        } catch(Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
    }

    private void onOpendPushAnalytics(Intent intent) {
		Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, "onOpendPushAnalytics()"));

		try {
			// Looked up by reflection so the push SDK stays optional; if the class or method is
			// absent, the exception is caught and logged below. onOpened is invoked with a null
			// receiver, so it must be static.
			Class pushAnalyticsClass = Class.forName("com.pridalio.android.pushsdk.PushAnalytics");
			Method onOpened = pushAnalyticsClass.getDeclaredMethod("onOpened", Context.class, Intent.class);
			onOpened.invoke(null, this, intent);

			Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, "PushAnalytics.onOpened()"));

		} catch (Exception e) {
			Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
			Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("PushSdk is not exist : %s", e.getMessage())));
		} 
    }

    private void initializeAsyncTask() {
        Logger.d(GamebasePluginUtil.tag, "initializeAsyncTask()");

        // Matches only API levels 11 and 12: above GINGERBREAD_MR1 (10) and below HONEYCOMB_MR2
        // (13). setDefaultExecutor is found by reflection and set to SERIAL_EXECUTOR, and a
        // failure is only logged.
        if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1 && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            try {
                Method setDefaultExecutorMethod = AsyncTask.class.getMethod("setDefaultExecutor", Executor.class);
                setDefaultExecutorMethod.invoke( null, android.os.AsyncTask.SERIAL_EXECUTOR);
            } catch (Exception e) {
                Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            }
        }

        // Below API 16, Class.forName loads and initializes AsyncTask, so its static setup runs on
        // the calling thread, here the one running onCreate.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Class asyncTask = Class.forName("android.os.AsyncTask");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            }
        }
    }
}
