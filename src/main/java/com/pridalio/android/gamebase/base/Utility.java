/*
 * Static helpers built on a Context: the signing-certificate digest, resource ids looked up by
 * name, a random UUID string, a reflective search of a class's public String fields, and an
 * ACTION_VIEW launch for a URL. Resource lookups use INVALID_RESOURCE_ID (0) as the not-found
 * value, and isValidResourceId tests against that same constant. Most failures are logged or
 * printed and turned into null, false or 0 rather than thrown.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.pridalio.android.gamebase.base.log.Logger;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Utility {
    public static final int INVALID_RESOURCE_ID = 0;
    private static final String TAG = "Utility";
    private static final String DOMAIN = Utility.class.getCanonicalName();

    /**
     * Hashes each signing certificate with SHA and Base64-encodes the digest (Base64.DEFAULT
     * output ends with a line break). Because the loop overwrites keyHash, the result is the last
     * signature's hash. It is null when the package is not found or SHA is unavailable.
     */
    public static String getKeyHash(Context context) {
        try {
            String packageName = context.getPackageName();
            Logger.d(TAG, "PackageName: " + packageName);

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;

            String keyHash = null;
            for (Signature signature : signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Logger.d(TAG, "KeyHash: " + keyHash);
            }

            return keyHash;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns 0 when Resources or the package name is missing; otherwise the name is resolved only
     * within this app's own package, e.g. ("icon", "drawable") looks up the drawable named icon.
     */
    public static int getResourceId(@NonNull Context context, @NonNull String resourceName, @NonNull String resourceType) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        int resourceId;

        if (resources == null || TextUtils.isEmpty(packageName)) {
            return INVALID_RESOURCE_ID;
        }

        // resource name 이 null 일 수 있으니 ""로 변경
        if (resourceName == null) {
            resourceName = "";
        }

        // 획득할 수 없으면 0을 리턴함
        resourceId = resources.getIdentifier(resourceName, resourceType, packageName);

        return resourceId;
    }

    // 클래스의 public String 필드 중 keyword와 같은 값이 있는지 확인합니다.
    public static boolean containsStringInClass(@NonNull String className, @NonNull String keyword) {
        Class<?> clazz = null;
        Object instance = null;
        Field field[];
        // A class name that cannot be loaded returns false after logging.
        try {
            clazz = Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "ClassNotFoundException : " + className + " : " + e.getMessage());
            return false;
        }

        // The class needs an accessible no-argument constructor, because field values are read
        // from a fresh instance; if instantiation fails, the method returns false.
        try {
            instance = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "An error occurred in instantiating new class instance. : " + e.getMessage());
            return false;
        }

        // getFields lists public fields only, including inherited and static ones; for static
        // fields the instance argument is ignored.
        field = clazz.getFields();
        for (int i = 0; i < field.length; i++) {
            if (field[i].getType() == String.class) {
                try {
                    String out = (String)clazz.getField(field[i].getName()).get(instance);
                    // Matching is exact and case-sensitive; a field that fails to read is logged
                    // and skipped, so the scan goes on.
                    if (out != null && out.equals(keyword) == true) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "An error occurred casting field to String. : " + e.getMessage());
                }
            }
        }

        return false;
    }

    /**
     * Parses the string into a Uri and lets the system pick the activity that handles ACTION_VIEW
     * for it.
     */
    public static void openUrl(@NonNull Context context, @NonNull String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Assumes 0 as invalid resource id. 0 = {@link Utility#INVALID_RESOURCE_ID}
     * @param resourceId Resource id for check
     * @return Whether resource id is valid or not.
     */
    public static boolean isValidResourceId(int resourceId) {
        return (resourceId != INVALID_RESOURCE_ID);
    }

}
