package com.pridalio.android.gamebase.serverpush;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * What the game receives: the push type and the server's result data as a string.
 */
public class ServerPushEventMessage extends ValueObject {
    public String type;
    public String data;

    public ServerPushEventMessage(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
