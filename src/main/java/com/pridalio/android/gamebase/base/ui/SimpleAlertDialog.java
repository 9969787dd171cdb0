/*
 * Builds an alert dialog with a title, a message, a positive button and an optional negative
 * button, and builds it on the main thread. Both short overloads pass into the eight-argument
 * show. That method wraps the building in a Runnable, runs it at once when the caller is already
 * on the main looper, and posts it there otherwise. A posted dialog appears after the caller has
 * returned.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.base.log.Logger;

/**
 * Shows a plain alert dialog on the main thread from any thread.
 */
public final class SimpleAlertDialog {
    private static final String TAG = "SimpleAlertDialog";

    private SimpleAlertDialog() {
    }

    /**
     * One button labelled with the display language's OK text.
     */
    public static void show(Context context, String title, String message,
                            DialogInterface.OnClickListener listener, boolean cancelable) {
        // The label comes from the display language set current at call time.
        show(context, title, message, DisplayLanguage.getLanguageSet().common_ok_button, listener,
                null, null, cancelable);
    }

    /**
     * Single-button form with a label the caller chooses; no negative button is added.
     */
    public static void show(Context context, String title, String message,
                            String buttonText, DialogInterface.OnClickListener listener, boolean cancelable) {
        show(context, title, message, buttonText, listener, null, null, cancelable);
    }

    public static void show(final Context context, final String title, final String message,
                            final String positiveText, final DialogInterface.OnClickListener positiveListener,
                            final String negativeText, final DialogInterface.OnClickListener negativeListener,
                            final boolean cancelable) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // Checked when the Runnable runs, not when show is called, so a dialog posted
                // after the activity began finishing is dropped with a warning. A null positive
                // label falls back to a literal "OK".
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    Logger.w(TAG, "The activity is finishing; the dialog is not shown: " + title);
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(cancelable)
                        .setPositiveButton(positiveText != null ? positiveText : "OK", positiveListener);
                // The negative button exists only for non-null text; its listener may still be
                // null.
                if (negativeText != null) {
                    builder.setNegativeButton(negativeText, negativeListener);
                }
                builder.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
