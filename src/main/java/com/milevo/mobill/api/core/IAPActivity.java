/*
 * Takes the waiting callback out of CallbackManager under the intent's id, starts NEIAP with a
 * wrapper callback, then runs the purchase, and passes lifecycle events on to NEIAP. Every answer
 * goes through answer(), which clears mCallback before calling it. So the first answer reaches the
 * caller, and later answers, including the forced-termination one from onDestroy, only finish the
 * activity.
 */
package com.milevo.mobill.api.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.R;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.util.DebugLog;

/**
 * Runs one purchase on the market with a progress bar shown, answers the callback waiting under
 * the "callbackId" extra and finishes. Closed before the answer, it reports a forced termination.
 */
public class IAPActivity extends Activity {
    private INECallback mCallback;
    private View mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_pridalio_iap_main);
        mProgressBar = findViewById(R.id.com_pridalio_iap_main_progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);

        // Removing the callback means no other screen can answer it. A missing extra falls back to
        // -1, and with no callback under the id, mCallback stays null: results are then dropped,
        // but the activity still finishes.
        mCallback = CallbackManager.removeCallback(getIntent().getIntExtra(NEIAP.CALLBACK_KEY, -1));
        INEItem item = (INEItem) getIntent().getSerializableExtra(NEIAP.ITEM_KEY);
        // Routes every NEIAP answer into answer(), the one place that clears mCallback and
        // finishes.
        INECallback answer = new INECallback() {
            @Override
            public void onCallback(INEResult result, Object data) {
                answer(result, data);
            }
        };

        // On a failed initialization the caller gets code 104, and the return keeps the purchase
        // from starting.
        if (!NEIAP.initialize(this, answer)) {
            answer(new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(),
                    InAppExceptionType.INAPP_INITIALIZED_ERROR.getMessage()), null);
            return;
        }
        NEIAP.purchase(this, item, answer);
    }

    /** Answers the waiting callback once, then finishes. */
    private void answer(INEResult result, Object data) {
        // Reading and clearing the field before the call means a second answer finds null and
        // calls nothing. For example, the onDestroy that follows finish() sends no code 102 after
        // a success.
        INECallback callback = mCallback;
        mCallback = null;
        if (callback != null) {
            DebugLog.d("purchase result: " + result);
            mProgressBar.setVisibility(View.GONE);
            callback.onCallback(result, data);
        }
        // The check keeps finish() from being called again when answer runs from onDestroy.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NEIAP.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NEIAP.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NEIAP.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Only reaches the caller when nothing answered before, such as when the user closes the
        // screen mid-purchase; the result is code 102 with data null.
        answer(new InAppResult(InAppExceptionType.FORCED_TERMINATION_ERROR.getErrorCode(),
                InAppExceptionType.FORCED_TERMINATION_ERROR.getMessage()), null);
        NEIAP.onDestroy();
        super.onDestroy();
    }
}
