package com.garvonix.aop.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.garvonix.aop.annotation.Permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A window-less Activity that asks Android for the permissions of a Permission annotation and
 * reports the answer to an IPermission. It needs a manifest entry with a translucent theme, e.g.
 * {@code @android:style/Theme.Translucent.NoTitleBar}.
 */
public class AopPermissionActivity extends Activity {

    private static final String TAG = "AopPermissionActivity";
    private static final String PERMISSIONS = "permissions";
    private static final String REQUEST_CODE = "requestCode";
    /**
     * When each set of permissions was last asked for, by its names joined.
     */
    private static final String PREFS_NAME = "aop_permission";

    /**
     * The listener of the request in progress; one request runs at a time, a new one replaces it.
     */
    private static IPermission sPermissionListener;

    /**
     * Calls permissionGranted at once when all the permissions are held, and missPermission when
     * the manifest does not declare some of them. Within interval milliseconds of the last request
     * for the same permissions the user is not asked again: permissionDenied comes at once.
     * Otherwise this Activity is started to ask, and the answer comes later.
     */
    public static void PermissionRequest(Context context, Permission permission, IPermission iPermission) {
        String[] permissions = permission.value();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || AopPermissionUtils.hasSelfPermissions(context, permissions)) {
            iPermission.permissionGranted();
            return;
        }
        List<String> missing = getUndeclaredPermissions(context, permissions);
        if (!missing.isEmpty()) {
            Log.d(TAG, "not declared in the manifest: " + missing);
            iPermission.missPermission(missing);
            return;
        }
        String key = TextUtils.join(",", permissions);
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long last = prefs.getLong(key, 0);
        if (permission.interval() > 0 && last > 0 && now - last < permission.interval()) {
            Log.d(TAG, "asked less than " + permission.interval() + "ms ago: " + key);
            iPermission.permissionDenied(permission.requestCode(), getDeniedPermissions(context, permissions));
            return;
        }
        prefs.edit().putLong(key, now).apply();

        sPermissionListener = iPermission;
        Intent intent = new Intent(context, AopPermissionActivity.class);
        intent.putExtra(PERMISSIONS, permissions);
        intent.putExtra(REQUEST_CODE, permission.requestCode());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated Activity still gets the answer of the request made before.
        if (savedInstanceState != null) {
            return;
        }
        String[] permissions = getIntent().getStringArrayExtra(PERMISSIONS);
        int requestCode = getIntent().getIntExtra(REQUEST_CODE, 1);
        if (permissions == null || permissions.length == 0 || sPermissionListener == null) {
            finish();
            return;
        }
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        IPermission listener = sPermissionListener;
        sPermissionListener = null;
        if (listener != null) {
            List<String> denied = new ArrayList<>();
            boolean noAsk = false;
            for (int i = 0; i < permissions.length; i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                    // Android shows no rationale once the user has chosen not to be asked again.
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        noAsk = true;
                    }
                }
            }
            // An empty answer means the request was cancelled: nothing was granted.
            if (permissions.length == 0) {
                denied.addAll(Arrays.asList(getIntent().getStringArrayExtra(PERMISSIONS)));
            }
            if (denied.isEmpty()) {
                listener.permissionGranted();
            } else if (noAsk) {
                listener.permissionNoAskDenied(requestCode, denied);
            } else {
                listener.permissionDenied(requestCode, denied);
            }
        }
        finish();
        overridePendingTransition(0, 0);
    }

    private static List<String> getDeniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!AopPermissionUtils.hasSelfPermissions(context, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private static List<String> getUndeclaredPermissions(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        List<String> declared;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null) {
                declared = new ArrayList<>();
            } else {
                declared = Arrays.asList(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Without the package's own record nothing can be checked: ask for all of them.
            return missing;
        }
        for (String permission : permissions) {
            if (!declared.contains(permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
