/*
 * Shows a blocking alert with the title, message, button text and stamp passed in by the heartbeat
 * handler. When the activity is destroyed, it hands the stamp back through that handler's static
 * close listener. The dialog cannot be cancelled and the back key is ignored, so the button or the
 * system destroying the activity is what ends it. Whichever way it ends, onDestroy resolves the
 * waiting callback.
 */
package com.pridalio.android.gamebase.observer.heartbeat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.log.Logger;

/**
 * This class is responsible to show the Alert Dialog when Heartbeat has got the BAN user Code.
 */
public class HeartbeatAlertActivity extends Activity {

    private static final String TAG = "HeartbeatAlertActivity";

    private AlertDialog mAlertDialog;
    private String mStamp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final String title = intent.getStringExtra("alertTitle");
        final String message = intent.getStringExtra("alertMessage");
        final String buttonText = intent.getStringExtra("alertButtonText");
        // The stamp is the key of the pending listener in the heartbeat handler's map and is
        // passed back unchanged on close.
        mStamp = intent.getStringExtra("stamp");

        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // next block code will call the activity's onDestroy method.
                        dialog.dismiss();
                        // finish leads to onDestroy, which reports the close; the button does not
                        // report it itself.
                        finish();
                    }
                });

        mAlertDialog = alert.create();
        mAlertDialog.show();

    }

    private void onHeartbeatAlertDialogCloseEvent() {
        if (HeartbeatObservableActionHandler.getOnHeartbeatActivityCloseListener() != null) {
            HeartbeatObservableActionHandler.getOnHeartbeatActivityCloseListener().onClose(mStamp);
        }
    }

    @Override
    public void onBackPressed() {
        // Disable user's backkey action
    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "Heartbeat Alert Activity is destroyed.");

        if (mAlertDialog != null) {
            // Dismissing here keeps the dialog window from outliving the activity when the system
            // destroys it.
            mAlertDialog.dismiss();
        }

        // Reporting from onDestroy covers every way the activity ends. If it is recreated and
        // destroyed again, the stamp was already removed from the map, so the second report does
        // nothing.
        onHeartbeatAlertDialogCloseEvent();
        super.onDestroy();
    }
}
