/*
 * Static helpers that pass map coordinates, phone numbers, e-mail addresses and URLs to other apps
 * through implicit intents. Each helper builds an intent, asks canHandleIntent whether any
 * activity accepts it, and then either starts it or shows a long toast. The map helper first falls
 * back to openInBrowser with a web map URL and only then shows a toast.
 */
package by.bratetra.catalogue.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import by.bratetra.catalogue.R;

import java.util.Locale;

import timber.log.Timber;

public class ActionUtils {

    public static void showCoordinatesOnMap(Context context, String coordinates) {
        try {
            // coordinates must read "lat,lng,zoom": e.g. "53.9,27.5,15" becomes
            // geo:53.9,27.5?z=15. With fewer than three parts String.format throws and the catch
            // below logs it; extra parts are ignored.
            String locationString = String.format(Locale.ENGLISH, "geo:%s,%s?z=%s", (Object[]) coordinates.split(","));
            Uri gmmIntentUri = Uri.parse(locationString);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            if (canHandleIntent(context, mapIntent)) {
                context.startActivity(mapIntent);
            } else {
                // Uses the same three parts in the web form @lat,lng,zoomz, e.g. @53.9,27.5,15z.
                String webMapUrl = String.format(Locale.ENGLISH, "https://www.google.com.ua/maps/@%s,%s,%sz", (Object[]) coordinates.split(","));
                openInBrowser(context, webMapUrl, Utils.getStringById(R.string.err_cant_show_map_or_browser));
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public static void makePhoneCall(Context context, String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        if (canHandleIntent(context, intent)) {
            context.startActivity(intent);
        } else {
            Utils.showLongToast(R.string.err_cant_make_a_phonecall);
        }
    }

    public static void sendEmail(Context context, String email) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        if (canHandleIntent(context, sendIntent)) {
            context.startActivity(sendIntent);
        } else {
            Utils.showLongToast(R.string.err_cant_write_an_email);
        }
    }

    public static void openInBrowser(Context context, String url, String message) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (canHandleIntent(context, browserIntent)) {
            context.startActivity(browserIntent);
        } else {
            // A null or empty message falls back to the generic browser error text.
            if (TextUtils.isEmpty(message)) {
                Utils.showLongToast(R.string.err_cant_open_url_in_browser);
            } else {
                Utils.showLongToast(message);
            }
        }
    }

    private static boolean canHandleIntent(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category,
        // which is what startActivity resolves for an implicit intent.
        return context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                .size() > 0;
    }
}
