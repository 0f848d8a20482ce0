/*
 * String keys for intent extras and intent actions, each built by appending ".intent.extra." or
 * ".intent.action." plus the field's own name to classPackageName. The actions are split by prefix
 * into SERVICE_ACTION_ and ACTION_ groups, and EXTRA_PARAM_0 to EXTRA_PARAM_3 are generic numbered
 * extras. These are plain strings, so a sender and a receiver match only when both use the same
 * field.
 */
package by.bratetra.catalogue.utils;

public class IntentUtils {
    public static final String classPackageName = "by.bratetra.journal";
    /**
     * E.g. EXTRA_PARAM_0 is "by.bratetra.journal.intent.extra.EXTRA_PARAM_0". The numbered slots
     * carry no meaning of their own, so the sender and the receiver must agree on what each one
     * holds.
     */
    public static final String EXTRA_PARAM_0 = classPackageName.concat(".intent.extra.EXTRA_PARAM_0");
    public static final String EXTRA_PARAM_1 = classPackageName.concat(".intent.extra.EXTRA_PARAM_1");
    public static final String EXTRA_PARAM_2 = classPackageName.concat(".intent.extra.EXTRA_PARAM_2");
    public static final String EXTRA_PARAM_3 = classPackageName.concat(".intent.extra.EXTRA_PARAM_3");

    // ACTIONS to start SERVICE
    public static final String SERVICE_ACTION_LOAD_NEWS_STYLE = classPackageName.concat(".intent.action.SERVICE_ACTION_LOAD_NEWS_STYLE");
    /**
     * News, products and plants each get a STYLE and a LIST action, while the category and dealer
     * loads have a single action each.
     */
    public static final String SERVICE_ACTION_LOAD_NEWS_LIST = classPackageName.concat(".intent.action.SERVICE_ACTION_LOAD_NEWS_LIST");

    public static final String SERVICE_ACTION_LOAD_PRODUCT_STYLE = classPackageName.concat(".intent.action.SERVICE_ACTION_LOAD_PRODUCT_STYLE");
    public static final String SERVICE_ACTION_LOAD_PRODUCT_LIST = classPackageName.concat(".intent.action.SERVICE_ACTION_LOAD_PRODUCT_LIST");
    public static final String SERVICE_ACTION_LOAD_CATEGORY = classPackageName.concat(".intent.action.SERVICE_ACTION_LOAD_CATEGORY");

    public static final String SERVICE_ACTION_LOAD_PLANT_STYLE = classPackageName.concat(".intent.action.SERVICE_ACTION_LOAD_PLANT_STYLE");
    public static final String SERVICE_ACTION_LOAD_PLANT_LIST = classPackageName.concat(".intent.action.SERVICE_ACTION_LOAD_PLANT_LIST");

    public static final String SERVICE_ACTION_LOAD_DEALER_LIST = classPackageName.concat(".intent.action.SERVICE_ACTION_LOAD_DEALER_LIST");

    /**
     * Pest, substance and product-link loads each have their own action, named after the API
     * entities they concern.
     */
    public static final String SERVICE_ACTION_LOAD_PRODUCTS_CATEGORIES = classPackageName.concat(".intent.action.SERVICE_ACTION_LOAD_PRODUCTS_CATEGORIES");
    public static final String SERVICE_ACTION_LOAD_PRODUCTS_PLANTS = classPackageName.concat(".intent.action.SERVICE_ACTION_LOAD_PRODUCTS_PLANTS");
    public static final String SERVICE_ACTION_LOAD_PRODUCT_PLANTS_PESTS = classPackageName.concat(".intent.action.SERVICE_ACTION_LOAD_PRODUCT_PLANTS_PESTS");
    public static final String SERVICE_ACTION_LOAD_PESTS = classPackageName.concat(".intent.action.SERVICE_ACTION_LOAD_PESTS");
    public static final String SERVICE_ACTION_LOAD_PRODUCT_PESTS = classPackageName.concat(".intent.action.SERVICE_ACTION_LOAD_PRODUCT_PESTS");

    public static final String SERVICE_ACTION_CLEAN_DATA = classPackageName.concat(".intent.action.SERVICE_ACTION_CLEAN_DATA");

    /**
     * TOTAL_SIZE and DATA_SIZE are separate actions, so a receiver can tell the two size reports
     * apart by action alone.
     */
    public static final String SERVICE_ACTION_TOTAL_SIZE = classPackageName.concat(".intent.action.SERVICE_ACTION_TOTAL_SIZE");
    public static final String SERVICE_ACTION_DATA_SIZE = classPackageName.concat(".intent.action.SERVICE_ACTION_DATA_SIZE");

    /**
     * Progress updates and unlocking the main activity share the SERVICE_ACTION_ prefix with the
     * load requests.
     */
    public static final String SERVICE_ACTION_UPDATE_PROGRESS = classPackageName.concat(".intent.action.SERVICE_ACTION_UPDATE_PROGRESS");
    public static final String SERVICE_ACTION_UNLOCK_MAIN_ACTIVITY = classPackageName.concat(".intent.action.SERVICE_ACTION_UNLOCK_MAIN_ACTIVITY");

    public static final String SERVICE_ACTION_LOAD_SUBSTANCES = classPackageName.concat(".intent.action.SERVICE_ACTION_LOAD_SUBSTANCES");
    public static final String SERVICE_ACTION_LOAD_PRODUCTS_SUBSTANCES = classPackageName.concat(".intent.action.SERVICE_ACTION_LOAD_PRODUCTS_SUBSTANCES");

    // Actions to send results
    public static final String ACTION_NEWS_LIST_LOADED = classPackageName.concat(".intent.action.ACTION_NEWS_LIST_LOADED");
    /**
     * One ACTION_*_LOADED result per list kind; there is no matching result action here for
     * styles, categories, pests or substances.
     */
    public static final String ACTION_PRODUCT_LIST_LOADED = classPackageName.concat(".intent.action.ACTION_PRODUCT_LIST_LOADED");
    public static final String ACTION_PLANT_LIST_LOADED = classPackageName.concat(".intent.action.ACTION_PLANT_LIST_LOADED");
    public static final String ACTION_DEALER_LIST_LOADED = classPackageName.concat(".intent.action.ACTION_DEALER_LIST_LOADED");

    // Actions to send result about LOAD_DATA process
    public static final String ACTION_START_LOAD_DATA = classPackageName.concat(".intent.action.ACTION_START_LOAD_DATA");
    /**
     * START, END and FAIL mark the stages of one data load, so a listener can register for all
     * three and track its state.
     */
    public static final String ACTION_END_LOAD_DATA = classPackageName.concat(".intent.action.ACTION_END_LOAD_DATA");
    public static final String ACTION_FAIL_LOAD_DATA = classPackageName.concat(".intent.action.ACTION_FAIL_LOAD_DATA");

}
