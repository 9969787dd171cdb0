package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts a runtime permission request through GetPermissionsActivity and relays its single result
 * to the caller. There is only one callback slot, so only one request should be pending at a time.
 */
public class PermissionsUtil {
    private static final String TAG = "PermissionsUtil";
    private static final String DOMAIN = PermissionsUtil.class.getCanonicalName();

    private static final Object LOCK = new Object();

    /**
     * Guarded by LOCK. Holds the callback of the latest request until a result is delivered, then
     * is cleared.
     */
    private static RequestPermissionCallback CALLBACK = null;

    public enum RequestResultType {
        SUCCESS,
        FAIL,
        DESTROY
    }

    public static final String INTENT_KEY_PERMISSIONS = "permissions";

    public interface RequestPermissionCallback {
        /**
         * 필요 권한의 모든 요청의 결과가 '허용'일 때 호출 됩니다.
         */
        void onSuccess();

        /**
         * 권한 요청 중 알 수 없는 오류가 발생했을 때 호출 됩니다.
         * 클라이언트는 필요 권한을 한번 이상 '거부'할 경우 호출 됩니다.
         * @param gamebaseException 오류 정보
         */
        void onError(GamebaseException gamebaseException);
    }

    /**
     * 권한 요청을 처리 합니다.
     * @param context 클라이언트 컨텍스트 정보
     * @param permissions 입력 권한 리스트
     * @param callback 권한 요청 결과 콜백
     */
    public static void requestPermissions(@NonNull Context context,
                                          @NonNull List<String> permissions,
                                          @Nullable RequestPermissionCallback callback) {
        Logger.d(TAG, "requestPermission permissions : " + permissions);

        // An empty list never starts the activity. The callback gets error code 3 right away.
        if (permissions == null || permissions.size() == 0) {
            Logger.w(TAG, "Please put permissions in array.");

            if (callback != null) {
                callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN,
                        3, "Please put permissions in array."));
            }
            return;
        }

        synchronized (LOCK) {
            // A later request replaces a pending callback, and the earlier caller is never
            // answered.
            CALLBACK = callback;
        }

        // Copied into an ArrayList because putStringArrayListExtra takes only that type.
        ArrayList<String> permissionList = new ArrayList<>(permissions);

        Intent intent = new Intent(context, GetPermissionsActivity.class);
        intent.putStringArrayListExtra(INTENT_KEY_PERMISSIONS, permissionList);

        context.startActivity(intent);
    }

    /**
     * 권한 요청 결과를 반환 합니다.
     * @param resultType 권한 요청 결과
     */
    public static void onRequestPermission(RequestResultType resultType) {
        Logger.d(TAG, "onRequestPermission(" + resultType.toString() + ")");

        // The callback runs while LOCK is held, so it must not wait on another thread that calls
        // into this class.
        synchronized (LOCK) {
            // After a delivery this is null, so the DESTROY report from onDestroy does nothing
            // once a result was sent.
            if (CALLBACK == null) {
                return;
            }

            if (resultType == RequestResultType.SUCCESS) {
                CALLBACK.onSuccess();
            } else {
                // FAIL and DESTROY both arrive as error code 5, so the caller cannot tell them
                // apart.
                CALLBACK.onError(GamebaseError.newError(DOMAIN, 5));
            }

            // reset callback
            CALLBACK = null;
        }
    }

    /**
     * 권한 허용 여부를 확인 합니다.
     * @param context 클라이언트 컨텍스트 정보
     * @param permissions 입력 권한 리스트
     * @return 모든 권한 허용시 true, 그 외는 false
     */
    public static boolean checkPermissions(@NonNull Context context,
                                           @NonNull List<String> permissions) {
        Logger.d(TAG, "checkPermissions ");

        // Empty input counts as not granted, while requestPermissions reports an error for it.
        if (permissions.size() == 0) {
            Logger.w(TAG, "permissions are empty");
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    Logger.w(TAG, "requestPermissions : " + permission);
                    return false;
                }
            }
            return true;
        } else {
            // Below API 23 permissions are granted at install, so this reports true.
            Logger.d(TAG, "Can't check permissions under OS 6.0.");
            return true;
        }
    }

}
