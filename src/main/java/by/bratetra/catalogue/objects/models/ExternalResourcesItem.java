/*
 * Row model for an external resource entry: makeInstance copies its API name, linked model id,
 * source URL, region, sync date and loaded flag from a ContentValues, and the getters return them
 * unchanged.
 */
package by.bratetra.catalogue.objects.models;

import android.content.ContentValues;

import by.bratetra.catalogue.objects.managers.ExternalResourcesManager;

public class ExternalResourcesItem extends BaseDbItem {
	private String apiName;
	/**
	 * Plain ints, unlike the Integer id fields, so they cannot hold null.
	 */
	private int modelsExtID, isLoaded;
	private String sourceUrl;

	private Long lastSyncDate;

	public String getApiName() {
		return apiName;
	}

	public int getModelsExtID() {
		return modelsExtID;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public int getIsLoaded() {
		return isLoaded;
	}

	public Long getLastSyncDate() {
		return lastSyncDate;
	}


	/**
	 * Returns null for null input. The model id and loaded columns must be present and non-null,
	 * because their Integer values are unboxed into int fields and a null throws
	 * NullPointerException. extId is not read, so hasExtID is false for these items.
	 */
	public static ExternalResourcesItem makeInstance(ContentValues cv) {
		if (cv != null) {
			ExternalResourcesItem eri = new ExternalResourcesItem();
			eri.id = cv.getAsInteger(ExternalResourcesManager.Column._ID.getName());
			eri.apiName = cv.getAsString(ExternalResourcesManager.Column.TEXR_API.getName());
			eri.modelsExtID = cv.getAsInteger(ExternalResourcesManager.Column.TEXR_MODEL_EXT_ID.getName());
			eri.sourceUrl = cv.getAsString(ExternalResourcesManager.Column.TEXR_URL.getName());
			eri.region = cv.getAsString(ExternalResourcesManager.Column.TEXR_REGION.getName());
			eri.lastSyncDate = cv.getAsLong(ExternalResourcesManager.Column.TEXR_LAST_SYNC_DATE.getName());
			eri.isLoaded = cv.getAsInteger(ExternalResourcesManager.Column.TEXR_IS_LOADED.getName());
			return eri;
		}
		return null;
	}
}
