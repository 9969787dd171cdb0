package com.pridalio.android.gamebase.observer;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * What observers receive: the event type, its code and an optional message.
 */
public class ObserverMessage extends ValueObject {
    public String type;
    public int code;
    public String message;

    public ObserverMessage(String type, int code, String message) {
        this.type = type;
        this.code = code;
        this.message = message;
    }
}
