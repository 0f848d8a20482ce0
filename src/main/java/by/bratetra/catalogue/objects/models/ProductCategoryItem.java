/*
 * Holds product and category ids and a sync date, with only a no-argument constructor.
 */
package by.bratetra.catalogue.objects.models;

public class ProductCategoryItem extends BaseDbItem {
	private Integer productId, categoryId;

	private Long lastSyncDate;

	public ProductCategoryItem() {
		super();
	}


}
