/*
 * Helpers that read JSON fields with fallbacks and map server API names to local database table
 * names; every method is static and none keeps state.
 */
package by.bratetra.catalogue.utils;

import by.bratetra.catalogue.database.DatabaseManager;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    private static final String ERR_API_NAME = "Unknown api: ";

    public static final String ERR_UNKNOWN_API_NAME_IN_JSON = "Unknown Api-name in JSON from server: ";

    /**
     * Returns defaultValue when the key is absent or holds JSON null, since isNull is true in both
     * cases; otherwise getString can still throw the declared JSONException.
     */
    public static String safeGetJsonValue(String key, JSONObject json, String defaultValue)
            throws JSONException {

        if(json.isNull(key)) {
            return defaultValue;
        } else {
            return json.getString(key);
        }
    }

    public static String safeCheckString(String param, String defaultValue) {
        return (param != null && !param.isEmpty()) ? param : defaultValue;
    }

    /**
     * Unknown or null names fall through every branch and give an error text rather than an
     * exception, e.g. "foo" gives "Unknown api: foo", so callers cannot assume the result is a
     * table name.
     */
    public static String getTableNameByApiName(String apiName) {
        return "news".equals(apiName) ? DatabaseManager.Table.TBL_NEWS.getName() :
                "product".equals(apiName) ? DatabaseManager.Table.TBL_PRODUCTS.getName() :
                        "style".equals(apiName) ? DatabaseManager.Table.TBL_STYLES.getName() :
                                "category".equals(apiName) ? DatabaseManager.Table.TBL_CATEGORIES.getName() :
                                        "plant".equals(apiName) ? DatabaseManager.Table.TBL_PLANTS.getName() :
                                                "distributor".equals(apiName) ? DatabaseManager.Table.TBL_DEALERS.getName() : ERR_API_NAME + apiName;
    }

}
