/*
 * Abstract base for rows read from the local database. It holds the local row id, the external id
 * and a region string, which subclass factories fill from ContentValues, and it can swap an image
 * URL for a downloaded local copy.
 */
package by.bratetra.catalogue.objects.models;

import android.content.ContentResolver;
import android.content.ContentValues;

import by.bratetra.catalogue.database.DatabaseManager;
import by.bratetra.catalogue.utils.FileUtils;

import java.io.File;
import java.io.IOException;

public abstract class BaseDbItem {
    public static final long DEFAULT_DOWNLOAD_ID = -1;
    protected Integer id, extId;
    protected String region;


    public BaseDbItem() {

    }

    public BaseDbItem(ContentValues cv) {

    }

    public Integer getId() {
        return id;
    }

    public void setID(Integer id) {
        this.id = id;
    }

    public Integer getExtId() {
        return extId;
    }

    public void setExtId(Integer extId) {
        this.extId = extId;
    }

    /**
     * True only for a non-null value of zero or more, so null or any negative value, such as -1,
     * counts as absent.
     */
    public boolean hasExtID() {
        return extId != null && extId >= 0;
    }
    public String getRegion() { return region; }

    /**
     * Looks for a file under folder, the table name and extId, named by the short file name taken
     * from thumbUrl. If that file exists it returns a file-scheme URI built from its absolute
     * path; otherwise, or on IOException, it returns thumbUrl unchanged.
     */
    public String getImagePath(String folder, DatabaseManager.Table table, String thumbUrl) {
        try {
            File file = FileUtils.getExternalResourceFile(folder,
                    table.getName(), String.valueOf(extId),
                    FileUtils.getShortFileNameFromPath(thumbUrl));
            if (file != null && file.exists())
                return ContentResolver.SCHEME_FILE + "://" + "/" + file.getAbsolutePath();
        } catch (IOException ignored) {
        }
        return thumbUrl;
    }
}
