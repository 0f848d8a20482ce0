/*
 * Substance row model: makeInstance copies ids, region and two names, one from TSUBSTS_TITLE and
 * one from TSUBSTS_TITLE_RU, from a ContentValues, and the getters return the names.
 */
package by.bratetra.catalogue.objects.models;

import android.content.ContentValues;

import by.bratetra.catalogue.objects.managers.SubstanceManager;

public class SubstanceItem extends BaseDbItem {

	private String name, nameRus;


	public SubstanceItem() {
		super();
	}




	/**
	 * Returns null for null input; absent keys leave their fields null.
	 */
	public static SubstanceItem makeInstance(ContentValues cv) {
		if (cv != null) {
			SubstanceItem si = new SubstanceItem();
			si.id = cv.getAsInteger(SubstanceManager.Column._ID.getName());
			si.extId = cv.getAsInteger(SubstanceManager.Column.TSUBSTS_EXT_ID.getName());
			si.name = cv.getAsString(SubstanceManager.Column.TSUBSTS_TITLE.getName());
			si.nameRus = cv.getAsString(SubstanceManager.Column.TSUBSTS_TITLE_RU.getName());
			si.region = cv.getAsString(SubstanceManager.Column.TSUBSTS_REGION.getName());
			return si;
		}
		return null;

	}

	public String getName() {
		return name;
	}

	public String getNameRus() {
		return nameRus;
	}
}
