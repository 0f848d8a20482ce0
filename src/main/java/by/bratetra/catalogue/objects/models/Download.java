/*
 * Process-wide download progress counter. updateDownloadCounter adds bytes, and each time the
 * bytes counted since the last step reach a hundredth of the total file size, progress rises by
 * one and a progress broadcast is sent.
 */
package by.bratetra.catalogue.objects.models;

import android.content.Intent;

import by.bratetra.catalogue.App;
import by.bratetra.catalogue.utils.IntentUtils;

public class Download {
    private static volatile Download INSTANCE;
    private volatile int currentFileSize;
    private volatile int progress;
    private volatile int totalFileSize;
    private volatile int totalDownloadSize;

    private Download() {
    }


    /**
     * Double-checked locking; INSTANCE is volatile so other threads see a fully built object.
     */
    public static Download getInstance() {
        if (INSTANCE == null) {
            synchronized (Download.class) {
                if (INSTANCE == null)
                    INSTANCE = new Download();
            }
        }
        return INSTANCE;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        this.progress = progress;
    }

    public synchronized int getCurrentFileSize() {
        return currentFileSize;
    }

    public synchronized void updateDownloadCounter(int bytes) {
        currentFileSize += bytes;
        totalDownloadSize += bytes;
        sendIntent();
    }

    public synchronized int getTotalFileSize() {
        return totalFileSize;
    }

    public synchronized void setTotalFileSize(int totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    /**
     * The next getInstance call builds a new object with all counters at zero.
     */
    public static void removeInstance(){
        INSTANCE = null;
    }


    /**
     * Example: a totalFileSize of 5000 gives a step of 50 bytes. After updates of 30 and 30,
     * currentFileSize is 60, so progress rises by one and the count resets to 0, dropping the
     * extra 10. A total of zero never steps.
     */
    private synchronized void sendIntent() {
        if (totalFileSize / 100 > currentFileSize || totalFileSize == 0) return;
        progress++;
        currentFileSize = 0;
        Intent i = new Intent(IntentUtils.SERVICE_ACTION_UPDATE_PROGRESS);
        App.Companion.getContext().sendBroadcast(i);
    }
}
