/*
 * Pest row model built by makeInstance from a ContentValues with ids, region and name; getName
 * returns the value read from the title column.
 */
package by.bratetra.catalogue.objects.models;

import android.content.ContentValues;

import by.bratetra.catalogue.objects.managers.PestsManager;

public class PestItem extends BaseDbItem {
	// Hides the inherited region field
	private String region;
	private String name;
	private Integer type;

	public PestItem() {
		super();
	}

	public PestItem(Integer extID, String title) {
		super();
		this.extId = extID;
		this.name = title;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns null for null input. The region value goes into this class's own field, not the one
	 * BaseDbItem declares and getRegion reads.
	 */
	public static PestItem makeInstance(ContentValues cv) {
		if (cv != null) {
			PestItem pi = new PestItem();
			pi.id = cv.getAsInteger(PestsManager.Column._ID.getName());
			pi.extId = cv.getAsInteger(PestsManager.Column.TPESTS_EXT_ID.getName());
			pi.region = cv.getAsString(PestsManager.Column.TPESTS_REGION.getName());
			pi.name = cv.getAsString(PestsManager.Column.TPESTS_TITLE.getName());
			return pi;
		}
		return null;

	}
}
