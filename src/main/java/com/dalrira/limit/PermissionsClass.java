/*
 * Checks and requests READ_PHONE_STATE, only on Android M and later; on older versions
 * startRequest always returns true. A false argument asks through the system dialog, a true
 * argument opens the app's settings page with a message when the check fails. The return value
 * tells the caller whether to go on.
 */
package com.dalrira.limit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

public class PermissionsClass {
    private Context context;
    private boolean runtimePermissions;
    private static final int REQUEST = 100;

    public PermissionsClass(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            this.runtimePermissions = true;
        else
            this.runtimePermissions = false;
    }

    public boolean startRequest(boolean rationsl) {
        if (runtimePermissions) {
            String[] permissions = {Manifest.permission.READ_PHONE_STATE};
            if (!rationsl) {
                if (!(checker(permissions))) {
                    ((Activity) context).requestPermissions(permissions, REQUEST);
                    return false;
                }
            } else if (!(checker(permissions) && checkRational(permissions))) {
                showMessege();
                return false;
            }
        }
        return true;
    }

    private boolean checker(String[] permissions) {
        for (String i: permissions)
            if (context.checkCallingOrSelfPermission(i) == PackageManager.PERMISSION_GRANTED)
                continue;
            else
                return false;
        return true;

    }

    private boolean checkRational(String[] permissions) {
        for (String i: permissions) {
            // Returns false as soon as the system would show a rationale for any permission.
            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, i))
                continue;
            else
                return false;
        }
        return true;
    }

    private void showMessege() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
        Toast.makeText(context, "you have to allow permissions", Toast.LENGTH_LONG).show();
    }
}
