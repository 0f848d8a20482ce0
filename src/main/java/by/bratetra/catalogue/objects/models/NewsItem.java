package by.bratetra.catalogue.objects.models;

import android.content.ContentValues;

import by.bratetra.catalogue.objects.managers.NewsManager;

/**
 * A news row.
 */
public class NewsItem extends BaseDbItem {

	private Long date;
	private Integer styleVersion;

	private Long lastSyncDate;
	private String imageThumbnail, description, title, imageHeader;

	/**
	 * Returns null for null input. Missing columns leave their fields null.
	 */
	public static NewsItem makeInstance(ContentValues cv) {
		if (cv != null) {
			NewsItem si = new NewsItem();
			si.id = cv.getAsInteger(NewsManager.Column._ID.getName());
			si.extId = cv.getAsInteger(NewsManager.Column.TNEWS_EXT_ID.getName());
			si.region = cv.getAsString(NewsManager.Column.TNEWS_REGION.getName());
			si.title = cv.getAsString(NewsManager.Column.TNEWS_TITLE.getName());
			si.date = cv.getAsLong(NewsManager.Column.TNEWS_DATE.getName());
			si.imageThumbnail = cv.getAsString(NewsManager.Column.TNEWS_IMAGE_THUMBNAIL.getName());
			si.imageHeader = cv.getAsString(NewsManager.Column.TNEWS_IMAGE_HEADER_URL.getName());
			si.description = cv.getAsString(NewsManager.Column.TNEWS_DESCRIPTION.getName());
			si.styleVersion = cv.getAsInteger(NewsManager.Column.TNEWS_STYLE_VERSION.getName());
			si.lastSyncDate = cv.getAsLong(NewsManager.Column.TNEWS_LAST_SYNC_DATE.getName());
			return si;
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
	 * Returns the same value as getImageHeader(), the stored URL. getImagePath() resolves a local
	 * copy.
	 */
	public String getImageHeaderPath() {
		return imageHeader;
	}

	/**
	 * Returns the stored thumbnail URL, not a local file.
	 */
	public String getThumbnailPath() {
		return imageThumbnail;
	}
}
