/*
 * Wraps the Android 6.0+ runtime checks and requests for location permissions. Every method calls
 * Activity permission APIs that exist only from API 23, so callers must check the SDK version
 * first; @TargetApi only silences lint.
 */
package by.bratetra.catalogue.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;

import java.util.Arrays;

public class PermissionUtils {

    public static final int REQUEST_LOCATION = 1;


    @TargetApi(Build.VERSION_CODES.M)
    public static void setLocationPermissionWithCheck(AppCompatActivity activity) {
        int fineLocation = activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocation = activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Requests both permissions only when neither is granted, so holding either one is treated
        // as enough.
        if (fineLocation != PackageManager.PERMISSION_GRANTED && coarseLocation != PackageManager.PERMISSION_GRANTED) {
            setLocationPermission(activity);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void setLocationPermission(AppCompatActivity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
    }


    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isPermissionGranted(AppCompatActivity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isPermissionGranted(AppCompatActivity activity, String[] permissions) {
        boolean accessIsGranted = true;
        for (String permission : Arrays.asList(permissions)) {
            // Once one permission is denied the flag stays false, and by short-circuit later
            // permissions are not queried. For example, {fine granted, coarse denied} gives false,
            // and an empty array gives true.
            if (!(accessIsGranted && (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED))) {
                accessIsGranted = false;
            }
        }
        return accessIsGranted;
    }
}
