/*
 * Routes JSON messages from the Unity side to Java handlers. initialize creates an instance of a
 * named class by reflection, and any failure there is logged, never thrown. getSync and getAsync
 * both parse the JSON into a UnityMessage and use the message's scheme to look up a delegate in
 * the DelegateManager singleton. The sync path hands the delegate's string back to the caller,
 * while the async path returns nothing.
 */
package com.pridalio.android.gamebase.unityplugin.communicator;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.base.ClassUtil;
import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.unityplugin.common.GamebaseJsonUtil;
import com.pridalio.android.gamebase.unityplugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.unityplugin.communicator.message.UnityMessage;

public class UnityMessageReceiver {
    private static String domain = GamebasePluginUtil.makeDomain(UnityMessageReceiver.class.getSimpleName());
    /**
     * Tag put in front of every log message this class writes.
     */
    private static String prefix = GamebasePluginUtil.makePrefix(UnityMessageReceiver.class.getSimpleName());

    /**
     * className must be non-null, since isEmpty is called on it first. An empty name is logged and
     * ignored.
     */
    public static void initialize(final String className) {
        if (className.isEmpty()) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, "className is empty. Failed to initializeClass."));
            return;
        }

        Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("initialize className : %s", className)));
        // Any exception, including the wrapped ReflectionException, is logged as two warnings and
        // swallowed, so a bad class name never reaches the caller.
        try {
            initializeClass(className);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("initialize  failed : %s", className)));
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
    }

    /**
     * Loads the class through ClassUtil and calls its public no-argument constructor through
     * newInstance. The new instance is not kept, so only the constructor's side effects matter. A
     * missing class, an inaccessible constructor or a constructor that throws all come out as one
     * ReflectionException that names the class.
     */
    private static void initializeClass(final String className) throws ReflectionException {
        try {
            ClassUtil.getClassForName(className).newInstance();
        } catch (Exception e) {
            throw new ReflectionException("Not supported className(" + className + ")", e);
        }
    }

    /**
     * jsonData must be non-null. An empty string returns "" at once, without asking any delegate.
     */
    public static String getSync(String jsonData) {
        if (jsonData.isEmpty()) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, "jsonData is empty. Failed to recv unity message."));
            return "";
        }

        Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("getSync jsonData : %s", GamebaseJsonUtil.toPrettyJsonString(jsonData))));

        Gson gson = new Gson();
        // Gson fills UnityMessage from the JSON fields, and its scheme field decides which
        // delegate gets the message.
        UnityMessage unityMessage = gson.fromJson(jsonData, UnityMessage.class);

        // Whatever the delegate returns, null included, is logged and passed back unchanged.
        String returnObject = DelegateManager.getInstance().getSyncDelegate(unityMessage.scheme).onSyncDelegate(unityMessage);
        Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("getSync returnValue : %s", returnObject)));

        return returnObject;
    }

    /**
     * Uses the same parse and lookup as getSync, but the message goes to onAsyncDelegate and
     * nothing is returned. Empty input is logged and dropped.
     */
    public static void getAsync(String jsonData) {
        if (jsonData.isEmpty()) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, "jsonData is empty. Failed to recv unity message."));
            return;
        }

        Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("getAsync jsonData : %s", GamebaseJsonUtil.toPrettyJsonString(jsonData))));

        Gson gson = new Gson();
        UnityMessage unityMessage = gson.fromJson(jsonData, UnityMessage.class);
        DelegateManager.getInstance().getAsyncDelegate(unityMessage.scheme).onAsyncDelegate(unityMessage);
    }
}
