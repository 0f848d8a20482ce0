/*
 * Links a product id to a substance id: makeInstance reads both, plus the row and external ids,
 * from a ContentValues, and the getters return them.
 */
package by.bratetra.catalogue.objects.models;

import android.content.ContentValues;

import by.bratetra.catalogue.objects.managers.ProductSubstanceManager;

public class ProductSubstanceItem extends BaseDbItem {
	Integer productId, substanceId;



	/**
	 * Returns null for null input; region is not read, so getRegion stays null.
	 */
	public static ProductSubstanceItem makeInstance(ContentValues cv) {
		if (cv != null) {
			ProductSubstanceItem psi = new ProductSubstanceItem();
			psi.id = cv.getAsInteger(ProductSubstanceManager.Column._ID.getName());
			psi.extId = cv.getAsInteger(ProductSubstanceManager.Column.TPRSUBS_EXT_ID.getName());
			psi.productId = cv.getAsInteger(ProductSubstanceManager.Column.TPRSUBS_PROD_ID.getName());
			psi.substanceId = cv.getAsInteger(ProductSubstanceManager.Column.TPRSUBS_SUB_ID.getName());
			return psi;
		}
		return null;

	}

	public Integer getProductId() {
		return productId;
	}

	public Integer getSubstanceId() {
		return substanceId;
	}
}
