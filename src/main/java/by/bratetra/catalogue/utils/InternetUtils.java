/*
 * Holds the server API endpoints as format templates and answers questions about connectivity.
 * Each WEB_URL_ template joins the main URL, an API name and a query with %s slots that callers
 * fill with String.format in the order written. getInternetStatus sorts the connection into Wi-Fi,
 * mobile or none by scanning all networks. isConnectedOrConnecting and its negation isDisconnected
 * look only at the active network. All three report no connection when the system service or the
 * network info is missing.
 */
package by.bratetra.catalogue.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import by.bratetra.catalogue.App;

public class InternetUtils {
    public static final String WEB_URL_MAIN = "http://catalog.api.vendor.example/api/v1/";

    // Constants regards API methods
    public final static String API_NAME_PRODUCT = "product";
    public final static String API_NAME_CATEGORY = "category";
    public final static String API_NAME_PRODUCT_CATEGORY = "prodtocat";
    public final static String API_NAME_NEWS = "news";
    public final static String API_NAME_PLANT = "plant";
    public final static String API_NAME_SUBSTANCE = "substance";
    public final static String API_NAME_PRODUCT_SUBSTANCE = "prodtosubstance";
    public final static String API_NAME_PEST = "pest";
    public final static String API_NAME_PRODUCT_PLANTS_PEST = "prodtoplanttopest";
    public final static String API_NAME_DEALER = "distributor";
    public final static String API_NAME_STYLE = "style";
    public final static String API_NAME_DELETED = "deleted";
    public final static String API_NAME_DATASIZE = "datasize";

    /**
     * Paged lists take region, limit, offset and fromdate in that order: e.g. "by", 20, 40, "0"
     * gives the query region=by&limit=20&offset=40&fromdate=0, the third page of 20.
     */
    public static final String WEB_URL_NEWS_LIST = WEB_URL_MAIN.concat(API_NAME_NEWS)
            .concat("?region=%s&limit=%s&offset=%s&fromdate=%s");
    public static final String WEB_URL_PRODUCT_LIST = WEB_URL_MAIN.concat(API_NAME_PRODUCT)
            .concat("?region=%s&limit=%s&offset=%s&fromdate=%s");
    /**
     * The product-category link list has no paging and takes only region and fromdate, as do the
     * category, pest, product-plant-pest and deleted lists.
     */
    public static final String WEB_URL_PRODUCT_CATEGORY_LIST = WEB_URL_MAIN.concat(API_NAME_PRODUCT_CATEGORY)
            .concat("?region=%s&fromdate=%s");
    public static final String WEB_URL_CATEGORY_LIST = WEB_URL_MAIN.concat(API_NAME_CATEGORY)
            .concat("?region=%s&fromdate=%s");
    /**
     * The style template takes region, type and version instead of paging or a date.
     */
    public static final String WEB_URL_STYLES_LIST = WEB_URL_MAIN.concat(API_NAME_STYLE)
            .concat("?region=%s&type=%s&version=%s");
    public static final String WEB_URL_PLANT_LIST = WEB_URL_MAIN.concat(API_NAME_PLANT)
            .concat("?region=%s&limit=%s&offset=%s&fromdate=%s");
    /**
     * Substance and product-substance templates take only region.
     */
    public static final String WEB_URL_SUBSTANCE = WEB_URL_MAIN.concat(API_NAME_SUBSTANCE)
            .concat("?region=%s");
    public static final String WEB_URL_PEST_LIST = WEB_URL_MAIN.concat(API_NAME_PEST)
            .concat("?region=%s&fromdate=%s");
    public static final String WEB_URL_PRODUCT_PLANT_PEST_LIST = WEB_URL_MAIN.concat(API_NAME_PRODUCT_PLANTS_PEST)
            .concat("?region=%s&fromdate=%s");
    public static final String WEB_URL_PRODUCT_SUBSTANCE = WEB_URL_MAIN.concat(API_NAME_PRODUCT_SUBSTANCE)
            .concat("?region=%s");
    public static final String WEB_URL_DEALER_LIST = WEB_URL_MAIN.concat(API_NAME_DEALER)
            .concat("?region=%s&limit=%s&offset=%s&fromdate=%s");
    public static final String WEB_URL_DELETED =
            WEB_URL_MAIN.concat(API_NAME_DELETED).concat("?region=%s&fromdate=%s");
    public static final String WEB_URL_DATASIZE =
            WEB_URL_MAIN.concat(API_NAME_DATASIZE).concat("?region=%s");


    public static int REQUEST_ENABLE_TRANSMIT = 500; // UI request

    /**
     * Method that checks that current internet connection
     * is WIFI or GPRS.
     *
     * @return the current internet connection state.
     */
    public static InternetStatus getInternetStatus() {

        ConnectivityManager cm = (ConnectivityManager) App.Companion.getContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return InternetStatus.NO_INTERNET;
        }

        // Returns on the first connected Wi-Fi or mobile entry in array order, so when both are
        // connected the array order decides. Other network types are ignored and end in
        // NO_INTERNET.
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();

        if (netInfo == null) {
            return InternetStatus.NO_INTERNET;
        }

        for (NetworkInfo ni : netInfo) {
            // Type names are compared with WIFI and MOBILE ignoring case.
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    return InternetStatus.HAVE_WIFI;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected()) {
                    return InternetStatus.HAVE_GPRS;
                }
        }
        return InternetStatus.NO_INTERNET;

    }

    /**
     * Uses the caller's context, unlike getInternetStatus; the boxed result starts false and is
     * never null.
     */
    public static Boolean isConnectedOrConnecting(Context context) {
        Boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return result;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return result;
        } else {
            // A network that is still connecting counts as connected, so true does not mean data
            // can already flow.
            result = activeNetwork.isConnectedOrConnecting();
        }
        return result;
    }

    public static boolean isDisconnected(Context context) {
        return !isConnectedOrConnecting(context);
    }

    public enum InternetStatus {
        /**
         * Device hasn't internet connection
         */
        NO_INTERNET,

        /**
         * Device has GPRS connection
         */
        HAVE_GPRS,

        /**
         * Device has WIFI connection
         */
        HAVE_WIFI
    }
}
