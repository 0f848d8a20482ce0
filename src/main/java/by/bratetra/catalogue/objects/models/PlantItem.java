/*
 * Plant row model: makeInstance copies ids, parent id, group flag, region, name, description,
 * image URLs, style version and sync date from a ContentValues. The getters expose the name, the
 * description and the two stored image URLs.
 */
package by.bratetra.catalogue.objects.models;

import android.content.ContentValues;

import by.bratetra.catalogue.objects.managers.PlantsManager;

public class PlantItem extends BaseDbItem {
    /**
     * Kept as Integer, so a missing parent column stays null.
     */
    private Integer parentId;
    /**
     * Set from the is-group column, and true only when that value equals 1; 0 or 2 give false.
     */
    private boolean isGroup;
    private String name;
    private String description;
    private String imageHeaderUrl, imageThumbnailUrl;
    private Long lastSyncDate;
    private Integer styleVersion;

    public PlantItem() {
        super();
    }

    public PlantItem(Integer extID, String title) {
        super();
        this.extId = extID;
        this.name = title;
    }


    /**
     * Returns null for null input. The is-group column must be present and non-null, because its
     * Integer is unboxed for the == 1 test and a null throws NullPointerException. Other absent
     * keys just leave their fields null.
     */
    public static PlantItem makeInstance(ContentValues cv) {
        if (cv != null) {
            PlantItem pi = new PlantItem();
            pi.id = cv.getAsInteger(PlantsManager.Column._ID.getName());
            pi.extId = cv.getAsInteger(PlantsManager.Column.TPLNT_EXT_ID.getName());
            pi.parentId = cv.getAsInteger(PlantsManager.Column.TPLNT_PARENT_ID.getName());
            pi.isGroup = cv.getAsInteger(PlantsManager.Column.TPLNT_IS_GROUP.getName()) == 1;
            pi.region = cv.getAsString(PlantsManager.Column.TPLNT_REGION.getName());
            pi.name = cv.getAsString(PlantsManager.Column.TPLNT_NAME.getName());
            pi.imageHeaderUrl = cv.getAsString(PlantsManager.Column.TPLNT_IMAGE_HEADER_URL.getName());
            pi.imageThumbnailUrl = cv.getAsString(PlantsManager.Column.TPLNT_IMAGE_THUMBNAIL_URL.getName());
            pi.description = cv.getAsString(PlantsManager.Column.TPLNT_DESCRIPTION.getName());
            pi.styleVersion = cv.getAsInteger(PlantsManager.Column.TPLNT_STYLE_VERSION.getName());
            pi.lastSyncDate = cv.getAsLong(PlantsManager.Column.TPLNT_LAST_SYNC_DATE.getName());
            return pi;
        }
        return null;

    }


    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the stored header URL as is; passing it to getImagePath gives the local copy when
     * one exists.
     */
    public String getImageHeaderPath() {
        return imageHeaderUrl;
    }

    public String getThumbnailPath() {
        return imageThumbnailUrl;
    }


}
