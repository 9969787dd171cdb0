/*
 * Picks a handler for a server push by its type string. "appKickout" and "transferKickout", in any
 * letter case, get a KickoutEventHandler. Every other type gets an anonymous handler that logs a
 * warning and reports the message back.
 */
package com.pridalio.android.gamebase.serverpush;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.serverpush.kickout.KickoutEventHandler;

public class ServerPushEventHandlerFactory {
    public ServerPushEventHandler create(@NonNull final ServerPushData serverPushData) {
        String serverPushType = serverPushData.type;

        if (serverPushType.equalsIgnoreCase("appKickout")
            || serverPushType.equalsIgnoreCase("transferKickout")) {
            return new KickoutEventHandler(serverPushData);
        } else {
            // For undefined types the listener may be null. When one is given, it is called at
            // once with a message built from the push type and data.
            return new ServerPushEventHandler(serverPushData) {
                @Override
                public void onReceive(OnServerPushEventHandlerFinishedListener listener) {
                    // An undefined server push event is only passed on without any other action.

                    Logger.w(TAG, "The ServerPushType(" + serverPushType + ") is not defined internally. Therefore, there is nothing to do.");

                    if (listener != null) {
                        listener.onFinished(makeServerPushEventMessage());
                    }
                }
            };
        }
    }

    private static final String TAG = "ServerPushEventHandlerFactory";
}
