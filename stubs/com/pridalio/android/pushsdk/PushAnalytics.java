// Stands in for the push SDK's open analytics: tells the push service (PushServiceStandIn) that the
// app was opened from a delivered message's notification.
package com.pridalio.android.pushsdk;

import android.content.Context;
import android.content.Intent;

public final class PushAnalytics {
    private PushAnalytics() {
    }

    /** The intent that started the app; it carries the message's id when a notification was tapped. */
    public static void onOpened(Context context, Intent intent) {
        PushServiceStandIn.opened(intent.getStringExtra(PushServiceStandIn.KEY_MESSAGE_ID));
    }
}
