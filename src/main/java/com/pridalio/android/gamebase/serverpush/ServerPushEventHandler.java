package com.pridalio.android.gamebase.serverpush;

/**
 * Base class for handling server push event messages.
 */
public abstract class ServerPushEventHandler {
    protected ServerPushData mServerPushData = null;

    public interface OnServerPushEventHandlerFinishedListener {
        void onFinished(ServerPushEventMessage eventMessage);
    }

    /**
     * makeServerPushEventMessage dereferences this data, so subclasses rely on it being non-null.
     */
    public ServerPushEventHandler(ServerPushData serverPushData) {
        mServerPushData = serverPushData;
    }

    /**
     * Builds the message for the finished listener from the push's type and data.
     */
    protected ServerPushEventMessage makeServerPushEventMessage() {
        return new ServerPushEventMessage(mServerPushData.type, mServerPushData.data);
    }

    /**
     * The method for server push event message processing.
     */
    public abstract void onReceive(ServerPushEventHandler.OnServerPushEventHandlerFinishedListener listener);

    private static final String TAG = "ServerPushEventHandler";
}
