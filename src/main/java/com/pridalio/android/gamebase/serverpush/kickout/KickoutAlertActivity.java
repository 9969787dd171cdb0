/*
 * Shows the kick-out alert described by the intent extras. When the activity is destroyed, it
 * reports the push's stamp to KickoutEventHandler's close listener, so the waiting push callback
 * is resolved once the alert is gone.
 */
package com.pridalio.android.gamebase.serverpush.kickout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.log.Logger;

public class KickoutAlertActivity extends Activity {
    private AlertDialog mAlertDialog;
    private String mStamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra("alertTitle");
        String message = intent.getStringExtra("alertMessage");
        String buttonText = intent.getStringExtra("alertButtonText");
        // The stamp is kept so that the close event can name the kick-out push this alert belongs
        // to.
        mStamp = intent.getStringExtra("stamp");

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(KickoutAlertActivity.this);
        // The dialog cannot be cancelled, so the button, which dismisses it and finishes the
        // activity, is the user's way to close it.
        alertDialogBuilder.setTitle(title)
                .setMessage(message).setCancelable(false)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });

        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.show();
    }

    private void onKickoutAlertDialogCloseEvent() {
        if (KickoutEventHandler.getKickoutActivityCloseListener() != null) {
            KickoutEventHandler.getKickoutActivityCloseListener().onClose(mStamp);
        }
    }

    /**
     * Back presses are swallowed so the alert cannot be skipped with the back key.
     */
    @Override
    public void onBackPressed() {
        // Nothing to do.
    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "Kickout Alert Activity is destroyed.");
        // The dialog is also dismissed here because the activity can be destroyed without the
        // button being pressed. The close listener is then notified with the stamp.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }

        onKickoutAlertDialogCloseEvent();
        super.onDestroy();
    }

    private static final String TAG = "KickoutAlertActivity";
}
