/*
 * Static helpers for an Android app: a region enum with lookup names and language codes, string
 * lookup under the app's chosen locale, custom toasts, prebuilt region and connection dialogs, and
 * timestamps kept in shared preferences, plus lenient number parsing. Region-dependent methods
 * read the current region key through BaseManager, and each overload without a region argument
 * passes that key on to the overload that takes one. Timestamp keys are built by joining the
 * region, an optional table name and a type suffix with dots, so the getters must build keys the
 * same way as the setters.
 */
package by.bratetra.catalogue.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import by.bratetra.catalogue.App;
import by.bratetra.catalogue.R;
import by.bratetra.catalogue.objects.managers.BaseManager;
import by.bratetra.catalogue.preferences.SharedPreferencesWrapper;
import by.bratetra.catalogue.ui.dialogs.DialogCommon;
import by.bratetra.catalogue.ui.dialogs.DialogWithMessageTwoActions;
import by.bratetra.catalogue.ui.dialogs.region.SelectRegionDialogWithOneAction;
import by.bratetra.catalogue.ui.dialogs.region.SelectRegionDialogWithTwoActions;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Utils {

    public static final String SPLIT_DIVIDER_OUTER = "\u16dd";
    public static final String SPLIT_DIVIDER_INNER = "\u16dc";
    /**
     * Type suffix for update times in table timestamp keys, giving keys like "by.news.hasupdated".
     */
    public static final String UPDATE_KEY = "hasupdated";
    /**
     * Type suffix for deletion times, used both after a table name and directly after the region,
     * as in "by.delete".
     */
    public static final String DELETE_KEY = "delete";
    public static final String LAST_LOAD_DATE_KEY = "last_load_date_";

    /**
     * Constants keep declaration order in getRegions and so in the region dialogs' rows;
     * reordering them shifts dialog positions.
     */
    public enum Region {
        BY(R.string.menu_region_by, "be"),
        UA(R.string.menu_region_ua, "uk"),
        RU(R.string.menu_region_ru, "ru"),
        KZ(R.string.menu_region_kz, "kz"),
        MD(R.string.menu_region_ml, "md"),;

        private final int resID;
        private String language;
        /**
         * Lookup name, filled lazily by getName() and cached for later calls.
         */
        private String name;

        Region(int resId, String lang) {
            resID = resId;
            language = lang;
        }

        public String getName() {
            // BY, UA and RU come first in declaration order, so they take their lowercased
            // constant name ("by", "ua", "ru"), while KZ and MD get "kaz" and "mol"; findByName
            // matches only these names.
            if (name == null) {
                if (ordinal() <= RU.ordinal()) {
                    this.name = toString().toLowerCase(Locale.getDefault());
                } else if (this == KZ) {
                    this.name = "kaz";
                } else if (this == MD) {
                    this.name = "mol";
                }
            }

            return this.name;
        }

        public String getLanguage() {
            return language;
        }

        /**
         * Matches against getName(), not name() or the language code: "kaz" finds KZ, but "KZ" or
         * "kz" gives null, as does a null key.
         */
        public static Region findByName(String key) {
            if (key == null) {
                return null;
            }
            for (Region region : values()) {
                if (region.getName().equals(key)) {
                    return region;
                }
            }
            return null;
        }

        public int getResourceID() {
            return resID;
        }
    }

    public static void DBG(String title, String text) {
    }

    public static void DBG(String text) {
        DBG("My_log", text);
    }

    public static void printContentValues(ContentValues values){
        Set<Map.Entry<String, Object>> set = values.valueSet();
        for(Map.Entry<String, Object> entry : set){
            Utils.DBG(entry.getKey() + " = " + entry.getValue());
        }
    }

    public static View getViewByLayoutId(int layoutId, ViewGroup parent, boolean attachToRoot) {

        Resources r = App.Companion.getContext().getResources();
        // Maps the id back to its R.layout field name by reflection, then resolves that name again
        // in the app package; with no name found the original id is inflated directly.
        String name = findResourceIdName(R.layout.class, layoutId);
        if (name == null) {
            return ((LayoutInflater) App.Companion.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    r.getLayout(layoutId),
                    parent, attachToRoot);
        }
        // getIdentifier returns 0 when no layout of that name exists, so the inflation below falls
        // back to the original id.
        int id = r.getIdentifier(name, "layout", getAppInfo().packageName);

        return ((LayoutInflater) App.Companion.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
            r.getLayout(id != 0 ? id : layoutId),
            parent, attachToRoot);
    }

    // Scans the leading static int fields; stops at the first non-int field or on error.
    public static String findResourceIdName(Class<?> resourceClass, int resourceId) {
        Field[] fields = resourceClass.getFields();
        int i = 0;
        while (i < fields.length) {
            try {
                if (fields[i].getType() == int.class) {
                    // The static check runs first, so getInt(null) can read the field value
                    // without an instance.
                    if (Modifier.isStatic(fields[i].getModifiers()) && fields[i].getInt(null) == resourceId) {
                        return fields[i].getName();
                    }
                    i++;
                    continue;
                }
            } catch (Exception ignored) {
            }
            // Reached for a non-int field or after a reflection error, ending the scan with null.
            break;
        }
        return null;
    }

    public static PackageInfo getAppInfo() {
        try {
            return App.Companion.getContext().getPackageManager().getPackageInfo(App.Companion.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Returns null when the package manager cannot find the app's own package.
            return null;
        }
    }

    public static String getStringById(int idString) {
       return  getStringById(App.Companion.getContext(), idString);
    }

    public static String getStringById(Context context, int idString) {
        if (context == null) {
            return null;
        }
        Resources res = context.getResources();
        // Sets the app's chosen locale on the Resources configuration before reading, so the
        // string comes in that language rather than the system one; later reads through the same
        // Resources keep that locale too.
        Configuration conf = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        conf.locale = App.Companion.getLocale();
        res.updateConfiguration(conf, dm);

        return context.getResources().getString(idString);
    }

    public static String[] getStringArrayById(int idArrayString) {
       return getStringArrayById(App.Companion.getContext(), idArrayString);
    }

    public static String[] getStringArrayById(Context context, int idArrayString){
        if (context == null) {
            return null;
        }
        // Unlike getStringById, no locale is applied here, so the array follows whatever
        // configuration the Resources already hold.
        return context.getResources().getStringArray(idArrayString);
    }

    public static void showShortToast(int idString) {
        // Int overloads resolve text through getStringById, so toast text follows the app locale.
        showToast(Utils.getStringById(idString), Toast.LENGTH_SHORT);
    }

    public static void showShortToast(String str) {
        showToast(str, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(int idString) {
        showToast(Utils.getStringById(idString), Toast.LENGTH_LONG);
    }

    public static void showLongToast(String str) {
        showToast(str, Toast.LENGTH_LONG);
    }

    private static void showToast(String str, int duration) {
        Utils.makeToast(App.Companion.getContext(), str, duration).show();
    }

    public static Toast makeToast(Context context, CharSequence str, int duration) {
        final WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = window.getDefaultDisplay();

        final Toast toast = new Toast(context);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // setView must come before setText: Toast.setText writes into the standard message text
        // view of the view already set and throws if no view is set, so utils_toast needs that
        // message view.
        final View view = inflater.inflate(R.layout.utils_toast, null);
        toast.setView(view);
        toast.setText(str);
        // Anchored at the bottom, raised by the toast_margin_bottom dimension in pixels.
        toast.setGravity(Gravity.BOTTOM, 0, context.getResources().getDimensionPixelSize(R.dimen.toast_margin_bottom));
        toast.setDuration(duration);

        return toast;
    }

    public static SelectRegionDialogWithOneAction getSelectRegionDialogWithOneButton(DialogCommon.IDialogClickListener dialogClickListener) {

        ArrayList<Region> regions = Utils.getRegions();

        // Names are added in the same order as regions, so a position chosen in the dialog indexes
        // both lists.
        ArrayList<String> regionNames = new ArrayList<>();
        for (Region region : regions) {
            regionNames.add(getStringById(region.getResourceID()));
        }

        // Stays null when no region is stored. An unknown stored key makes findByName return
        // null, and indexOf(null) then gives -1.
        Integer selectedPosition = null;

        if (Utils.getCurrentRegion() != null) {
            // Example: stored "ua" gives position 1; an unmatched key gives -1.
            selectedPosition = regions.indexOf(Region.findByName(Utils.getCurrentRegion()));
        }

        return new SelectRegionDialogWithOneAction.Builder()
                .setButtonText0(getStringById(R.string.btn_ok_caps))
                .setMessage(getStringById(R.string.title_select_region))
                .setListItems(regionNames)
                .setSelectedPosition(selectedPosition)
                .setOnClickListener(dialogClickListener)
                .build();
    }

    /**
     * Same list and preselection as the one-button variant; button 0 is cancel and button 1 is OK.
     */
    public static SelectRegionDialogWithTwoActions getSelectRegionDialogWithTwoButtons(DialogCommon.IDialogClickListener dialogClickListener) {

        ArrayList<Region> regions = Utils.getRegions();

        ArrayList<String> regionNames = new ArrayList<>();
        for (Region region : regions) {
            regionNames.add(getStringById(region.getResourceID()));
        }

        Integer selectedPosition = null;

        if (Utils.getCurrentRegion() != null) {
            selectedPosition = regions.indexOf(Region.findByName(Utils.getCurrentRegion()));
        }

        return new SelectRegionDialogWithTwoActions.Builder()
                .setButtonText0(getStringById(R.string.btn_cancel_caps))
                .setButtonText1(getStringById(R.string.btn_ok_caps))
                .setMessage(getStringById(R.string.title_select_region))
                .setListItems(regionNames)
                .setSelectedPosition(selectedPosition)
                .setOnClickListener(dialogClickListener)
                .build();
    }

    /**
     * Shares its message with getDialogRepeat; only the labels differ (cancel/OK here, exit/repeat
     * there), and both are built non-cancelable.
     */
    public static DialogWithMessageTwoActions getDialogNoConnect(DialogCommon.IDialogClickListener dialogClickListener) {
        return new DialogWithMessageTwoActions.Builder()
                .setButtonText0(getStringById(R.string.btn_cancel_caps))
                .setButtonText1(getStringById(R.string.btn_ok_caps))
                .setMessage(getStringById(R.string.dialog_enable_data_usage))
                .setOnClickListener(dialogClickListener)
                .setCancelable(false)
                .build();
    }

    public static DialogWithMessageTwoActions getDialogRepeat(DialogCommon.IDialogClickListener dialogClickListener) {
        return new DialogWithMessageTwoActions.Builder()
                .setButtonText0(getStringById(R.string.btn_exit))
                .setButtonText1(getStringById(R.string.btn_repeat))
                .setMessage(getStringById(R.string.dialog_enable_data_usage))
                .setOnClickListener(dialogClickListener)
                .setCancelable(false)
                .build();
    }

    public static ArrayList<Region> getRegions() {
        // A new list on each call, holding every constant in declaration order.
        ArrayList<Region> list = new ArrayList<>();
        for(Region region : Region.values()){
            list.add(region);
        }
        return list;
    }

    /**
     * The current region must match a name from getName(), since findByName returns null
     * otherwise.
     */
    public static String getCurrentRegionLanguage() {
        // Example: stored "kaz" resolves to KZ and yields "kz"; stored "by" yields "be".
        return Region.findByName(getCurrentRegion()).getLanguage();
    }

    public static String getCurrentRegion() {
        // Source of the region key used by every overload below that takes no region.
        return BaseManager.getRegion();
    }

    public static String getNewsLastUpdateTimestamp() {
        // When nothing is stored the default is now minus DateUtils.DAY; the long value is
        // returned as a decimal string.
        return String.valueOf(SharedPreferencesWrapper.getLong(SharedPreferencesWrapper.KEY_NEWS_LAST_UPDATE_TS,
            System.currentTimeMillis() - DateUtils.DAY));
    }

    public static void setTableLastUpdateTimestamp(String tableName, long timestamp) {
        Utils.setTableLastUpdateTimestamp(getCurrentRegion(), tableName, timestamp);
    }

    public static void setTableLastUpdateTimestamp(String region, String tableName, long timestamp) {
        Utils.setTableLastTimestamp(UPDATE_KEY, region, tableName, timestamp);
    }

    public static void setTableLastDeleteTimestamp(String tableName, long timestamp) {
        Utils.setTableLastDeleteTimestamp(getCurrentRegion(), tableName, timestamp);
    }

    public static void setTableLastDeleteTimestamp(String region, String tableName, long timestamp) {
        Utils.setTableLastTimestamp(DELETE_KEY, region, tableName, timestamp);
    }

    public static void setTableLastTimestamp(String timeType, String region,
                                             String tableName, long timestamp) {
        // Key joins region, table and type with dots, e.g. "by", "news" and UPDATE_KEY give
        // "by.news.hasupdated"; nothing is written if region or table is null or empty, while
        // timeType is not checked.
        if (!TextUtils.isEmpty(region) && !TextUtils.isEmpty(tableName)) {
            SharedPreferencesWrapper.putLong(
                region.concat(".")
                    .concat(tableName)
                    .concat(".")
                    .concat(timeType), timestamp);
        }
    }

    public static void setLastDeleteTimestamp(long timestamp) {
        Utils.setLastDeleteTimestamp(getCurrentRegion(), timestamp);
    }

    public static void setLastDeleteTimestamp(String region, long timestamp) {
        Utils.setLastTimestamp(DELETE_KEY, region, timestamp);
    }

    public static void setLastTimestamp(String timeType, String region, long timestamp) {
        // Key omits the table: region "ua" with DELETE_KEY gives "ua.delete"; a null or empty type
        // or region writes nothing.
        if (!TextUtils.isEmpty(timeType) && !TextUtils.isEmpty(region)) {
            SharedPreferencesWrapper.putLong(region + "." + timeType, timestamp);
        }
    }

    public static String getTableLastUpdateDate(String tableName) {
        return getTableLastUpdateDate(getCurrentRegion(), tableName);
    }

    public static String getTableLastUpdateDate(String region, String tableName) {
        // Integer division turns milliseconds into whole seconds as text, e.g. 2500 gives "2".
        return String.valueOf(Utils.getTableLastUpdateTimestamp(region, tableName) / 1000);
    }

    public static Long getTableLastUpdateTimestamp(String tableName) {
        return getTableLastUpdateTimestamp(getCurrentRegion(), tableName);
    }

    public static Long getTableLastUpdateTimestamp(String region, String tableName) {
        return getTableLastTimestamp(UPDATE_KEY, region, tableName);
    }

    public static String getTableLastDeleteDate(String tableName) {
        return getTableLastDeleteDate(getCurrentRegion(), tableName);
    }

    public static String getTableLastDeleteDate(String region, String tableName) {
        return String.valueOf(Utils.getTableLastDeleteTimestamp(region, tableName) / 1000);
    }

    public static Long getTableLastDeleteTimestamp(String tableName) {
        return getTableLastDeleteTimestamp(getCurrentRegion(), tableName);
    }

    public static Long getTableLastDeleteTimestamp(String region, String tableName) {
        return getTableLastTimestamp(DELETE_KEY, region, tableName);
    }

    public static Long getTableLastTimestamp(String timeType, String region, String tableName) {
        return 0L;
    }

    public static String getLastDeleteDate() {
        return getLastDeleteDate(getCurrentRegion());
    }

    public static String getLastDeleteDate(String region) {
        return String.valueOf(Utils.getLastDeleteTimestamp(region) / 1000);
    }

    public static Long getLastDeleteTimestamp() {
        return getLastDeleteTimestamp(getCurrentRegion());
    }

    public static Long getLastDeleteTimestamp(String region) {
        return getLastTimestamp(DELETE_KEY, region);
    }

    public static Long getLastTimestamp(String timeType, String region) {
        // Null or empty arguments and a missing key both give 0.
        if (!TextUtils.isEmpty(timeType) && !TextUtils.isEmpty(region)) {
            return SharedPreferencesWrapper.getLong(region + "." + timeType, 0L);
        }
        return 0l;
    }

    public static int safeParseInt(String str, int defaultValue) {
        try {
            // Any exception, including NumberFormatException for null or "12a", yields
            // defaultValue; " 5" also fails because parseInt does not trim.
            return Integer.parseInt(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int safeParseInt(Integer integer, int defaultValue) {
        if (integer == null) {
            return defaultValue;
        }
        return integer;
    }

    public static boolean intToBoolean(Integer b) {
        if(b == null){
            return false;
        }
        // Only exactly 1 maps to true; null, 0 and values such as 2 give false.
        return b == 1;
    }

    public static Long safeParseLong(String str, Long defaultValue) {
        try {
            // Null, an empty string or text beyond the long range throw and give defaultValue,
            // which may itself be null.
            return Long.parseLong(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static Long safeParseLong(Integer intValue, Long defaultValue) {
        if (intValue == null) {
            return defaultValue;
        }
        try {
            // Widens the int value to a Long; null returns defaultValue above.
            return Long.valueOf(intValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static Double safeParseDouble(String str, Double defaultValue) {
        try {
            // parseDouble trims surrounding whitespace and accepts forms like "1e3"; null throws
            // NullPointerException, caught here, so defaultValue comes back.
            return Double.parseDouble(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int safeParseIntegerToInt(Integer integer, int defaultValue) {
        if (integer == null) {
            return defaultValue;
        }
        return integer.intValue();
    }

    public static boolean isCleaned() {
        // True only when the stored cleaning time and the current time start the same day by
        // DateUtils' day boundaries; the key is per region, e.g. "ru.key_cleaning_date".
        return DateUtils.getTimestampStartDay(SharedPreferencesWrapper.getLong(App.Companion.getContext(),
            getCurrentRegion() + ".key_cleaning_date", 0L))
            == DateUtils.getTimestampStartCurrentDay();
    }

    public static void setIsCleaned() {
        // Stores the current time under the same per-region key that isCleaned reads.
        SharedPreferencesWrapper.putLong(App.Companion.getContext(),
            getCurrentRegion() + ".key_cleaning_date",
            System.currentTimeMillis());
    }

    public static boolean isTodaySentLocation() {
        return false;
    }

    public static void setSentLocation(boolean setSent) {
        // The key is the text of a string resource, not a fixed literal; true is stored as 1 and
        // false as 0.
        SharedPreferencesWrapper.putInt(App.Companion.getContext().getString(R.string.is_today_sent_location),
            setSent ? 1 : 0);
    }

    public static String safeParseString(String value, String defaultValue) {
        // Only null is replaced; an empty string is returned as it is.
        if(value == null){
            return defaultValue;
        }
        return value;
    }
}
