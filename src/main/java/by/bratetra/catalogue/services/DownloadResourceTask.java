/*
 * Downloads one external resource from a URL into a file and reports its progress as global
 * broadcasts. run() returns at once while the shared BaseManager.isFailLoad flag is set. Otherwise
 * it broadcasts a start action and issues a GET through Communication that streams the body into
 * the destination file. The listener then either marks the resource downloaded and broadcasts an
 * end action, or broadcasts a failure. A failure sets isFailLoad, so every task run after it
 * returns early until something clears the flag.
 */
package by.bratetra.catalogue.services;

import android.content.Intent;

import by.bratetra.catalogue.App;
import by.bratetra.catalogue.communication.Communication;
import by.bratetra.catalogue.objects.managers.BaseManager;
import by.bratetra.catalogue.objects.managers.ExternalResourcesManager;
import by.bratetra.catalogue.utils.FileUtils;
import by.bratetra.catalogue.utils.IntentUtils;
import by.bratetra.catalogue.utils.Utils;

import java.io.File;

public class DownloadResourceTask implements Runnable {

    private final static String TAG = "by.bratetra.catalogue.services.DownloadResourceTask";

    private int resourceId;
    private File destinationFile;
    private String sourceURL;

    public DownloadResourceTask(int id, File file, String url) {
        resourceId = id;
        destinationFile = file;
        sourceURL = url;
    }

    @Override
    public void run() {
        try {
            // The flag is static and shared, so one failed download stops every later task from
            // starting.
            if (BaseManager.isFailLoad) {
                return;
            }
            startLoadDataBroadcast();
            Utils.DBG("run() " + sourceURL);
            // The response body goes straight to the destination file's output stream instead of
            // coming back as a string.
            Communication.getInstance().sendGetOutData(Communication.HTTP_CMD.GET, sourceURL, Communication.getInstance().getDefaultHeadersParam(),
                    null,
                    FileUtils.getFileOutputStream(destinationFile),
                    new Communication.IResponseListener() {
                        @Override
                        public void onResponse(String response) {
                        }

                        @Override
                        public void onResponse(String[] responseParams) {
                            // responseParams[0] is parsed as a long, falling back to 0 if
                            // unparsable, then multiplied by 1000, so "1500" is stored as 1500000.
                            ExternalResourcesManager.setResourceDownloaded(
                                    resourceId,
                                    true,
                                    Utils.safeParseLong(responseParams[0], 0L)*1000);
                            endLoadDataBroadcast();
                        }

                        // An empty response ends the load without a failure, but the resource is
                        // not marked downloaded.
                        @Override
                        public void onEmptyResponse(final String str) {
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
                    },
                    true);
        } catch (Exception e) {
            failLoadDataBroadcast();
        }
    }

    private static void startLoadDataBroadcast() {
        broadcastUpdate(IntentUtils.ACTION_START_LOAD_DATA);
    }

    private static void endLoadDataBroadcast() {
        broadcastUpdate(IntentUtils.ACTION_END_LOAD_DATA);
    }

    private static void failLoadDataBroadcast() {
        // The flag is set before broadcasting, so receivers already see it set when the failure
        // action arrives.
        BaseManager.isFailLoad = true;
        broadcastUpdate(IntentUtils.ACTION_FAIL_LOAD_DATA);
    }

    private static void broadcastUpdate(final String action) {
        // The intent is sent as a global broadcast through the application context, not through
        // LocalBroadcastManager.
        App.Companion.getContext().sendBroadcast(new Intent(action));
    }
}
