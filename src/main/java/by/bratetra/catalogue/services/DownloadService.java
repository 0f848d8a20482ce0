/*
 * Downloads catalogue data for the current region from a web API into the local database, then
 * queues media files for the tables that carry them. Each start intent carries one boolean extra
 * naming a job, and the service turns it into a message for the static workHandler. The handler's
 * LOAD cases build a URL and issue a GET, and the response listeners post a LOADED message
 * carrying the reply. The LOADED cases hand the JSON to the matching manager, and paged tables
 * repeat LOAD with a larger offset until a short page arrives. Start, end and failure are reported
 * as app-wide broadcasts.
 */
package by.bratetra.catalogue.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import by.bratetra.catalogue.App;
import by.bratetra.catalogue.communication.Communication;
import by.bratetra.catalogue.data.DataManager;
import by.bratetra.catalogue.data.RepositoryHelper;
import by.bratetra.catalogue.database.DatabaseManager;
import by.bratetra.catalogue.objects.managers.BaseManager;
import by.bratetra.catalogue.objects.managers.CategoriesManager;
import by.bratetra.catalogue.objects.managers.DealersManager;
import by.bratetra.catalogue.objects.managers.ExternalResourcesManager;
import by.bratetra.catalogue.objects.managers.NewsManager;
import by.bratetra.catalogue.objects.managers.PestsManager;
import by.bratetra.catalogue.objects.managers.PlantsManager;
import by.bratetra.catalogue.objects.managers.ProductSubstanceManager;
import by.bratetra.catalogue.objects.managers.ProductsCategoriesManager;
import by.bratetra.catalogue.objects.managers.ProductsManager;
import by.bratetra.catalogue.objects.managers.ProductsPlantsPestsManager;
import by.bratetra.catalogue.objects.managers.StylesManager;
import by.bratetra.catalogue.objects.managers.SubstanceManager;
import by.bratetra.catalogue.objects.models.Download;
import by.bratetra.catalogue.objects.models.ExternalResourcesItem;
import by.bratetra.catalogue.utils.FileUtils;
import by.bratetra.catalogue.utils.IntentUtils;
import by.bratetra.catalogue.utils.InternetUtils;
import by.bratetra.catalogue.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Every worker method and the handler are static, so the handler, the executor and the failure
 * flag live as long as the process, not as long as one service instance. The service instance
 * itself only translates intents into messages.
 */
public class DownloadService extends IntentService {
    /**
     * Full class name, used as the worker thread name passed to IntentService and as the log tag
     * in downloadResources.
     */
    private static final String TAG = DownloadService.class.getName();

    /**
     * Passes TAG as the worker thread name and injects dependencies into this instance through the
     * application component.
     */
    public DownloadService() {
        super(TAG);

        App.appComponent.inject(this);
        App.appComponent.inject(this);
    }

    private DataManager dataManager = RepositoryHelper.INSTANCE.getDataManager();

    /**
     * Page size sent as the limit of paged requests. It is also the threshold in the paged
     * processLoadedEntity: a page that saves fewer rows than this is treated as the last one, and
     * a full page moves the offset forward by this much.
     */
    private static final int QUERY_LIMIT_DEFAULT = 500;
    /**
     * Offset of the first page; also used when a paged LOAD message carries an empty offset.
     */
    private static final String OFFSET_DEFAULT = "0";

    /**
     * Bundle key for the boolean that marks a follow-up page request; messages built without it
     * read back as false.
     */
    private static final String HM_QUERY_PARAMETERS_1 = "HM_QUERY_PARAMETERS_1";

    /**
     * Message codes come in groups per entity: LOAD starts a request, LOADED carries the server
     * reply back to be parsed, and ALL_..._LOADED marks that the last page has been stored.
     */
    public static final int HM_STYLES_LOAD = 30;
    public static final int HM_STYLES_LOADED = 31;

    public static final int HM_NEWS_LOAD = 40;
    public static final int HM_NEWS_LOADED = 41;
    public static final int HM_ALL_NEWS_LOADED = 42;

    public static final int HM_PRODUCTS_LOAD = 70;
    public static final int HM_PRODUCTS_LOADED = 71;
    public static final int HM_ALL_PRODUCTS_LOADED = 72;

    public static final int HM_PLANTS_LOAD = 80;
    public static final int HM_PLANTS_LOADED = 81;
    public static final int HM_ALL_PLANTS_LOADED = 82;

    public static final int HM_DEALERS_LOAD = 90;
    public static final int HM_DEALERS_LOADED = 91;
    public static final int HM_ALL_DEALERS_LOADED = 92;

    public static final int HM_CATEGORIES_LOAD = 60;
    public static final int HM_CATEGORIES_LOADED = 61;

    public static final int HM_PRODUCT_CATEGORIES_LOAD = 100;
    public static final int HM_PRODUCT_CATEGORIES_LOADED = 101;

    public static final int HM_PRODUCT_PLANTS_LOAD = 110;

    public static final int HM_PESTS_LOAD = 120;
    public static final int HM_PESTS_LOADED = 121;

    public static final int HM_PRODUCT_PESTS_LOAD = 130;

    public static final int HM_PRODUCT_PLANTS_PESTS_LOAD = 140;
    public static final int HM_PRODUCT_PLANTS_PESTS_LOADED = 141;

    public static final int HM_CLEAN_DATA_LOAD = 151;
    public static final int HM_CLEAN_DATA_LOADED = 152;

    public static final int HM_DATASIZE_LOAD = 161;
    public static final int HM_DATASIZE_LOADED = 162;

    public static final int HM_SUBSTANCE_LOAD = 171;
    public static final int HM_SUBSTANCE_LOADED = 172;

    public static final int HM_PRODUCT_SUBSTANCE_LOAD = 181;
    public static final int HM_PRODUCT_SUBSTANCE_LOADED = 182;

    /**
     * Shared download pool, created on first use by getThreadPoolExecutor and kept for the life of
     * the process.
     */
    private static ThreadPoolExecutor threadPoolExecutor;

    /**
     * Runs on the IntentService worker thread, one intent at a time in the order they were
     * started. It does no network work itself: it only posts a message to workHandler, so the
     * request runs on the handler's thread and the intent finishes as soon as the message is
     * queued.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // With no intent there is no extra to read, so nothing is posted.
        if (intent == null) {
            return;
        }

        // only the first matching action of the intent is handled
        if (intent.getBooleanExtra(IntentUtils.SERVICE_ACTION_LOAD_NEWS_STYLE, false)) {
            // Style requests take the style type as their only parameter: news here, product and
            // plant below.
            workHandler.sendMessage(getHandlerMessageMultiParam(HM_STYLES_LOAD, new String[]{"news"}));
        } else if (intent.getBooleanExtra(IntentUtils.SERVICE_ACTION_LOAD_NEWS_LIST, false)) {
            // Paged lists start at offset 0. The message carries no boolean, so the handler reads
            // false for the follow-up flag.
            workHandler.sendMessage(getHandlerMessageMultiParam(HM_NEWS_LOAD, new String[]{OFFSET_DEFAULT}));
        } else if (intent.getBooleanExtra(IntentUtils.SERVICE_ACTION_LOAD_PRODUCT_STYLE, false)) {
            workHandler.sendMessage(getHandlerMessageMultiParam(HM_STYLES_LOAD, new String[]{"product"}));
        } else if (intent.getBooleanExtra(IntentUtils.SERVICE_ACTION_LOAD_PRODUCT_LIST, false)) {
            workHandler.sendMessage(getHandlerMessageMultiParam(HM_PRODUCTS_LOAD, new String[]{OFFSET_DEFAULT}));
        } else if (intent.getBooleanExtra(IntentUtils.SERVICE_ACTION_LOAD_PLANT_STYLE, false)) {
            workHandler.sendMessage(getHandlerMessageMultiParam(HM_STYLES_LOAD, new String[]{"plant"}));
        } else if (intent.getBooleanExtra(IntentUtils.SERVICE_ACTION_LOAD_PLANT_LIST, false)) {
            workHandler.sendMessage(getHandlerMessageMultiParam(HM_PLANTS_LOAD, new String[]{OFFSET_DEFAULT}));
        } else if (intent.getBooleanExtra(IntentUtils.SERVICE_ACTION_LOAD_DEALER_LIST, false)) {
            workHandler.sendMessage(getHandlerMessageMultiParam(HM_DEALERS_LOAD, new String[]{OFFSET_DEFAULT}));
        } else if (intent.getBooleanExtra(IntentUtils.SERVICE_ACTION_LOAD_CATEGORY, false)) {
            // Non-paged tables need no parameters, so an empty message is enough.
            workHandler.sendEmptyMessage(HM_CATEGORIES_LOAD);
        } else if (intent.getBooleanExtra(IntentUtils.SERVICE_ACTION_LOAD_PRODUCTS_CATEGORIES, false)) {
            workHandler.sendEmptyMessage(HM_PRODUCT_CATEGORIES_LOAD);
        } else if (intent.getBooleanExtra(IntentUtils.SERVICE_ACTION_LOAD_PRODUCTS_PLANTS, false)) {
            workHandler.sendEmptyMessage(HM_PRODUCT_PLANTS_LOAD);
        } else if (intent.getBooleanExtra(IntentUtils.SERVICE_ACTION_LOAD_PESTS, false)) {
            workHandler.sendEmptyMessage(HM_PESTS_LOAD);
        } else if (intent.getBooleanExtra(IntentUtils.SERVICE_ACTION_LOAD_PRODUCT_PESTS, false)) {
            workHandler.sendEmptyMessage(HM_PRODUCT_PESTS_LOAD);
        } else if (intent.getBooleanExtra(IntentUtils.SERVICE_ACTION_LOAD_PRODUCT_PLANTS_PESTS, false)) {
            workHandler.sendEmptyMessage(HM_PRODUCT_PLANTS_PESTS_LOAD);
        } else if (intent.getBooleanExtra(IntentUtils.SERVICE_ACTION_CLEAN_DATA, false)) {
            workHandler.sendEmptyMessage(HM_CLEAN_DATA_LOAD);
        } else if (intent.getBooleanExtra(IntentUtils.SERVICE_ACTION_DATA_SIZE, false)) {
            workHandler.sendEmptyMessage(HM_DATASIZE_LOAD);
        } else if (intent.getBooleanExtra(IntentUtils.SERVICE_ACTION_LOAD_SUBSTANCES, false)) {
            workHandler.sendEmptyMessage(HM_SUBSTANCE_LOAD);
        } else if (intent.getBooleanExtra(IntentUtils.SERVICE_ACTION_LOAD_PRODUCTS_SUBSTANCES, false)) {
            workHandler.sendEmptyMessage(HM_PRODUCT_SUBSTANCE_LOAD);
        }
    }

    /**
     * Called when the last page of plants, news or products has been stored. It asks
     * ExternalResourcesManager which resources of that table in the current region need fetching.
     * It then queues one DownloadResourceTask per item, carrying the item's id, its local
     * destination file and its source URL.
     */
    private static void downloadResources(DatabaseManager.Table tbName) {
    Log.e(TAG, tbName.getName());
            ArrayList<ExternalResourcesItem> downloadingResources = ExternalResourcesManager.getResourcesForDownload(Utils.getCurrentRegion(), tbName);
            // With nothing to fetch it returns at once, so no failure broadcast and no unlock
            // broadcast are sent, even for news.
            if (downloadingResources.size() == 0)
                return;
            // Being offline is reported as a load failure before any task is queued.
            if (InternetUtils.isDisconnected(App.Companion.getContext())) {
                failLoadDataBroadcast();
                return;
            }
            // ThreadPoolExecutor only adds threads beyond its core size when its queue refuses a
            // task. A LinkedBlockingQueue without a capacity never refuses, so the single core
            // thread runs the downloads one after another.
            ThreadPoolExecutor threadPoolExecutor = DownloadService.getThreadPoolExecutor();
        for (ExternalResourcesItem item : downloadingResources) {
                // A failure while resolving the destination file or submitting one item is logged,
                // and the loop goes on with the next item, so one bad resource does not stop the
                // rest.
                try{
                    threadPoolExecutor.execute(new DownloadResourceTask(
                        item.getId(), FileUtils.getDestinationResourcesFile(item), item.getSourceUrl()));
                }catch (Exception exception){
                    Utils.DBG("IOException = " + exception.toString());
                        Log.e(TAG, "", exception);
                }
            }
            // The unlock broadcast follows the queuing of the news downloads, not their
            // completion; other tables send none.
            if (TextUtils.equals(tbName.getName(), "tbl_news"))
                unlockMainActivity();
    }

    /**
     * Starts the service once per job, each intent with a single extra. The service handles
     * intents in order and each one only posts a LOAD message, so this order decides the order in
     * which requests are issued. The data size comes first, then products, dealers, plants,
     * categories and link tables, news, and finally substances. The product–plant, product–pest
     * and clean-data jobs are not started here.
     */
    public static void startLoadData(Context context) {
        loadWithAction(context, IntentUtils.SERVICE_ACTION_DATA_SIZE);
        loadWithAction(context, IntentUtils.SERVICE_ACTION_LOAD_PRODUCT_STYLE);
        loadWithAction(context, IntentUtils.SERVICE_ACTION_LOAD_PRODUCT_LIST);
        loadWithAction(context, IntentUtils.SERVICE_ACTION_LOAD_DEALER_LIST);
        loadWithAction(context, IntentUtils.SERVICE_ACTION_LOAD_PLANT_STYLE);
        loadWithAction(context, IntentUtils.SERVICE_ACTION_LOAD_PLANT_LIST);
        loadWithAction(context, IntentUtils.SERVICE_ACTION_LOAD_CATEGORY);
        loadWithAction(context, IntentUtils.SERVICE_ACTION_LOAD_PRODUCTS_CATEGORIES);
        loadWithAction(context, IntentUtils.SERVICE_ACTION_LOAD_PESTS);
        loadWithAction(context, IntentUtils.SERVICE_ACTION_LOAD_PRODUCT_PLANTS_PESTS);
        loadWithAction(context, IntentUtils.SERVICE_ACTION_LOAD_NEWS_STYLE);
        loadWithAction(context, IntentUtils.SERVICE_ACTION_LOAD_NEWS_LIST);
        loadWithAction(context, IntentUtils.SERVICE_ACTION_LOAD_SUBSTANCES);
        loadWithAction(context, IntentUtils.SERVICE_ACTION_LOAD_PRODUCTS_SUBSTANCES);
    }

    /**
     * Bundle key for the main payload: a string array for most messages, a single string for the
     * data-size result.
     */
    private static final String HM_QUERY_PARAMETERS_0 = "HM_QUERY_PARAMETERS_0";
    /**
     * Dispatcher for all load steps. Built with the no-argument Handler constructor, it binds to
     * the Looper of the thread that first initializes this class. Every LOAD and LOADED step runs
     * on that thread, including JSON parsing and database writes. Network listeners re-enter the
     * flow only by posting messages here.
     */
    public static Handler workHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.d("loading", "workHandler");
            switch (msg.what) {
                // Parameter 0 is the style type. The URL also gets the region and the last style
                // version known for that type.
                case HM_STYLES_LOAD:
                    loadStylesEntityList("http://catalog.api.example/api/v1/style?region=%s&type=%s&version=%s",
                            msg.getData().getStringArray(HM_QUERY_PARAMETERS_0)[0],
                            HM_STYLES_LOADED);
                    break;
                // Style replies go through the unpaged parser; the empty table name is never read
                // there.
                case HM_STYLES_LOADED:
                    processLoadedEntity(msg.getData().getStringArray(HM_QUERY_PARAMETERS_0),
                            StylesManager.class.getSimpleName(),
                            "", true);
                    break;
                // Parameter 0 is the page offset, and the boolean marks a follow-up page.
                case HM_NEWS_LOAD:
                    loadEntityList("http://catalog.api.example/api/v1/news?region=%s&limit=%s&offset=%s&fromdate=%s",
                            msg.getData().getStringArray(HM_QUERY_PARAMETERS_0)[0],
                            DatabaseManager.Table.TBL_NEWS.getName(),
                            HM_NEWS_LOADED, HM_ALL_NEWS_LOADED,
                            msg.getData().getBoolean(HM_QUERY_PARAMETERS_1));
                    break;
                // The array is {offset, server time, JSON}. After a short page this posts
                // HM_ALL_NEWS_LOADED and broadcasts that the news list is loaded; otherwise it
                // posts HM_NEWS_LOAD for the next page.
                case HM_NEWS_LOADED:
                    processLoadedEntity(msg.getData().getStringArray(HM_QUERY_PARAMETERS_0),
                            NewsManager.class.getSimpleName(),
                            DatabaseManager.Table.TBL_NEWS.getName(), HM_NEWS_LOAD, HM_ALL_NEWS_LOADED,
                            IntentUtils.ACTION_NEWS_LIST_LOADED, true);
                    break;
                // Unpaged tables pass the LOADED code twice, so an empty server reply also arrives
                // as CATEGORIES_LOADED, carrying the one-element array {""}. processLoadedEntity
                // skips arrays shorter than two, so nothing is written.
                case HM_CATEGORIES_LOAD:
                    loadEntityList("http://catalog.api.example/api/v1/category?region=%s&fromdate=%s",
                            DatabaseManager.Table.TBL_CATEGORIES.getName(),
                            HM_CATEGORIES_LOADED, HM_CATEGORIES_LOADED);
                    break;
                case HM_PRODUCT_CATEGORIES_LOAD:
                    loadEntityList("http://catalog.api.example/api/v1/prodtocat?region=%s&fromdate=%s",
                            DatabaseManager.Table.TBL_PRODS_CATEGORIES.getName(),
                            HM_PRODUCT_CATEGORIES_LOADED, HM_PRODUCT_CATEGORIES_LOADED);
                    break;
                case HM_CATEGORIES_LOADED:
                    processLoadedEntity(msg.getData().getStringArray(HM_QUERY_PARAMETERS_0),
                            CategoriesManager.class.getSimpleName(),
                            DatabaseManager.Table.TBL_CATEGORIES.getName(), true);
                    break;
                case HM_PRODUCT_CATEGORIES_LOADED:
                    processLoadedEntity(msg.getData().getStringArray(HM_QUERY_PARAMETERS_0),
                            ProductsCategoriesManager.class.getSimpleName(),
                            DatabaseManager.Table.TBL_PRODS_CATEGORIES.getName(), true);
                    break;
                case HM_PRODUCTS_LOAD:
                    loadEntityList("http://catalog.api.example/api/v1/product?region=%s&limit=%s&offset=%s&fromdate=%s",
                            msg.getData().getStringArray(HM_QUERY_PARAMETERS_0)[0],
                            DatabaseManager.Table.TBL_PRODUCTS.getName(),
                            HM_PRODUCTS_LOADED, HM_ALL_PRODUCTS_LOADED,
                            msg.getData().getBoolean(HM_QUERY_PARAMETERS_1));
                    break;
                case HM_PRODUCTS_LOADED:
                    processLoadedEntity(msg.getData().getStringArray(HM_QUERY_PARAMETERS_0),
                            ProductsManager.class.getSimpleName(),
                            DatabaseManager.Table.TBL_PRODUCTS.getName(), HM_PRODUCTS_LOAD, HM_ALL_PRODUCTS_LOADED,
                            IntentUtils.ACTION_PRODUCT_LIST_LOADED, true);
                    break;
                case HM_PLANTS_LOAD:
                    loadEntityList("http://catalog.api.example/api/v1/plant?region=%s&limit=%s&offset=%s&fromdate=%s",
                            msg.getData().getStringArray(HM_QUERY_PARAMETERS_0)[0],
                            DatabaseManager.Table.TBL_PLANTS.getName(),
                            HM_PLANTS_LOADED, HM_ALL_PLANTS_LOADED,
                            msg.getData().getBoolean(HM_QUERY_PARAMETERS_1));
                    break;
                case HM_PLANTS_LOADED:
                    processLoadedEntity(msg.getData().getStringArray(HM_QUERY_PARAMETERS_0),
                            PlantsManager.class.getSimpleName(),
                            DatabaseManager.Table.TBL_PLANTS.getName(), HM_PLANTS_LOAD, HM_ALL_PLANTS_LOADED,
                            IntentUtils.ACTION_PLANT_LIST_LOADED, true);
                    break;
                // Reached once the last page of plants, news or products has been stored; only
                // these three tables queue resource downloads.
                case HM_ALL_PLANTS_LOADED:
                    downloadResources(DatabaseManager.Table.TBL_PLANTS);
                    break;
                case HM_ALL_NEWS_LOADED:
                    downloadResources(DatabaseManager.Table.TBL_NEWS);
                    break;
                case HM_ALL_PRODUCTS_LOADED:
                    downloadResources(DatabaseManager.Table.TBL_PRODUCTS);
                    break;
                case HM_DEALERS_LOAD:
                    loadEntityList("http://catalog.api.example/api/v1/distributor?region=%s&limit=%s&offset=%s&fromdate=%s",
                            msg.getData().getStringArray(HM_QUERY_PARAMETERS_0)[0],
                            DatabaseManager.Table.TBL_DEALERS.getName(),
                            HM_DEALERS_LOADED, HM_ALL_DEALERS_LOADED,
                            msg.getData().getBoolean(HM_QUERY_PARAMETERS_1));
                    break;
                // Dealers use the paged parser too, which saves them through DealersManager and
                // returns the count that drives paging.
                case HM_DEALERS_LOADED:
                    processLoadedEntity(msg.getData().getStringArray(HM_QUERY_PARAMETERS_0),
                            DealersManager.class.getSimpleName(),
                            DatabaseManager.Table.TBL_DEALERS.getName(),
                            HM_DEALERS_LOAD, HM_ALL_DEALERS_LOADED, IntentUtils.ACTION_DEALER_LIST_LOADED, true);
                    break;
                case HM_PESTS_LOAD:
                    loadEntityList("http://catalog.api.example/api/v1/pest?region=%s&fromdate=%s",
                            DatabaseManager.Table.TBL_PESTS.getName(),
                            HM_PESTS_LOADED, HM_PESTS_LOADED);
                    break;
                case HM_PESTS_LOADED:
                    processLoadedEntity(msg.getData().getStringArray(HM_QUERY_PARAMETERS_0),
                            PestsManager.class.getSimpleName(),
                            DatabaseManager.Table.TBL_PESTS.getName(), true);
                    break;
                case HM_PRODUCT_PLANTS_PESTS_LOAD:
                    loadEntityList("http://catalog.api.example/api/v1/prodtoplanttopest?region=%s&fromdate=%s",
                            DatabaseManager.Table.TBL_PRODS_PLANTS_PESTS.getName(),
                            HM_PRODUCT_PLANTS_PESTS_LOADED, HM_PRODUCT_PLANTS_PESTS_LOADED);
                    break;
                case HM_PRODUCT_PLANTS_PESTS_LOADED:
                    processLoadedEntity(msg.getData().getStringArray(HM_QUERY_PARAMETERS_0),
                            ProductsPlantsPestsManager.class.getSimpleName(),
                            DatabaseManager.Table.TBL_PRODS_PLANTS_PESTS.getName(), true);
                    break;
                // The data-size job has its own request and result format: its result is one
                // string, not an array.
                case HM_DATASIZE_LOAD:
                    loadDataSizeInfo();
                    break;
                case HM_DATASIZE_LOADED:
                    processDataSizeInfo(msg.getData().getString(HM_QUERY_PARAMETERS_0));
                    break;
                // The substances URL has a single placeholder, so String.format fills only the
                // region and ignores the last-update date passed by loadEntityList. The whole
                // table is requested each time.
                case HM_SUBSTANCE_LOAD:
                    loadEntityList("http://catalog.api.example/api/v1/substance?region=%s",
                            DatabaseManager.Table.TBL_SUBSTANCES.getName(),
                            HM_SUBSTANCE_LOADED, HM_SUBSTANCE_LOADED);
                    break;
                case HM_SUBSTANCE_LOADED:
                    processLoadedEntity(msg.getData().getStringArray(HM_QUERY_PARAMETERS_0),
                            SubstanceManager.class.getSimpleName(),
                            DatabaseManager.Table.TBL_SUBSTANCES.getName(), true);
                    break;
                case HM_PRODUCT_SUBSTANCE_LOAD:
                    loadEntityList("http://catalog.api.example/api/v1/prodtosubstance?region=%s",
                            DatabaseManager.Table.TBL_PRODS_SUBSTANCES.getName(),
                            HM_PRODUCT_SUBSTANCE_LOADED, HM_PRODUCT_SUBSTANCE_LOADED);
                    break;
                case HM_PRODUCT_SUBSTANCE_LOADED:
                    processLoadedEntity(msg.getData().getStringArray(HM_QUERY_PARAMETERS_0),
                            ProductSubstanceManager.class.getSimpleName(),
                            DatabaseManager.Table.TBL_PRODS_SUBSTANCES.getName(), true);
                    break;
            }
        }
    };

    /**
     * Wraps one string under HM_QUERY_PARAMETERS_0. Readers must use getString, as the
     * HM_DATASIZE_LOADED case does, because Bundle.getStringArray on this key returns null.
     */
    public static Message getHandlerMessageMultiParam(int what, String firstParam) {
        Bundle objBundle = new Bundle();
        objBundle.putString(HM_QUERY_PARAMETERS_0, firstParam);

        Message msg = new Message();
        msg.what = what;
        msg.setData(objBundle);
        return msg;
    }

    /**
     * Array form used for every other message; the receiving case decides what each position
     * means.
     */
    public static Message getHandlerMessageMultiParam(int what, String[] params) {
        Bundle objBundle = new Bundle();
        objBundle.putStringArray(HM_QUERY_PARAMETERS_0, params);

        Message msg = new Message();
        msg.what = what;
        msg.setData(objBundle);
        return msg;
    }

    /**
     * Adds the follow-up flag read by the paged LOAD cases; processLoadedEntity sets it to true
     * when requesting the next page.
     */
    public static Message getHandlerMessageMultiParam(int what, String[] params, boolean boolParam) {
        Bundle objBundle = new Bundle();
        objBundle.putStringArray(HM_QUERY_PARAMETERS_0, params);
        objBundle.putBoolean(HM_QUERY_PARAMETERS_1, boolParam);

        Message msg = new Message();
        msg.what = what;
        msg.setData(objBundle);
        return msg;
    }

    /**
     * Creates the pool on the first call; later calls return the same instance.
     */
    private static ThreadPoolExecutor getThreadPoolExecutor() {
        if (threadPoolExecutor == null) {
            LinkedBlockingQueue<Runnable> workingQueue = new LinkedBlockingQueue<>();
            threadPoolExecutor = new ThreadPoolExecutor(1, 2500, 60 * 1000, TimeUnit.MILLISECONDS, workingQueue);
        }
        return threadPoolExecutor;
    }

    /**
     * Sends an implicit broadcast carrying only an action. It goes through the application
     * context, so static code can report status without a service instance.
     */
    private static void broadcastUpdate(String updateAction) {
        Intent resultIntent = new Intent(updateAction);
        App.Companion.getContext().sendBroadcast(resultIntent);
    }

    /**
     * Requests a whole unpaged table changed since the table's stored last-update date for the
     * current region. A start broadcast is sent before the request, and every listener outcome
     * ends with an end or a fail broadcast. Only an array reply or an empty reply posts a message
     * back to workHandler.
     */
    private static void loadEntityList(String url, String tableName, int handlerMessageEntityLoaded, int handlerMessageAllEntityLoaded) {
        Timber.e("%s || %s || %s", url, tableName, handlerMessageEntityLoaded);
        startLoadDataBroadcast();
        String region = Utils.getCurrentRegion();
        String tableLastUpdateDate = Utils.getTableLastUpdateDate(tableName);
        // The URL may have at most two placeholders, region then date; String.format ignores extra
        // arguments.
        url = String.format(url, region, tableLastUpdateDate);
        Communication.getInstance().sendGetOutData(Communication.HTTP_CMD.GET, url,
                Communication.getInstance().getDefaultHeadersParam(), null, null, new Communication.IResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // A single-string reply carries no table data here, so the step just ends.
                        endLoadDataBroadcast();
                    }

                    @Override
                    public void onResponse(String[] response) {
                        // The whole reply array is forwarded; the unpaged processLoadedEntity
                        // reads its second element as JSON.
                        workHandler.sendMessage(DownloadService.getHandlerMessageMultiParam(handlerMessageEntityLoaded,
                                response));
                        endLoadDataBroadcast();
                    }

                    @Override
                    public void onEmptyResponse(String response) {
                        // Sends a one-element array so the LOADED case receives a non-null array;
                        // its length of one makes processLoadedEntity skip it.
                        String[] responseParams = {""};
                        workHandler.sendMessage(getHandlerMessageMultiParam(handlerMessageAllEntityLoaded, responseParams));
                        endLoadDataBroadcast();
                    }

                    // Connection and server errors both raise the failure flag and send the fail
                    // broadcast. No end broadcast follows, and the chain for this table stops.
                    @Override
                    public void onHTTPConnectionError(String response) {
                        failLoadDataBroadcast();
                    }

                    @Override
                    public void onError(String response) {
                        failLoadDataBroadcast();
                    }
                });
    }

    /**
     * Requests one page of a paged table. Region, page size, offset and last-update date fill the
     * four placeholders in that order.
     */
    private static void loadEntityList(String url, String offset, String tableName, int handlerMessageEntityLoaded, int handlerMessageAllEntityLoaded, boolean isAllEntities) {
        Timber.e("%s || %s || %s", url, offset, tableName);
        startLoadDataBroadcast();
        String region = Utils.getCurrentRegion();
        String tableLastUpdateDate = Utils.getTableLastUpdateDate(tableName);
        // An empty or null offset falls back to 0; for example, offset "1000" gives
        // limit=500&offset=1000.
        url = String.format(url, region, QUERY_LIMIT_DEFAULT,
                TextUtils.isEmpty(offset) ? OFFSET_DEFAULT : offset, tableLastUpdateDate);
        Communication.getInstance().sendGetOutData(Communication.HTTP_CMD.GET, url,
                Communication.getInstance().getDefaultHeadersParam(), null, null, new Communication.IResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        endLoadDataBroadcast();
                    }

                    @Override
                    public void onResponse(String[] response) {
                        // Repacks the reply as {offset, response[0], response[1]}, so the reply
                        // must have at least two elements. The paged processLoadedEntity needs
                        // exactly three and uses the offset to compute the next page.
                        workHandler.sendMessage(getHandlerMessageMultiParam(handlerMessageEntityLoaded,
                                new String[]{offset, response[0], response[1]}));
                        endLoadDataBroadcast();
                    }

                    @Override
                    public void onEmptyResponse(String response) {
                        // An empty page means there are no more rows, so the ALL code is posted
                        // directly, without the timestamp update done after a short page.
                        workHandler.sendEmptyMessage(handlerMessageAllEntityLoaded);
                        endLoadDataBroadcast();
                    }

                    @Override
                    public void onHTTPConnectionError(String response) {
                        failLoadDataBroadcast();
                    }

                    @Override
                    public void onError(String response) {
                        failLoadDataBroadcast();
                    }
                });
    }

    /**
     * Requests styles of one type, passing the latest style version held for the region and type.
     * An empty reply ends the step without posting any message.
     */
    private static void loadStylesEntityList(String url, String type, int handlerMessageEntityLoaded) {
        startLoadDataBroadcast();
        String region = Utils.getCurrentRegion();
        int styleVersion = StylesManager.getLastStyleVersionByAPI(Utils.getCurrentRegion(), type);
        url = String.format(url, region, type, styleVersion);
        Communication.getInstance().sendGetOutData(Communication.HTTP_CMD.GET, url,
                Communication.getInstance().getDefaultHeadersParam(), null, null, new Communication.IResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        endLoadDataBroadcast();
                    }

                    @Override
                    public void onResponse(String[] response) {
                        workHandler.sendMessage(DownloadService.getHandlerMessageMultiParam(handlerMessageEntityLoaded,
                                response));
                        endLoadDataBroadcast();
                    }

                    @Override
                    public void onEmptyResponse(String response) {
                        endLoadDataBroadcast();
                    }

                    @Override
                    public void onHTTPConnectionError(String response) {
                        failLoadDataBroadcast();
                    }

                    @Override
                    public void onError(String response) {
                        failLoadDataBroadcast();
                    }
                });
    }

    /**
     * Stores one page and decides whether to fetch another. responseParams must be {offset, server
     * time, JSON}; any other length ends the step without saving. Only plants, dealers, news and
     * products return a saved count; any other class name leaves it at 0, which is treated as a
     * final page.
     */
    private static void processLoadedEntity(String[] responseParams, String className, String tableName,
                                            int handlerMessageEntityLoaded,
                                            int handlerMessageAllEntityLoaded,
                                            String actionLoadBroadcastName,
                                            boolean insertOrReplace) {
        if (responseParams.length != 3) {
            endLoadDataBroadcast();
            return;
        }

        try {
            int savedCount = 0;
            if (className.equals(PlantsManager.class.getSimpleName())) {
                savedCount = PlantsManager.parseJsonAndSaveToDB(responseParams[2]);
            } else if (className.equals(DealersManager.class.getSimpleName())) {
                savedCount = DealersManager.parseJsonAndSaveToDB(responseParams[2]);
            } else if (className.equals(NewsManager.class.getSimpleName())) {
                savedCount = NewsManager.parseJsonAndSaveToDB(responseParams[2]);
            } else if (className.equals(ProductsManager.class.getSimpleName())) {
                savedCount = ProductsManager.parseJsonAndSaveToDB(responseParams[2]);
            }

            // Fewer rows than the page size means the last page. The server time is stored as this
            // table's last-update timestamp, multiplied by 1000 (1234 becomes 1234000), with
            // unparsable text stored as 0. The ALL code is then posted and the list-loaded
            // broadcast is sent.
            if (savedCount < QUERY_LIMIT_DEFAULT) {
                Long time = Utils.safeParseLong(responseParams[1], 0L);
                Utils.setTableLastUpdateTimestamp(tableName, time*1000);
                workHandler.sendEmptyMessage(handlerMessageAllEntityLoaded);
                broadcastUpdate(actionLoadBroadcastName);
            } else {
                // a full page came back, request the next one
                int offset = Utils.safeParseInt(responseParams[0], 0);
                // Example: a full page at offset "500" posts offset "1000" with the follow-up flag
                // set; a missing or unparsable offset counts as 0 and gives "500".
                workHandler.sendMessage(getHandlerMessageMultiParam(handlerMessageEntityLoaded,
                        new String[]{String.valueOf(offset + QUERY_LIMIT_DEFAULT)}, true));
            }
        } catch (Exception ex) {
            // A parse or database exception raises the failure flag and stops paging for this
            // table.
            failLoadDataBroadcast();
        }
    }

    /**
     * Stores an unpaged reply, reading the JSON from the second element. Null or shorter arrays,
     * such as the {""} sent on an empty reply, are ignored without any broadcast, and an unknown
     * class name saves nothing. No last-update timestamp is recorded on this path.
     */
    private static void processLoadedEntity(String[] responseParams, String className, String tableName,
                                            boolean insertOrReplace) {
        try {
            if (responseParams != null && responseParams.length >= 2) {
                if (className.equals(CategoriesManager.class.getSimpleName())) {
                    CategoriesManager.parseJsonAndSaveToDB(responseParams[1]);
                } else if (className.equals(ProductsCategoriesManager.class.getSimpleName())) {
                    ProductsCategoriesManager.parseJsonAndSaveToDB(responseParams[1]);
                } else if (className.equals(PestsManager.class.getSimpleName())) {
                    PestsManager.parseJsonAndSaveToDB(responseParams[1]);
                } else if (className.equals(ProductsPlantsPestsManager.class.getSimpleName())) {
                    ProductsPlantsPestsManager.parseJsonAndSaveToDB(responseParams[1]);
                } else if (className.equals(StylesManager.class.getSimpleName())) {
                    StylesManager.parseJsonAndSaveToDB(responseParams[1]);
                } else if (className.equals(DealersManager.class.getSimpleName())) {
                    DealersManager.parseJsonAndSaveToDB(responseParams[1]);
                } else if (className.equals(SubstanceManager.class.getSimpleName())) {
                    SubstanceManager.parseJsonAndSaveToDB(responseParams[1]);
                } else if (className.equals(ProductSubstanceManager.class.getSimpleName())) {
                    ProductSubstanceManager.parseJsonAndSaveToDB(responseParams[1]);
                }
            }
        } catch (Exception ex) {
            // Any exception from parsing or saving is reported as a load failure.
            failLoadDataBroadcast();
        }
    }

    private static void processLoadedDeletedObjects(String deletedObjectsJson) {

    }

    /**
     * Asks the server for the total data size of the region. Only a single-string reply is used,
     * posted as HM_DATASIZE_LOADED; array and empty replies just end the step.
     */
    private static void loadDataSizeInfo() {
        startLoadDataBroadcast();
        String url = "http://catalog.api.example/api/v1/datasize?region=%s";
        String region = Utils.getCurrentRegion();
        url = String.format(url, region);
        Communication.getInstance().sendGetOutData(Communication.HTTP_CMD.GET, url,
                Communication.getInstance().getDefaultHeadersParam(), null, null, new Communication.IResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        workHandler.sendMessage(getHandlerMessageMultiParam(HM_DATASIZE_LOADED,
                                response));
                        endLoadDataBroadcast();
                    }

                    @Override
                    public void onResponse(String[] response) {
                        endLoadDataBroadcast();
                    }

                    @Override
                    public void onEmptyResponse(String response) {
                        endLoadDataBroadcast();
                    }

                    @Override
                    public void onHTTPConnectionError(String response) {
                        failLoadDataBroadcast();
                    }

                    @Override
                    public void onError(String response) {
                        failLoadDataBroadcast();
                    }
                });
    }

    /**
     * Stores the reported size as the total file size of the shared Download instance. An empty or
     * null reply is ignored. Text that is not a whole number makes Integer.parseInt throw, and
     * nothing here catches it.
     */
    private static void processDataSizeInfo(String response) {
        if (TextUtils.isEmpty(response)) return;

        int dataSize = Integer.parseInt(response);
        Download.getInstance().setTotalFileSize(Utils.safeParseInt(dataSize, 0));
    }

    /**
     * Sent by every request method before contacting the server.
     */
    private static void startLoadDataBroadcast() {
        broadcastUpdate(IntentUtils.ACTION_START_LOAD_DATA);
    }

    /**
     * Sent by listeners when a request step finishes without error, whether or not data came back.
     */
    private static void endLoadDataBroadcast() {
        broadcastUpdate(IntentUtils.ACTION_END_LOAD_DATA);
    }

    /**
     * The flag on BaseManager is set before the broadcast, so receivers that read it on the
     * broadcast see true. This class only ever sets it, never resets it.
     */
    private static void failLoadDataBroadcast() {
        BaseManager.isFailLoad = true;
        broadcastUpdate(IntentUtils.ACTION_FAIL_LOAD_DATA);
    }

    /**
     * The action string doubles as the boolean extra key that onHandleIntent checks, so each
     * intent selects exactly one job.
     */
    private static void loadWithAction(Context context, String action) {
        final Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(action, true);
        context.startService(intent);
    }

    /**
     * Broadcasts the unlock action; its only caller is downloadResources, after news resources are
     * queued.
     */
    private static void unlockMainActivity(){
        broadcastUpdate(IntentUtils.SERVICE_ACTION_UNLOCK_MAIN_ACTIVITY);
    }

}
