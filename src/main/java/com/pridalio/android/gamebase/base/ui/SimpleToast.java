/*
 * Shows a toast with the given text and duration on the main thread. It shows at once when the
 * caller is already there; otherwise it is posted to the main looper and appears after the caller
 * returns.
 */
package com.pridalio.android.gamebase.base.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a toast on the main thread from any thread.
 */
public final class SimpleToast {
    private SimpleToast() {
    }

    public static void showToast(final Context context, final String message, final int duration) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
