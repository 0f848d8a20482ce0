/*
 * Checks whether device location is switched on and permitted, and asks Google Play services to
 * prompt the user to turn location on. isLocationServicesAvailable answers synchronously.
 * showEnableDialog works asynchronously and hands any resolution to the given activity, whose
 * result arrives with REQUEST_RESOLVE_ERROR as the request code.
 */
package by.bratetra.catalogue.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class LocationUtils {

    /**
     * Request code the activity receives in onActivityResult once the settings resolution dialog
     * closes.
     */
    public static int REQUEST_RESOLVE_ERROR = 1001;

    public static boolean isLocationServicesAvailable(Context context) {
        // If the setting cannot be read, mode stays LOCATION_MODE_OFF, so location counts as
        // unavailable.
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        String locationProviders;
        boolean isAvailable = false;

        // From KitKat on, the single LOCATION_MODE setting is read. Older releases only expose the
        // list of allowed providers, where a null or empty list means location is off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            isAvailable = (locationMode != Settings.Secure.LOCATION_MODE_OFF);

        } else {
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isAvailable = !TextUtils.isEmpty(locationProviders);
        }

        boolean coarsePermissionCheck = (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);

        boolean finePermissionCheck = (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

        // Equivalent to isAvailable && (coarse || fine): location must be on and at least one of
        // the two permissions granted, so fine alone or coarse alone is enough.
        return !(!isAvailable || (!coarsePermissionCheck && !finePermissionCheck));
    }

    public static void showEnableDialog(final Activity activity, Context context, LocationRequest locationRequest) {

        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();


        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Asks for the settings dialog to be shown without a "never" choice, so the user is
        // prompted each time the check needs resolution.
        builder.setAlwaysShow(true);


        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(settingsResult -> {
            final Status status = settingsResult.getStatus();
            settingsResult.getLocationSettingsStates();
            // Only RESOLUTION_REQUIRED leads to an action; other statuses, such as settings
            // already satisfied, fall straight through to the disconnect.
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        status.startResolutionForResult(activity, REQUEST_RESOLVE_ERROR);
                    } catch (IntentSender.SendIntentException e) {}
                    break;
            }
            // The check is answered, so the client is no longer needed.
            googleApiClient.disconnect();
        });
    }

}
