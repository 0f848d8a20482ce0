/*
 * Registers the stored push registration id with the backend, together with a fixed city location
 * chosen by region, then updates those coordinates on the server. sendToken posts the token and
 * calls sendPutToken only on success. Both requests run on the io scheduler, deliver to the main
 * thread and return a Disposable the caller owns.
 */
package by.bratetra.catalogue.utils;

import by.bratetra.catalogue.data.RepositoryHelper;
import by.bratetra.catalogue.objects.managers.BaseManager;
import by.bratetra.catalogue.objects.models.NotificationToken;
import by.bratetra.catalogue.preferences.SharedPreferencesWrapper;

import com.google.android.gms.maps.model.LatLng;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RxTokenUtils {
    private static String TAG = "RxTokenUtils";

    public static Disposable sendToken() {
        LatLng kievCoordinates = new LatLng(50.45466, 30.5238);
        LatLng minskCoordinates = new LatLng(53.9, 27.56667);
        LatLng moscowCoordinates = new LatLng(55.644466,37.395744);
        LatLng kazakhstanCoordinates = new LatLng(43.238949,76.889709);
        LatLng moldovaCoordinates = new LatLng(47.00367, 28.907089);

        // Minsk is used for every region other than mol, ua, ru and kaz.
        LatLng location = minskCoordinates;
        // Switching on a String throws NullPointerException when getRegion returns null, so a
        // region must be set before calling.
        String region = BaseManager.getRegion();
        switch (region) {
            case "mol":
                location = moldovaCoordinates;
                break;
            case "ua":
                location = kievCoordinates;
                break;
            case "ru":

                location = moscowCoordinates;
                break;
            case "kaz":

                location = kazakhstanCoordinates;
                break;
        }
        // %s formats each Double with Double.toString, so the decimal point is a dot regardless of
        // locale; e.g. region "ru" gives "55.644466,37.395744".
        String coords  = String.format("%s,%s", location.latitude, location.longitude);

        NotificationToken token = new NotificationToken(
                SharedPreferencesWrapper.getString("regId", null), coords);

        // The region sent with the request comes from Utils.getCurrentRegion, not from
        // BaseManager.getRegion, which chose the coordinates above.
        return RepositoryHelper.INSTANCE.getDataManager().getRemoteApi()
                .sendNotificationToken(token, Utils.getCurrentRegion())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {

            // Coordinates are updated only after the token post succeeds; a failed post leaves
            // them unsent.
            sendPutToken();

        }, throwable -> {

        });

    }

    public static Disposable sendPutToken() {
        LatLng kievCoordinates = new LatLng(50.45466, 30.5238);
        LatLng minskCoordinates = new LatLng(53.9, 27.56667);
        LatLng moscowCoordinates = new LatLng(55.644466,37.395744);
        LatLng kazakhstanCoordinates = new LatLng(43.238949,76.889709);
        LatLng moldovaCoordinates = new LatLng(47.00367, 28.907089);

        // Same region-to-city mapping as in sendToken; a change to one must be repeated in the
        // other to keep both requests consistent.
        LatLng location = minskCoordinates;
        String region = BaseManager.getRegion();
        switch (region) {
            case "mol":
                location = moldovaCoordinates;
                break;
            case "ua":
                location = kievCoordinates;
                break;
            case "ru":

                location = moscowCoordinates;
                break;
            case "kaz":

                location = kazakhstanCoordinates;
                break;
        }
        String coords  = String.format("%s,%s", location.latitude, location.longitude);
        // regId falls back to null when nothing is stored under "regId".
        String regId = SharedPreferencesWrapper.getString("regId", null);
        NotificationToken token = new NotificationToken(regId, coords);

        return RepositoryHelper.INSTANCE.getDataManager().getRemoteApi()
                .updateNotificationCoordinates(token, Utils.getCurrentRegion())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {

        }, throwable -> {

        });
    }
}
