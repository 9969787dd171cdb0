/*
 * Immutable event record built through its Builder: the type is fixed when the Builder is made,
 * while code and message are optional. Example: new Builder("network").code(1).build() gives type
 * "network", code 1 and message null, because unset builder fields keep Java's defaults of 0 and
 * null.
 */
package com.pridalio.android.gamebase.observer;

import android.support.annotation.NonNull;

/**
 * An event raised inside Gamebase; its handler turns it into the observers' message.
 */
public class ObserverData {
    public final String type;
    public final int code;
    public final String message;

    private ObserverData(Builder builder) {
        type = builder.type;
        code = builder.code;
        message = builder.message;
    }

    public static class Builder {
        private final String type;
        private int code;
        private String message;

        public Builder(@NonNull String type) {
            this.type = type;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public ObserverData build() {
            return new ObserverData(this);
        }
    }
}
