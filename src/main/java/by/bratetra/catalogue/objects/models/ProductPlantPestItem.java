/*
 * Holds product, plant and pest ids and a sync date, with only a no-argument constructor.
 */
package by.bratetra.catalogue.objects.models;

public class ProductPlantPestItem extends BaseDbItem {
	private Integer productId, plantId, pestId;

	private Long lastSyncDate;

	public ProductPlantPestItem() {
		super();
	}

}
