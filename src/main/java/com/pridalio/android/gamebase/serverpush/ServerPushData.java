/*
 * Immutable value for one server push frame, created only through the nested Builder. The four
 * header strings are required constructor arguments. The four flags, the popup map and the raw
 * frame are optional setters that default to false or null. build copies each builder field into
 * the final fields, except that the popup map is passed by reference.
 */
package com.pridalio.android.gamebase.serverpush;

import java.util.Map;

/**
 * A server push frame as read by GamebaseWebSocket: the header's push flags, the top-level result
 * (data), the popup texts and the raw frame (extraData).
 */
public class ServerPushData {
    public final String type;
    public final String stamp;
    public final String version;
    public final String data;
    public final boolean isDisconnect;
    public final boolean isStopHeartbeat;
    public final boolean isPopup;
    public final boolean isLogout;
    /**
     * Holds the same Map instance the builder was given, so later changes to that map show through
     * here.
     */
    public final Map<String, Object> popupMap;
    public final String extraData;

    /**
     * Private, so instances come only from Builder.build.
     */
    private ServerPushData(Builder builder) {
        type = builder.type;
        stamp = builder.stamp;
        version = builder.version;
        data = builder.data;
        isDisconnect = builder.isDisconnect;
        isStopHeartbeat = builder.isStopHeartbeat;
        isPopup = builder.isPopup;
        isLogout = builder.isLogout;
        popupMap = builder.popupMap;
        extraData = builder.extraData;
    }

    public static class Builder {
        private final String type;
        private final String stamp;
        private final String version;
        private final String data;
        private boolean isDisconnect;
        private boolean isStopHeartbeat;
        private boolean isPopup;
        private boolean isLogout;
        private Map<String, Object> popupMap;
        private String extraData;

        /**
         * The four header values are fixed here and have no setters. Any of them may be null,
         * since nothing checks them.
         */
        public Builder(String type, String stamp, String version, String data) {
            this.type = type;
            this.stamp = stamp;
            this.version = version;
            this.data = data;
        }

        /**
         * Each setter returns this so calls chain. Calling one twice keeps the last value.
         */
        public Builder isDisconnect(boolean isDisconnect) {
            this.isDisconnect = isDisconnect;
            return this;
        }

        public Builder isStopHeartbeat(boolean isStopHeartbeat) {
            this.isStopHeartbeat = isStopHeartbeat;
            return this;
        }

        public Builder isPopup(boolean isPopup) {
            this.isPopup = isPopup;
            return this;
        }

        public Builder isLogout(boolean isLogout) {
            this.isLogout = isLogout;
            return this;
        }

        public Builder popupMap(Map<String, Object> popupMap) {
            this.popupMap = popupMap;
            return this;
        }

        public Builder extraData(String extraData) {
            this.extraData = extraData;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several objects that share one popup map.
         */
        public ServerPushData build() {
            return new ServerPushData(this);
        }
    }
}
