/*
 * Category row model: makeInstance copies each category column from a ContentValues into the
 * fields, and the getters expose name, description and color.
 */
package by.bratetra.catalogue.objects.models;

import android.content.ContentValues;

import by.bratetra.catalogue.objects.managers.CategoriesManager;

public class CategoryItem extends BaseDbItem {

	private String name;
	private String description, color;
	private Long lastSyncDate;

	public CategoryItem() {
		super();
	}

	/**
	 * Sets only the local id; extId, region and the text fields stay null.
	 */
	public CategoryItem(int id) {
		super();
		this.id = id;
	}

	public CategoryItem(Integer extID, String title) {
		super();
		this.extId = extID;
		this.name = title;
	}


	/**
	 * Returns null for null input. A missing key leaves its field null, because the ContentValues
	 * getters return null for absent keys.
	 */
	public static CategoryItem makeInstance(ContentValues cv) {
		if (cv != null) {
			CategoryItem ci = new CategoryItem();
			ci.id = cv.getAsInteger(CategoriesManager.Column._ID.getName());
			ci.extId = cv.getAsInteger(CategoriesManager.Column.TCAT_EXT_ID.getName());
			ci.region = cv.getAsString(CategoriesManager.Column.TCAT_REGION.getName());
			ci.name = cv.getAsString(CategoriesManager.Column.TCAT_NAME.getName());
			ci.description = cv.getAsString(CategoriesManager.Column.TCAT_DESCRIPTION.getName());
			ci.color = cv.getAsString(CategoriesManager.Column.TCAT_COLOR.getName());
			ci.lastSyncDate = cv.getAsLong(CategoriesManager.Column.TCAT_LAST_SYNC_DATE.getName());
			return ci;
		}
		return null;

	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getColor() {
		return color;
	}
}
