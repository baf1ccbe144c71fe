/*
 * Checks a set of runtime permissions and, when any are missing, starts the system request for
 * just those. The outcome then arrives in the activity's permission callback under requestCode.
 */
package com.fenvelin.SelenaQuintanillaRingtones;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionUtils {

    /**
     * True when every permission is held; otherwise asks for the missing ones and returns false.
     */
    public static boolean requestPermission(Activity activity, int requestCode, String... permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // Only the missing permissions are requested, and false tells the caller to stop and wait
        // for that callback.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }
}
