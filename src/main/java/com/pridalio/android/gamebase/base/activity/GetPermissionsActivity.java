/*
 * Activity that carries out the runtime permission request started by
 * PermissionsUtil.requestPermissions and reports one outcome back through
 * PermissionsUtil.onRequestPermission. On API 23 and later it reads the permission list from the
 * launching intent and asks the system; below that it reports SUCCESS at once. Normal paths end in
 * requestFinish, which sets a flag before finish(). That flag lets onDestroy tell a reported
 * result apart from the activity closing some other way, which is reported as DESTROY.
 */
package com.pridalio.android.gamebase.base.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.PermissionsUtil;
import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.ArrayList;

public class GetPermissionsActivity extends Activity {
    private static final String TAG = "GetPermissionsActivity";
    /**
     * Request code matched in onRequestPermissionsResult; results arriving with any other code are
     * ignored.
     */
    private static final int MY_PERMISSION_REQUEST = 10;

    // 권한 요청 후 destroy과 요청종료 처리를 구분하기 위한 flag 변수
    private boolean destroyByRequestFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "GetPermissionsActivity.onCreate()");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_permissions);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                ArrayList<String> permissions = getIntent().getStringArrayListExtra(PermissionsUtil.INTENT_KEY_PERMISSIONS);

                requestPermissions(permissions.toArray(new String[permissions.size()]), MY_PERMISSION_REQUEST);
            } catch (Exception e) {
                // Intent에서 권한 받기를 실패했을 때...
                Logger.w(TAG, "Exception : " + e.getMessage());
                requestFinish(PermissionsUtil.RequestResultType.FAIL);
            }
        } else {
            Logger.d(TAG, "Can't request runtime permissions under OS 6.0.");
            requestFinish(PermissionsUtil.RequestResultType.SUCCESS);
        }
    }

    /**
     * The result is delivered before the flag is set and finish() runs. PermissionsUtil clears its
     * callback after the first report, so only this outcome reaches the caller.
     */
    private void requestFinish(PermissionsUtil.RequestResultType resultType) {
        Logger.d(TAG, "requestFinish(" + resultType.toString() + ")");

        PermissionsUtil.onRequestPermission(resultType);
        destroyByRequestFinish = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 권한 요청 후 destroy된것이 아닌 경우... (user cancel or canceled by system)
        if (destroyByRequestFinish == false) {
            PermissionsUtil.onRequestPermission(PermissionsUtil.RequestResultType.DESTROY);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Logger.d(TAG, "onRequestPermissionsResult(" + requestCode + ", "
                + permissions.toString() + ", " + grantResults.toString() + ")");

        if (requestCode == MY_PERMISSION_REQUEST) {
            // A single denial fails the whole request, e.g. grants {GRANTED, DENIED} report FAIL
            // at the second entry.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    Logger.d(TAG, "permissionNum : " + grantResult);
                    requestFinish(PermissionsUtil.RequestResultType.FAIL);
                    return;
                }
            }

            requestFinish(PermissionsUtil.RequestResultType.SUCCESS);
        }
    }
}
