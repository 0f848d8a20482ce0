/*
 * News row model: makeInstance copies title, date, description, header and thumbnail image URLs,
 * style version and sync date from a ContentValues, and the getters return them as stored.
 */
package by.bratetra.catalogue.objects.models;

import android.content.ContentValues;

import by.bratetra.catalogue.objects.managers.NewsManager;

public class NewsItem extends BaseDbItem {

	private Long date;
	private Integer styleVersion;

	private Long lastSyncDate;
	private String imageThumbnail, description, title, imageHeader;

	/**
	 * Returns null for null input; absent keys leave their fields null, including the boxed date.
	 */
	public static NewsItem makeInstance(ContentValues cv) {
		if (cv != null) {
			NewsItem ni = new NewsItem();
			ni.id = cv.getAsInteger(NewsManager.Column._ID.getName());
			ni.extId = cv.getAsInteger(NewsManager.Column.TNEWS_EXT_ID.getName());
			ni.region = cv.getAsString(NewsManager.Column.TNEWS_REGION.getName());
			ni.title = cv.getAsString(NewsManager.Column.TNEWS_TITLE.getName());
			ni.date = cv.getAsLong(NewsManager.Column.TNEWS_DATE.getName());
			ni.imageThumbnail = cv.getAsString(NewsManager.Column.TNEWS_IMAGE_THUMBNAIL.getName());
			ni.imageHeader = cv.getAsString(NewsManager.Column.TNEWS_IMAGE_HEADER_URL.getName());
			ni.description = cv.getAsString(NewsManager.Column.TNEWS_DESCRIPTION.getName());
			ni.styleVersion = cv.getAsInteger(NewsManager.Column.TNEWS_STYLE_VERSION.getName());
			ni.lastSyncDate = cv.getAsLong(NewsManager.Column.TNEWS_LAST_SYNC_DATE.getName());
			return ni;
		}
		return null;
	}


	public Long getDate() {
		return date;
	}

	public String getDescription() {
		return description;
	}

	public String getTitle() { return title; }

	public String getImageThumbnail() {
		return imageThumbnail;
	}

	public String getImageHeader() {
		return imageHeader;
	}

	/**
	 * Returns the same stored header URL as getImageHeader; the local-file lookup in getImagePath
	 * is not applied here.
	 */
	public String getImageHeaderPath() {
		return imageHeader;
	}

	/**
	 * Same stored value as getImageThumbnail.
	 */
	public String getThumbnailPath() {
		return imageThumbnail;
	}
}
